/*
 * A translate animation that moves a view only vertically, upward when direction is UP and
 * downward otherwise, keeping the signed distance in yOffset.
 */
package com.hotel.path.animation;

import android.view.animation.TranslateAnimation;

public class ComposerSlideAnimation extends TranslateAnimation {

	 public final int yOffset;
	 
	 public final class Direction {
		 public static final int DOWN = 2;
		 public static final int UP = 3;
	 }
	
	 public ComposerSlideAnimation(
		 int yoffset,
		 int direction) {
		 // Any direction other than UP, DOWN included, keeps the offset positive, so 100 with UP
		 // moves to -100.
		 super(0,0,0, direction == Direction.UP ? -yoffset : yoffset);
		 yOffset = direction == Direction.UP ? -yoffset : yoffset;
	 }
}
