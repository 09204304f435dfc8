/*
 * ListView that reports the height of all its rows instead of scrolling internally.
 */
package com.fentenix.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.fentenix.SdkEnvironment;

public class MyListView extends ListView {

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		boolean hasContext = SdkEnvironment.getInstance().getContext() != null;
		if (!hasContext) {
			setAdapter(null);
		}
		// Shifted right by two because the top two bits of a MeasureSpec hold the mode; AT_MOST
		// with this large bound lets every row be measured.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
