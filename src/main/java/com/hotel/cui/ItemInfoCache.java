/*
 * Keeps the title and date text views of one list row, found once in the row view passed to the
 * constructor, so binding later reads these fields.
 */
package com.hotel.cui;

import android.view.View;
import android.widget.TextView;

import com.hotel.R;

/**
 * @Title: ItemInfoCache.java
 * @Description: 控件缓存
 */
public class ItemInfoCache{
	private View baseView;
    public TextView title;
    public TextView date;

    public ItemInfoCache(View base) {
        baseView = base;
		title = (TextView) baseView.findViewById(R.id.title);
		date = (TextView) baseView.findViewById(R.id.date);
    }
}
