/*
 * Holds a list row's image, name and count views, each looked up once from the row view given to
 * the constructor, so an adapter can reuse them without searching the row again.
 */
package com.hotel.cui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hotel.R;

/**
 * @Title: ItemLsViewCache.java
 * @Description: 控件缓存
 */
public class ItemLsViewCache{
	private View baseView;
    public ImageView lsiv;
    public TextView name;
    public TextView num;

    public ItemLsViewCache(View base) {
        baseView = base;
		lsiv = (ImageView) baseView.findViewById(R.id.lsiv);
		name = (TextView) baseView.findViewById(R.id.name);
		num = (TextView) baseView.findViewById(R.id.num);
    }
}
