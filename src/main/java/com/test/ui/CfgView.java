/*
 * Keeps a context and a string map for building configuration views. mapTransList copies the map
 * into two parallel lists. createView builds a full-size vertical LinearLayout holding a
 * wrap-content TextView labelled with the given key.
 */
package com.test.ui;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CfgView {
	Context context;
	List<String> listKey = new ArrayList<String>();
	List<String> listValue = new ArrayList<String>();
	
	Map<String, String > map;
	
	public CfgView(Context context,Map<String, String > map) {
		this.context = context;
		this.map = map;
	}
	
	/**
	 * Entry i of listKey and listValue come from the same map entry, in the map's iteration order;
	 * a second call appends every entry again, and a null map throws.
	 */
	private void mapTransList(){
		Set<String> set = map.keySet();
		Iterator<String> it = set.iterator();
		while (it.hasNext()) {
			String key = it.next();
			listKey.add(key);
			listValue.add(map.get(key));
		}
	}
	
	
	public void createView(String key, String value){
		LinearLayout mLinearLayout;
		mLinearLayout = new LinearLayout(context);
		LinearLayout.LayoutParams mLayoutParams = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT);
		mLinearLayout.setOrientation(android.widget.LinearLayout.VERTICAL);
		mLinearLayout.setLayoutParams(mLayoutParams);
		TextView mTextView = new TextView(context);
		mTextView.setText(key);
		LinearLayout.LayoutParams mLayoutParams1 = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
				android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		mLinearLayout.addView(mTextView, mLayoutParams1);
		
		
		
		
	}
	
}
