/*
 * Scrolling log pane: one TextView inside a ScrollView that shows at most size entries, 100 by
 * default, joined without separators.
 */
package com.test.testframe;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

public class LogView extends ScrollView {

	private TextView textView;
	private ArrayList<String> textList = new ArrayList<String>();
	private int size = 100;

	public LogView(Context context) {
		super(context);
		addTextView(context);
	}

	public LogView(Context context, AttributeSet attributeSet) {
		super(context, attributeSet);
		addTextView(context);
	}

	public LogView(Context context, AttributeSet attributeSet, int defStyle) {
		super(context, attributeSet, defStyle);
		addTextView(context);
	}

	private void setScrollView() {
		setBackgroundColor(Color.parseColor("#C5C1AA"));
	}

	private void addTextView(Context context) {
		textView = new TextView(context);
		addView(textView);
	}

	public void setText(String text) {
		textView.setText(text);
	}

	public void clsShow() {
		textList.clear();
		textView.setText("");
	}

	public void setBackGround(int color) {
		setBackgroundColor(color);
	}

	/**
	 * When the list is exactly full the oldest entry is dropped first. With size 100 and 100
	 * entries, an append removes entry 0 and leaves 100. The whole text is rebuilt on each call,
	 * then the pane scrolls toward the bottom.
	 */
	public void appendText(String text) {
		if (textList.size() == size) {
			textList.remove(0);
		}
		textList.add(text);
		StringBuilder buffer = new StringBuilder();
		for (String str : textList) {
			buffer.append(str);
		}
		textView.setText(buffer.toString());
		this.scrollTo(0, textView.getMeasuredHeight());
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}
}
