/*
 * Stand-in for com.baidu.mapapi.map.BitmapDescriptor of the Baidu map SDK (not served by any
 * registry): the image of a marker, a drawable resource id or a Bitmap.
 */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public class BitmapDescriptor {
    final int mResId;
    Bitmap mBitmap;

    BitmapDescriptor(int resId, Bitmap bitmap) {
        mResId = resId;
        mBitmap = bitmap;
    }

    /** Lets go of the image. The Bitmap stays the caller's, so it is not recycled here. */
    public void recycle() {
        mBitmap = null;
    }
}
