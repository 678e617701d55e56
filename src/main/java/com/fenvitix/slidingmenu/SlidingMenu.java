package com.fenvitix.slidingmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The sliding drawer: a frame holding a content view and a menu view, of which one is shown at a
 * time. toggle() switches between them.
 */
public class SlidingMenu extends FrameLayout {
	private View mContent;
	private View mMenu;

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SlidingMenu(Context context) {
		this(context, null);
	}

	public void setContent(View content) {
		if (mContent != null) {
			removeView(mContent);
		}
		mContent = content;
		addView(content, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** The menu starts hidden. */
	public void setMenu(View menu) {
		if (mMenu != null) {
			removeView(mMenu);
		}
		mMenu = menu;
		menu.setVisibility(View.GONE);
		addView(menu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public boolean isMenuShowing() {
		return mMenu != null && mMenu.getVisibility() == View.VISIBLE;
	}

	public void showMenu() {
		if (mMenu != null) {
			mMenu.setVisibility(View.VISIBLE);
			if (mContent != null) {
				mContent.setVisibility(View.GONE);
			}
		}
	}

	public void showContent() {
		if (mMenu != null) {
			mMenu.setVisibility(View.GONE);
		}
		if (mContent != null) {
			mContent.setVisibility(View.VISIBLE);
		}
	}

	public void toggle() {
		if (isMenuShowing()) {
			showContent();
		} else {
			showMenu();
		}
	}
}
