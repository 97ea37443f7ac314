/*
 * Slides the panel open with a 400 ms translate that starts as soon as the object is built. When
 * it ends, it keeps the panel open by setting the panel's left margin to the panel width, or to
 * the negative width when the direction is "right". Fill-after is off, so once the animation is
 * cleared, the margin set in onAnimationEnd is all that holds the open position.
 */
package com.alvitia.guideunse.anim;

import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

/**
 * 슬라이드 메뉴 열기: 화면 패널을 밀어내고, 끝나면 패널의 왼쪽 여백을 메뉴 폭만큼 옮겨 그 자리에 둔다.
 * 만들면 바로 시작한다.
 */
public class ExpandAnimation extends TranslateAnimation implements Animation.AnimationListener {

	private LinearLayout slidingLayout;
	private int panelWidth;
	private String direction;

	public ExpandAnimation(LinearLayout layout, int width, String direction,
			int fromXType, float fromXValue, int toXType, float toXValue,
			int fromYType, float fromYValue, int toYType, float toYValue) {

		super(fromXType, fromXValue, toXType, toXValue, fromYType, fromYValue, toYType, toYValue);

		this.slidingLayout = layout;
		this.panelWidth = width;
		this.direction = direction;

		setDuration(400);
		setFillAfter(false);
		setAnimationListener(this);
		slidingLayout.startAnimation(this);
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) slidingLayout.getLayoutParams();
		// Any other direction, null included, moves the panel to the right by panelWidth.
		if ("right".equals(direction)) {
			params.leftMargin = -panelWidth;
		} else {
			params.leftMargin = panelWidth;
		}
		slidingLayout.clearAnimation();
		slidingLayout.setLayoutParams(params);
	}

}
