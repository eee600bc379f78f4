/*
 * Base AnimationSet for views that enter or leave. The constructor lets the subclass add its child
 * animations for IN or OUT and then sets one duration, and the InOut views read direction to
 * decide visibility.
 */
package com.hotel.path.animation;

import android.view.View;
import android.view.animation.AnimationSet;

public abstract class InOutAnimation extends AnimationSet {

	 public final int direction;
	 
	 public static final class Direction {
		 public static final int IN = 0;
		 public static final int OUT = 1;
	 }

	 public InOutAnimation(
			 int direction,			 
			 long duration,
			 View [] animatedViews) {
		// true makes the child animations share this set's interpolator.
		super(true);
		
		this.direction = direction;
		
		// These abstract methods run inside this constructor, before the subclass's own field
		// initialisers, and a direction that is neither IN nor OUT adds no children.
		if (this.direction == Direction.IN)
			addInAnimation(animatedViews);
		else 
		if (this.direction == Direction.OUT) 
			addOutAnimation(animatedViews);
		
		setDuration(duration);
	 }
	 
	 protected abstract void addInAnimation(View [] views);
	 
	 protected abstract void addOutAnimation(View [] views);
		 
}
