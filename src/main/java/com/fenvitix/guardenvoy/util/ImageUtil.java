package com.fenvitix.guardenvoy.util;

import android.content.Context;
import android.widget.ImageView;

import com.fenvitix.guardenvoy.HttpUtil;
import com.squareup.picasso.Picasso;

/**
 * Loads pictures into views with Picasso: http(s) URLs (through HttpUtil.toServer) and
 * "file://" paths. A null or empty url leaves the view as it is.
 */
public class ImageUtil {

	private static final ImageUtil sInstance = new ImageUtil();

	public static ImageUtil getInstance() {
		return sInstance;
	}

	public void loadImage(Context context, String url, ImageView imageView) {
		load(context, url, imageView);
	}

	/** Picture of a chat message: the local copy ("file://...") or its server URL. */
	public void loadImgeForChatMsg(Context context, String url, ImageView imageView) {
		load(context, url, imageView);
	}

	private void load(Context context, String url, ImageView imageView) {
		if (url == null || url.length() == 0) {
			return;
		}
		Picasso.with(context).load(HttpUtil.toServer(url)).into(imageView);
	}
}
