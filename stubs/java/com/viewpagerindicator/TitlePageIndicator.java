package com.viewpagerindicator;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the page indicator library's title strip: the page titles shown as the same row
 * of tabs as TabPageIndicator. As on a title strip, a tap moves one page towards the tapped title.
 */
public class TitlePageIndicator extends TabPageIndicator {

	public TitlePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onTabClicked(int position) {
		int current = viewPager.getCurrentItem();
		if (position != current) {
			viewPager.setCurrentItem(position > current ? current + 1 : current - 1);
		}
	}
}
