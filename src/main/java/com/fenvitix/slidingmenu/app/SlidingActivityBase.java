package com.fenvitix.slidingmenu.app;

import android.view.View;
import android.view.ViewGroup;

import com.fenvitix.slidingmenu.SlidingMenu;

/**
 * @description SlidingActivity基类，引用类需要实现此接口方法。
 */
public interface SlidingActivityBase {
    /**
     * 设置behind View.
     * @param view 结构view
     * @param layoutParams {@link ViewGroup.LayoutParams} for view
     */
    public void setBehindContentView(View view, ViewGroup.LayoutParams layoutParams);

    /**
     * 设置behind View.
     * @param view 结构view
     */
    public void setBehindContentView(View view);

    /**
     * 设置behind View.
     * @param id 布局资源id
     */
    public void setBehindContentView(int id);

    /**
     * 获取SlidingMenu.
     * @return 获取SlidingMenu
     */
    public SlidingMenu getSlidingMenu();

    /**
     * 切换菜单
     */
    public void toggle();

    /**
     * 显示内容
     */
    public void showContent();

    /**
     * 显示Menu
     */
    public void showMenu();

    /**
     * 显示Secondary menu
     */
    public void showSecondaryMenu();

    /**
     * 使用sliding actionbar
     * @param enabled 是否支持actionBar
     */
    public void setSlidingActionBarEnabled(boolean enabled);
}
