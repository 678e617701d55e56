/*
 * Stand-in for org.achartengine.renderer.SimpleSeriesRenderer of achartengine (a chart library no
 * registry serves in a fitting version): how one series is drawn (its colour).
 */
package org.achartengine.renderer;

import android.graphics.Color;

public class SimpleSeriesRenderer {
    private int mColor = Color.BLUE;

    public void setColor(int color) {
        mColor = color;
    }

    public int getColor() {
        return mColor;
    }
}
