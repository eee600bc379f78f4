/*
 * A Button whose constructors pass straight to Button, with setStyle applying a background
 * resource, a text colour and a fixed text size in one call.
 */
package com.hotel.cui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class TButton extends Button {
	  public TButton(Context context) { 
	      super(context);
	    } 


	public TButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}


	public TButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setStyle(int backResId, int textColor){
		setBackgroundResource(backResId); 
		
		
		// A single-argument setTextSize uses scaled pixels (sp).
		setTextSize(15);
		setTextColor(textColor);
	}
}
