/*
 * Keeps a promotion row's title and date text views, found once from the row view passed in, so
 * later binding reads the fields directly.
 */
package com.hotel.cui;

import android.view.View;
import android.widget.TextView;

import com.hotel.R;

/**
 * @Title: ItemPromotionCache.java
 * @Description: 控件缓存
 */
public class ItemPromotionCache{
	private View baseView;
    public TextView title;
    public TextView pro_date_text;

    public ItemPromotionCache(View base) {
        baseView = base;
		title = (TextView) baseView.findViewById(R.id.title);
		pro_date_text = (TextView) baseView.findViewById(R.id.pro_date_text);
    }
}
