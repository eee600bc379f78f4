/*
 * A RelativeLayout that makes itself visible when an InOutAnimation starts, then turns GONE after
 * an OUT animation ends or VISIBLE after any other direction ends. The animation passed to
 * startAnimation is saved so both callbacks can check its type and direction, and non-InOut
 * animations leave visibility as it was.
 */
package com.hotel.path.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.hotel.path.animation.InOutAnimation;

public class InOutRelativeLayout extends RelativeLayout {

	private Animation animation;
	
	public InOutRelativeLayout(Context context) {
		super(context);
		
	}
	
	public InOutRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override 
	protected void onAnimationEnd() {
		super.onAnimationEnd();
		// The direction comes from the animation saved in startAnimation.
		if (animation instanceof InOutAnimation) {
			if (((InOutAnimation)animation).direction == InOutAnimation.Direction.OUT)
				setVisibility(View.GONE);
			else
				setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected void onAnimationStart() {
		super.onAnimationStart();
		if (animation instanceof InOutAnimation) { 
			setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void startAnimation(Animation animation) {
		super.startAnimation(animation);
		
		this.animation = animation;
		// A redraw of the whole root view is posted, so the views around the layout repaint as
		// well.
		getRootView().postInvalidate();
	}

	
}
