/*
 * Animates every real visibility change of this layout: on becoming visible it slides down from
 * one own height above its place into it, and on any other change it slides up by its own height,
 * each over 300 ms.
 */
package com.ralnonia.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

/**
 * The panel of selected passengers: it slides down into view when shown and back up when
 * hidden.
 */
public class Sliding extends LinearLayout {

	private static final long SLIDE_MILLIS = 300;

	public Sliding(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setVisibility(int visibility) {
		// A call with the current state starts no animation, yet the super call below still runs
		// either way.
		if (visibility != getVisibility()) {
			TranslateAnimation slide;
			if (visibility == View.VISIBLE) {
				// RELATIVE_TO_SELF with -1 means one full height of this view, so the offset
				// follows the panel's size.
				slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
						Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
			} else {
				slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
						Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, -1);
			}
			slide.setDuration(SLIDE_MILLIS);
			startAnimation(slide);
		}
		super.setVisibility(visibility);
	}
}
