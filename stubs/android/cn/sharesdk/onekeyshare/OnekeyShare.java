/*
 * Stand-in for cn.sharesdk.onekeyshare.OnekeyShare of ShareSDK (a share service SDK that no registry
 * serves): instead of the SDK's own share panel, show() hands the title, text and link to Android's
 * share chooser (ACTION_SEND). The other settings are kept but have no use there.
 */
package cn.sharesdk.onekeyshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class OnekeyShare {
    private boolean mSsoDisabled;
    private String mTitle;
    private String mTitleUrl;
    private String mText;
    private String mImageUrl;
    private String mUrl;
    private String mComment;
    private String mSite;
    private String mSiteUrl;

    public void disableSSOWhenAuthorize() {
        mSsoDisabled = true;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setTitleUrl(String titleUrl) {
        mTitleUrl = titleUrl;
    }

    public void setText(String text) {
        mText = text;
    }

    public void setImageUrl(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public void setComment(String comment) {
        mComment = comment;
    }

    public void setSite(String site) {
        mSite = site;
    }

    public void setSiteUrl(String siteUrl) {
        mSiteUrl = siteUrl;
    }

    public void show(Context context) {
        String link = mUrl != null ? mUrl : mTitleUrl;
        String text = mText == null ? link : link == null ? mText : mText + " " + link;
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, mTitle);
        send.putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(send, mTitle);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }
}
