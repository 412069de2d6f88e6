package com.viewpagerindicator;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the page indicator library's title strip: the page titles shown as the same row
 * of tabs as TabPageIndicator.
 */
public class TitlePageIndicator extends TabPageIndicator {

	public TitlePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
