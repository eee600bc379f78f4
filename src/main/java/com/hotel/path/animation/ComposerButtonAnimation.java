/*
 * Starts a slide on every InOutImageButton child of a group, creating one instance per button, and
 * each instance adds a single vertical TranslateAnimation whose ends come from offset. IN and OUT
 * differ only in which end of the slide is the resting position.
 */
package com.hotel.path.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.hotel.path.views.InOutImageButton;

/**
 * Slides one composer button out of the show/hide button (IN) or back into it (OUT). The distance
 * is the button's bottom margin, measured from the first button's.
 */
public class ComposerButtonAnimation extends InOutAnimation {
	public static final int DURATION = 300;

	public ComposerButtonAnimation(int direction, long duration, View view) {
		super(direction, duration, new View[] { view });
	}

	/**
	 * @param direction InOutAnimation.Direction.IN (0) shows the buttons, OUT (1) hides them
	 */
	public static void startAnimations(ViewGroup composerButtons, int direction) {
		for (int i = 0; i < composerButtons.getChildCount(); i++) {
			View button = composerButtons.getChildAt(i);
			if (button instanceof InOutImageButton) {
				Animation animation = new ComposerButtonAnimation(direction, DURATION, button);
				// The delay uses the child index, and other children still count: buttons at
				// indices 0, 1 and 3 start after 0, 50 and 150 ms.
				animation.setStartOffset(i * 50);
				button.startAnimation(animation);
			}
		}
	}

	private static float offset(View view) {
		// Both casts need MarginLayoutParams and a ViewGroup parent. Bottom margins of 140 and 20
		// give 120 px, so IN starts 120 px lower and slides up to rest, and OUT reverses that.
		MarginLayoutParams mlp = (MarginLayoutParams) view.getLayoutParams();
		MarginLayoutParams first = (MarginLayoutParams) ((ViewGroup) view.getParent()).getChildAt(0).getLayoutParams();
		return mlp.bottomMargin - first.bottomMargin;
	}

	@Override
	protected void addInAnimation(View[] views) {
		addAnimation(new TranslateAnimation(0, 0, offset(views[0]), 0));
	}

	@Override
	protected void addOutAnimation(View[] views) {
		addAnimation(new TranslateAnimation(0, 0, 0, offset(views[0])));
	}
}
