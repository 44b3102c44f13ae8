/*
 * Slides a menu in from the left behind a main layout, driven by horizontal drags on the first
 * three children (menu, cover, main). Each move animates main by the finger's step and the menu by
 * half of it, while main shrinks vertically toward slideScale, the menu grows from it and the
 * cover fades. mainpos and menupos hold the translations each animation starts from; drags update
 * them directly, and onAnimationEnd updates them after an open or return. With alwaysSlide set,
 * dispatchTouchEvent can claim a rightward drag from the children.
 */
package com.ellalix.bus.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

public class SlideMenu extends FrameLayout implements
		android.view.animation.Animation.AnimationListener {

	private ViewGroup menu, cover;
	private MainLayout main;
	private float point, length;// 触摸事件点坐标、移动距离
	private float menupos = 0;// 二级布局上一次X平移位置
	/**
	 * Runs from 0 when closed to the menu's measured width when open.
	 */
	private float mainpos = 0;// 主布局上一次X平移位置

	private float first;
	private float firstY;
	private long oldtime, duration;// 触摸事件时间、动画执行时间
	/**
	 * Kind of the last animation started; onAnimationEnd reads it to commit final positions.
	 */
	private int state;

	private final int STATE_SLIDE = 0;
	private final int STATE_POPUP = 1;
	private final int STATE_BACK = 2;

	/**
	 * Milliseconds for a slide across the whole menu width; shorter distances get a proportional
	 * share.
	 */
	private int slideTime = 700;
	/**
	 * Vertical scale of main when fully open and of the menu when fully closed.
	 */
	private float slideScale = 0.85f;

	private boolean touch = true;

	private boolean alwaysSlide;
	/**
	 * True only until the first move after a down, so that move alone decides interception.
	 */
	private boolean check;

	public SlideMenu(Context context) {
		super(context);
	}

	public SlideMenu(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SlideMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		menu = (ViewGroup) this.getChildAt(0);
		cover = (ViewGroup) this.getChildAt(1);
		main = (MainLayout) this.getChildAt(2);
		// Set on every layout pass from mainpos, as the menu moves half as far as main. The width is
		// halved in integer math, so a width of 201 closed gives -100.
		menupos = -menu.getMeasuredWidth() / 2 + mainpos / 2;
	}

	/**
	 * While set, onInterceptTouchEvent takes the gesture from the children; cleared on release.
	 */
	private boolean canIntercept;

	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (alwaysSlide) {
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				first = ev.getX();
				firstY = ev.getY();
				// A child may take the down, so the drag starts from here too.
				point = ev.getX();
				oldtime = ev.getDownTime();
				Log.i("ACTION_DOWN", "dispatchTouchEvent=" + ev.toString());
				check = true;
				canIntercept = false;
				break;
			case MotionEvent.ACTION_MOVE:
				float x = ev.getX() - first;
				float y = Math.abs(ev.getY() - firstY);
				// Claims the drag only when it goes right and its horizontal travel exceeds twice
				// the vertical: x=30 claims at y=10 (20<30) but not at y=20 (40>30).
				if (check && y * 2 < x && x > 0) {
					Log.i("ACTION_MOVE", "y=" + y + "  x=" + x);
					Log.i("ACTION_MOVE", "dispatchTouchEvent=" + ev.toString());
					canIntercept = true;
				}
				check = false;
				break;
			default:
				break;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (canIntercept) {
			Log.i("SlidMenu", "onInterceptTouchEvent=" + ev.toString());
			return true;
		} else {
			return super.onInterceptTouchEvent(ev);
		}
	}

	public boolean onTouchEvent(MotionEvent event) {
		return touch(event);
	}

	public void setSlideTime(int time) {
		this.slideTime = time;
	}

	public void setSlideScale(float scale) {
		this.slideScale = scale;
	}

	public void isAlwaysSlide(boolean bol) {
		this.alwaysSlide = bol;
	}

	private boolean touch(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			point = event.getX();
			first = event.getX();
			oldtime = event.getDownTime();
			firstY = event.getY();
			check = true;
			// Only when fully open: a down right of the menu's width returns true and a down on
			// the menu returns false, whatever alwaysSlide is.
			if (menu.getVisibility() == ViewGroup.VISIBLE
					&& mainpos == menu.getMeasuredWidth()) {
				if (first > menu.getMeasuredWidth()) {
					touch = alwaysSlide;
				} else {
					touch = !alwaysSlide;
				}
			}

			break;
		case MotionEvent.ACTION_MOVE:
			length = event.getX() - point;
			point = event.getX();
			// A step that would push main past closed or fully open is dropped but still consumed.
			if (mainpos + length < 0
					|| mainpos + length > menu.getMeasuredWidth()) {
				return true;
			}
			if (menu.getVisibility() == ViewGroup.GONE) {
				if (length > 0) {
					menu.setVisibility(ViewGroup.VISIBLE);
					cover.setVisibility(ViewGroup.VISIBLE);

					menupos = -menu.getMeasuredWidth() / 2;
				}
			}
			// Each step animates over the time since the previous event, so the views follow the
			// finger.
			duration = event.getEventTime() - oldtime;
			oldtime = event.getEventTime();

			state = STATE_SLIDE;

			// Scales are linear in mainpos: with width 400, slideScale 0.85 and main at 200, both
			// main and menu scale to 0.925.
			startAnimations(
					menupos,
					menupos + length / 2,
					mainpos / menu.getMeasuredWidth() * (1 - slideScale)
							+ slideScale,
					(mainpos + length) / menu.getMeasuredWidth()
							* (1 - slideScale) + slideScale,
					mainpos,

					mainpos + length,

					1 - (mainpos / menu.getMeasuredWidth())
							* (1 - slideScale),

					1 - ((mainpos + length) / menu.getMeasuredWidth())
							* (1 - slideScale));

			// Slide positions are committed at once, since slide animations get no end listener.
			menupos += length / 2;
			mainpos += length;

			break;
		case MotionEvent.ACTION_UP:
			// Opens when the drag since down exceeds 150 px, its mean speed exceeds 0.5 px per ms,
			// or main is past two thirds of the width with the last step rightward.
			if (event.getX() - first > 150
					|| (event.getX() - first)
							/ (event.getEventTime() - event.getDownTime()) > 0.5
					|| (mainpos > menu.getMeasuredWidth() * 2 / 3 && length > 0)) {

				popupMenu();

			} else {
				// Return time shrinks with the distance left: width 400, main at 200, slideTime
				// 700 gives 350 ms.
				duration = (long) (slideTime * mainpos / menu
						.getMeasuredWidth());// 实现根据手指位置反弹
				state = STATE_BACK;
				startAnimations(
						menupos,
						-menu.getMeasuredWidth() / 2,
						mainpos / menu.getMeasuredWidth() * (1 - slideScale)
								+ slideScale,
						slideScale,
						mainpos,
						0,
						1 - (mainpos / menu.getMeasuredWidth())
								* (1 - slideScale), 1);
				touch = true;
				MainLayout.canTouch = true;
			}
			length = 0;
			first = 0;
			canIntercept = false;
			break;
		default:
			break;
		}
		return alwaysSlide ? touch : !touch;
	}

	public void popupMenu() {

		// Open time covers the remaining distance: width 400, main at 100, slideTime 700 gives 525
		// ms.
		duration = (long) (slideTime
				* (menu.getMeasuredWidth() - mainpos) / menu.getMeasuredWidth());
		state = STATE_POPUP;
		this.startAnimations(
				menupos,
				0,
				mainpos / menu.getMeasuredWidth() * (1 - slideScale)
						+ slideScale,
				1,
				mainpos,
				menu.getMeasuredWidth(),
				1 - (mainpos / menu.getMeasuredWidth()) * (1 - slideScale),
				slideScale);

		touch = alwaysSlide;
		// Blocks touches to main and its children while the menu is open.
		MainLayout.canTouch = false;
	}

	private void startAnimations(float menuStartX, float menuEndX,
			float menuStartY, float menuEndY, float mainStartX, float mainEndX,
			float mainStartY, float mainEndY) {
		// The StartY and EndY parameters are vertical scale factors; scaling pivots on the left
		// edge at half main's height.
		AnimationSet menuAnimSet = new AnimationSet(true);
		AnimationSet mainAnimSet = new AnimationSet(true);
		Animation menuAnim = new TranslateAnimation(menuStartX, menuEndX, 0, 0);
		Animation menuAnim1 = new ScaleAnimation(1, 1, menuStartY, menuEndY, 0,
				main.getHeight() / 2);
		menuAnimSet.addAnimation(menuAnim);
		menuAnimSet.addAnimation(menuAnim1);
		menuAnimSet.setDuration(duration);
		// Fill before and after keep each view drawn at the animation's end state, as these
		// animations move only the drawing.
		menuAnimSet.setFillAfter(true);
		menuAnimSet.setFillBefore(true);

		Animation mainAnim = new TranslateAnimation(mainStartX, mainEndX, 0, 0);
		Animation mainAnim1 = new ScaleAnimation(1, 1, mainStartY, mainEndY, 0,
				main.getHeight() / 2);
		mainAnimSet.addAnimation(mainAnim);
		mainAnimSet.addAnimation(mainAnim1);
		mainAnimSet.setDuration(duration);
		mainAnimSet.setFillAfter(true);
		mainAnimSet.setFillBefore(true);

		// Cover opacity follows the menu: at -width/2 (closed) it is 0.8, at 0 (open) it is 0.
		AlphaAnimation anim = new AlphaAnimation(-menuStartX * 2
				/ menu.getMeasuredWidth() * 0.8F, -menuEndX * 2
				/ menu.getMeasuredWidth() * 0.8F);

		anim.setDuration(duration);
		anim.setFillAfter(true);
		anim.setFillBefore(true);
		// Only open and return animations report their end, through the cover's fade alone.
		if (state != STATE_SLIDE) {
			anim.setAnimationListener(this);
		}

		cover.startAnimation(anim);

		menu.startAnimation(menuAnimSet);
		main.startAnimation(mainAnimSet);

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// state is read when the fade ends, so a slide started before then leaves the positions
		// unchanged.
		switch (state) {
		case STATE_BACK:
			menupos = -menu.getMeasuredWidth() / 2;

			mainpos = 0;

			break;
		case STATE_SLIDE:

			break;
		case STATE_POPUP:
			menupos = 0;

			mainpos = menu.getMeasuredWidth();
			break;
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

}
