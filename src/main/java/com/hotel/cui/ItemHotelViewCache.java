/*
 * Keeps references to the image, title, region text, star-rating image and price text found in one
 * hotel list row view, so a list adapter can reuse the widgets instead of repeating findViewById
 * for every row it binds.
 */
package com.hotel.cui;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.hotel.R;

public class ItemHotelViewCache {
	   
	private View baseView;  
	public ImageView hotel_img;
	public TextView title_tv;
	public TextView diqu_tv;
	public ImageView xingji_iv;
	public TextView priceText_tv;
	    
    public ItemHotelViewCache(View baseView) {  
        this.baseView = baseView; 
   
        hotel_img = (ImageView) baseView.findViewById(R.id.hotel_img);
        title_tv = (TextView) baseView.findViewById(R.id.title);
    	diqu_tv = (TextView) baseView.findViewById(R.id.diqu);
    	xingji_iv = (ImageView) baseView.findViewById(R.id.xingji);
    	priceText_tv = (TextView) baseView.findViewById(R.id.priceText);
       
    }  
}
