package com.alvitia.guideunse.anim;

import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

/**
 * 슬라이드 메뉴 닫기: 패널의 여백을 0 으로 돌리고, 열린 자리(from 값)에서 제자리로 밀어 온다.
 * 만들면 바로 시작한다.
 */
public class CloseAnimation extends TranslateAnimation implements Animation.AnimationListener {

	private LinearLayout slidingLayout;

	public CloseAnimation(LinearLayout layout, int width,
			int fromXType, float fromXValue, int toXType, float toXValue,
			int fromYType, float fromYValue, int toYType, float toYValue) {

		super(fromXType, fromXValue, toXType, toXValue, fromYType, fromYValue, toYType, toYValue);

		this.slidingLayout = layout;

		// 여백은 바로 0 으로, 열린 만큼은 애니메이션의 시작 위치가 맡는다
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) slidingLayout.getLayoutParams();
		params.leftMargin = 0;
		slidingLayout.setLayoutParams(params);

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
		slidingLayout.clearAnimation();
	}

}
