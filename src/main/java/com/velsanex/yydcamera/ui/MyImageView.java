/*
 * Shows a picture where a single tap toggles a menu and a two-finger pinch zooms through the image
 * matrix. onTouchEvent keeps state from one event to the next. mFlagZoom marks a gesture that has
 * turned into a pinch, so its final ACTION_UP is not taken as a tap. mOldDistance holds the last
 * finger spread, so each move scales by the ratio since the step before. mFlagShowOrNot tracks the
 * menu. setmShowViewPagerMenu has to be called before touches arrive, because a tap or the start
 * of a pinch calls into that object.
 */
package com.velsanex.yydcamera.ui;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.velsanex.yydcamera.ShowViewPagerMenu;

/**
 * 
 * 类名称：MyImageView
 * 类描述：可缩放的图片，单击显示或隐藏菜单
 *
 */
public class MyImageView extends ImageView {

	/**
	 * Tracks whether the menu is shown, as in VedioLayout.
	 */
	private boolean mFlagShowOrNot = false;
	private ShowViewPagerMenu mShowViewPagerMenu;
	/**
	 * Working copy of the image matrix. It is copied from the shown matrix when a pinch starts, so
	 * zooming carries on from what is on screen, and it is then scaled in place on each move.
	 */
	private Matrix mMatrix = new Matrix();
	private float mOldDistance;
	/**
	 * Stays true from the start of a pinch until the next ACTION_DOWN, so lifting the fingers
	 * after a pinch does not toggle the menu.
	 */
	private boolean mFlagZoom = false;

	public MyImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setmShowViewPagerMenu(ShowViewPagerMenu mShowViewPagerMenu) {
		this.mShowViewPagerMenu = mShowViewPagerMenu;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Masking strips the pointer-index bits, so ACTION_POINTER_DOWN matches whichever finger
		// came down.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			mFlagZoom = false;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// 双指缩放：从当前的显示矩阵开始，菜单立即隐藏
			mOldDistance = distance(event);
			// A spread of 10 px or less is ignored. Otherwise the first move's ratio, new spread
			// over a tiny old one, would give a huge scale.
			if (mOldDistance > 10f) {
				mFlagZoom = true;
				// 缩放期间不让ViewPager拦截手势翻页
				getParent().requestDisallowInterceptTouchEvent(true);
				// The matrix is read before the scale type changes, so the copy is the one the
				// previous scale type produced. MATRIX mode is what makes setImageMatrix take
				// effect.
				mMatrix.set(getImageMatrix());
				setScaleType(ScaleType.MATRIX);
				mShowViewPagerMenu.shouldHidden();
				// Clearing the flag alongside the hide means the next tap shows the menu again.
				mFlagShowOrNot = false;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// The pointer count check keeps getX(1) and getY(1) from being read when only one
			// finger remains.
			if (mFlagZoom && event.getPointerCount() >= 2) {
				float newDistance = distance(event);
				if (newDistance > 10f) {
					// Example: fingers 100 px apart moving to 200 px gives scale 2 about their
					// midpoint. Steps multiply: 100 to 120 to 150 gives 1.2 × 1.25 = 1.5, which
					// equals 150 / 100.
					float scale = newDistance / mOldDistance;
					mMatrix.postScale(scale, scale, (event.getX(0) + event.getX(1)) / 2,
							(event.getY(0) + event.getY(1)) / 2);
					setImageMatrix(mMatrix);
					mOldDistance = newDistance;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// 单击：切换菜单的显示
			if (!mFlagZoom) {
				if (mFlagShowOrNot == false) {
					mShowViewPagerMenu.toShow();
					mFlagShowOrNot = true;
				} else {
					mShowViewPagerMenu.toHidden();
					mFlagShowOrNot = false;
				}
			}
			break;
		default:
			break;
		}
		// Consuming every event keeps MOVE and UP coming to this view for the rest of the gesture.
		return true;
	}

	/**
	 * Straight-line distance between pointers 0 and 1. For example, (100, 200) and (200, 200) give
	 * 100.
	 */
	private float distance(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}
}
