package com.viewpagerindicator;

import android.support.v4.view.ViewPager;

/**
 * Stand-in for the page indicator library: an indicator follows a ViewPager's pages and hands its
 * page changes on to one listener.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

	void setViewPager(ViewPager view);

	void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);
}
