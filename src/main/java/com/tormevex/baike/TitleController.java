package com.tormevex.baike;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

/**
 * Hides the title on an upward drag and shows it on a downward drag by animating translationY of
 * both the title and content views.
 */
public class TitleController {

	/** Log tag: Name of the current class. */
	private static final String TAG = TitleController.class.getName();

	/** Default minimum scroll distance. */
	private static final int MIN_DISTANCE_DEFAULT = 50;

	/** Touch slop of the handset. */
	private int touchSlop;

	/** Minimum distance authorized for the touch listener. */
	private int minDistance;

	/** Detector of the gesture. */
	private GestureDetector gestureDetector = null;

	/** Is the title showing or not. */
	private boolean isTitleShowing;

	/** Position container of the title. */
	private View titleContainer = null;

	/** Position container of the content. */
	private View contentView = null;

	/** Animators for the title and the content. */
	private Animator mAnimatorTitle, mAnimatorContent;

	/** Whether the title may be shown or hidden. */
	private boolean isAvaible = false;

	public TitleController(Context context) {

		// Init gestureDetector
		gestureDetector = new GestureDetector(context, new GestureListener());

		// Value to really detect the swip gesture
		ViewConfiguration vc = ViewConfiguration.get(context);
		// Device touch slop, in pixels. A drag must exceed both this and minDistance before
		// anything moves.
		touchSlop = vc.getScaledTouchSlop();

		minDistance = MIN_DISTANCE_DEFAULT;

		isTitleShowing = true;
	}

	/**
	 * Passes the touch event on to the gesture detector.
	 * 
	 * @param ev
	 *            {@link MotionEvent}.
	 */
	public void beginOnTitleChangedListener(MotionEvent ev) {
		// Every touch event must be passed in here. Scroll detection sees only the events it is
		// given.
		gestureDetector.onTouchEvent(ev);
	}

	// -------------------
	// --- SETTERS ---
	// -------------------

	/**
	 * The title doesnt have a specific listener but with the touchListener we
	 * can catch the event.
	 */
	public void setTitleContainer(View v) {
		titleContainer = v;
	}

	public void setContentView(View v) {
		contentView = v;
	}

	public void setAvaible(boolean b) {
		isAvaible = b;
	}

	// -------------------
	// --- GETTERS ---
	// -------------------

	public boolean isTitleShowing() {
		return isTitleShowing;
	}

	// -------------------
	// --- METHODS ---
	// -------------------

	public int getTitleHeight() {
		return titleContainer != null ? titleContainer.getHeight() : 0;
	}

	/**
	 * Shows or hides the title only when enabled and both views are set.
	 */
	private void flushView(boolean b) {
		// isAvaible starts false, so nothing moves until setAvaible(true) is called and both views
		// are set.
		if (isAvaible && titleContainer != null && contentView != null) {
			showHideTitleBar(b);
		}
	}

	/**
	 * Animation to hide or to show the title.
	 * 
	 * @param tag
	 *            true to show the title, false to hide it.
	 */
	@SuppressLint("NewApi")
	public void showHideTitleBar(boolean tag) {

		// The state changes before the animation starts, so a further drag in the same direction
		// does not start it again.
		isTitleShowing = tag;

		// Stop previous Animations
		if (mAnimatorTitle != null && mAnimatorTitle.isRunning()) {
			mAnimatorTitle.cancel();
		}
		if (mAnimatorContent != null && mAnimatorContent.isRunning()) {
			mAnimatorContent.cancel();
		}

		// Callers that bypass flushView must already have set both views.
		if (tag) {

			// Prepare values for the action
			mAnimatorTitle = ObjectAnimator.ofFloat(titleContainer, "translationY",
					titleContainer.getTranslationY(), 0);
			mAnimatorContent = ObjectAnimator.ofFloat(contentView, "translationY",
					contentView.getTranslationY(), 0);

		} else {

			// Prepare values for the action
			mAnimatorTitle = ObjectAnimator.ofFloat(titleContainer, "translationY",
					titleContainer.getTranslationY(), -titleContainer.getHeight());
			mAnimatorContent = ObjectAnimator.ofFloat(contentView, "translationY",
					contentView.getTranslationY(), -titleContainer.getHeight());

		}
		mAnimatorTitle.start();
		mAnimatorContent.start();
	}

	/**
	 * When the user scrolls the view.
	 */
	protected class GestureListener implements GestureDetector.OnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return false;
		}

		/**
		 * Hides the title on an upward scroll and shows it on a downward one.
		 */
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

			 float mFirstY = e1.getY();
			 float y = e2.getY();
			 // e1 is the down event, so y - mFirstY is the total drag. With a slop of 16, drags up
			 // to 50 px are still ignored.
			 if (Math.abs(y - mFirstY) > touchSlop && Math.abs(y - mFirstY) > minDistance) {
			 if ((y - mFirstY) < 0 && isTitleShowing) {
			 flushView(false);
			 } else if (((y - mFirstY) > 0) && (!isTitleShowing)) {
			 flushView(true);
			 }
			 }
			// Returns false so the scroll is never consumed here.
			return false;
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return false;
		}

	}

}
