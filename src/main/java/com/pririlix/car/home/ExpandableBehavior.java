/*
 * A CoordinatorLayout behavior that slides its child vertically between an expanded top
 * (minOffset) and a collapsed top (maxOffset). It moves the child through direct drags handled by
 * a ViewDragHelper, and through nested scrolls from the first NestedScrollingChild found inside
 * the child. onLayoutChild must run first: it computes both offsets, creates the drag helper and
 * stores the weak references that the touch, nested-scroll and setState paths read. Every state
 * change goes through setInternalState, which notifies an optional BottomSheetCallback. Settling
 * animations are stepped each frame by SettleRunnable until the helper finishes, and only the
 * state survives save and restore.
 */
package com.pririlix.car.home;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.os.ParcelableCompat;
import android.support.v4.os.ParcelableCompatCreatorCallbacks;
import android.support.v4.view.AbsSavedState;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import com.pririlix.car.R;
import com.pririlix.car.utils.MathUtils;

import java.lang.ref.WeakReference;

public class ExpandableBehavior<V extends View> extends CoordinatorLayout.Behavior<V> {

	public static final int STATE_DRAGGING = 0x0001;
	public static final int STATE_SETTLING = 0x0002;
	public static final int STATE_EXPANDED = 0x0003;
	public static final int STATE_COLLAPSED = 0x0004;

	/**
	 * Starts collapsed, and onLayoutChild positions the child from this value.
	 */
	private int mState = STATE_COLLAPSED;

	private int collapsedViewId;
	private int hiddenOffset;
	private int parentHeight;
	private int collapsedHeight;
	/**
	 * minOffset is the expanded top and maxOffset the collapsed top, both recomputed on every
	 * layout.
	 */
	private int minOffset;
	private int maxOffset;
	/**
	 * Set once the drag helper claims a gesture in onInterceptTouchEvent; it decides whether
	 * onTouchEvent handles events and is cleared on the next ACTION_DOWN.
	 */
	private boolean intercept;

	private BottomSheetBehavior.BottomSheetCallback mSheetCallback;

	private ViewDragHelper mViewDragHelper;

	private VelocityTracker mVelocityTracker;

	/**
	 * Set when a down lands on the scroll child; reset sets it back to INVALID_POINTER_ID.
	 */
	private int mActivePointerId;

	private WeakReference<V> mViewRef;

	private WeakReference<View> mNestedScrollChildRef;

	/**
	 * Once an upward nested scroll starts moving the child, this keeps it moving even if the inner
	 * view could still scroll; cleared at the start and stop of each nested scroll.
	 */
	private boolean mNestedScrolled;

	/**
	 * Direction of the last nested pre-scroll, used by onStopNestedScroll to pick where to settle.
	 */
	private int mLastNestedScrollDy;

	private boolean mTouchingScrollChild;

	private boolean mIgnoreEvent;

	private int mInitialY;

	public ExpandableBehavior() {
		super();
	}

	/**
	 * Reads the collapsed view id (-1 when absent) and the hidden offset in pixels (0 when absent)
	 * from the layout attributes.
	 */
	public ExpandableBehavior(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.ExpandableBehavior);
		this.collapsedViewId = a
				.getResourceId(
						R.styleable.ExpandableBehavior_collapsedView,
						-1);
		this.hiddenOffset = a
				.getDimensionPixelSize(
						R.styleable.ExpandableBehavior_hiddenOffset,
						0);
		a.recycle();
	}

	@Override
	public boolean onLayoutChild(CoordinatorLayout parent, V child, int layoutDirection) {
		if(ViewCompat.getFitsSystemWindows(parent) && !ViewCompat.getFitsSystemWindows(child)){
			ViewCompat.setFitsSystemWindows(child,true);
		}
		// The parent lays the child out at its normal position first, and the offsets below are
		// added to that position.
		parent.onLayoutChild(child, layoutDirection);
		collapsedHeight = child.getHeight();
		int peekHeight = 0;
		View collapsedview = child.findViewById(this.collapsedViewId);
		if (collapsedview != null) {
			// Example with the child laid out at top 0, height 800 and the collapsed view's top at
			// 600: collapsedHeight is 200 and peekHeight is 600.
			collapsedHeight = child.getBottom() - collapsedview.getTop();
			peekHeight = collapsedview.getTop() - child.getTop();
		}
		parentHeight = parent.getHeight();
		// Continuing the example with a 1000px parent and hiddenOffset 0: minOffset = max(0, 200)
		// = 200 and maxOffset = max(200, 1000 - 600) = 400.
		minOffset = Math.max(0, parentHeight - child.getHeight());
		maxOffset = Math.max(minOffset, parentHeight + this.hiddenOffset
				- peekHeight);
		if (mState == STATE_COLLAPSED) {
			ViewCompat.offsetTopAndBottom(child, maxOffset);
		} else if (mState == STATE_EXPANDED) {
			ViewCompat.offsetTopAndBottom(child, minOffset);
		} else if (mState == STATE_DRAGGING || mState == STATE_SETTLING) {
			ViewCompat.offsetTopAndBottom(child, maxOffset);
		}
		if (mViewDragHelper == null) {
			// Created once and reused across layouts, because it tracks drags over the parent.
			mViewDragHelper = ViewDragHelper.create(parent, mCallBack);
		}
		mViewRef = new WeakReference<V>(child);
		mNestedScrollChildRef = new WeakReference<View>(
				findScrollChildView(child));
		// An empty click listener makes the child clickable, so touches on it are consumed instead
		// of reaching views beneath it.
		child.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		return true;
	}

	/**
	 * Depth-first search that returns the first NestedScrollingChild, checking the view itself
	 * before its descendants, or null if none is found.
	 */
	private View findScrollChildView(View view) {
		if (view instanceof NestedScrollingChild) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0, count = group.getChildCount(); i < count; i++) {
				View scrollChild = findScrollChildView(group.getChildAt(i));
				if (scrollChild instanceof NestedScrollingChild) {
					return scrollChild;
				}
			}
		}
		return null;
	}

	@Override
	public Parcelable onSaveInstanceState(CoordinatorLayout parent, V child) {
		return new SavedState(super.onSaveInstanceState(parent, child), mState);
	}

	@Override
	public void onRestoreInstanceState(CoordinatorLayout parent, V child,
			Parcelable state) {
		SavedState ss = (SavedState) state;
		super.onRestoreInstanceState(parent, child, ss);
		// No animation survives restore, so the transient states come back as collapsed.
		if (ss.state == STATE_DRAGGING || ss.state == STATE_SETTLING) {
			mState = STATE_COLLAPSED;
		} else {
			mState = ss.state;
		}
	}

	public void setSheetCallback(BottomSheetBehavior.BottomSheetCallback callback) {
		mSheetCallback = callback;
	}

	@Override
	public boolean onInterceptTouchEvent(CoordinatorLayout parent, V child,
			MotionEvent event) {
		if (!child.isShown()) {
			mIgnoreEvent = true;
			return false;
		}
		int action = MotionEventCompat.getActionMasked(event);
		if(action == MotionEvent.ACTION_DOWN){
			// Each new gesture starts from clean tracking state.
			reset();
		}
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				intercept = false;
				int initialX = (int) event.getX();
				mInitialY = (int) event.getY();
				View scroll = mNestedScrollChildRef.get();
				if (scroll != null && scroll.isEnabled()
						&& parent.isPointInChildBounds(scroll, initialX, mInitialY)) {
					mActivePointerId = event
							.getPointerId(event.getActionIndex());
					mTouchingScrollChild = true;
				}
				// The gesture is ignored when the down lands neither on the scroll child nor
				// inside the child.
				mIgnoreEvent = mActivePointerId == MotionEvent.INVALID_POINTER_ID
						&& !parent.isPointInChildBounds(child, initialX,mInitialY);
				break;
			case MotionEvent.ACTION_POINTER_DOWN:
			case MotionEvent.ACTION_POINTER_UP:
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				reset();
				break;
		}
		if (!mIgnoreEvent && mViewDragHelper.shouldInterceptTouchEvent(event)) {
			intercept = true;
		}
		return intercept;
	}

	private void reset() {
		mTouchingScrollChild = false;
		mIgnoreEvent = false;
		mActivePointerId = MotionEvent.INVALID_POINTER_ID;
		if (mVelocityTracker != null) {
			mVelocityTracker.recycle();
			mVelocityTracker = null;
		}
	}

	@Override
	public boolean onTouchEvent(CoordinatorLayout parent, V child,
			MotionEvent event) {
		if (!child.isShown()) {
			mIgnoreEvent = true;
			return false;
		}
		if (intercept) {
			int action = MotionEventCompat.getActionMasked(event);
			// While a nested scroll is dragging the child, a new down is consumed without being
			// passed to the helper.
			if (mState == STATE_DRAGGING && action == MotionEvent.ACTION_DOWN) {
				return true;
			}
			mViewDragHelper.processTouchEvent(event);
			if (action == MotionEvent.ACTION_DOWN) {
				reset();
			}
			if (mVelocityTracker == null) {
				mVelocityTracker = VelocityTracker.obtain();
			}
			mVelocityTracker.addMovement(event);
			// Consumes the event unless the gesture was marked ignored.
			return !mIgnoreEvent;
		} else {
			return false;
		}

	}

	@Override
	public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout,
			V child, View directTargetChild, View target, int nestedScrollAxes) {
		mLastNestedScrollDy = 0;
		mNestedScrolled = false;
		// Accepts only vertical nested scrolls, and clears the tracking from the previous scroll.
		return (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
	}

	@Override
	public boolean onNestedPreFling(CoordinatorLayout coordinatorLayout,
			V child, View target, float velocityX, float velocityY) {
		// Blocks the scroll child's fling unless the child is expanded, so a fling cannot scroll
		// the inner content while the child is partly open.
		return target == mNestedScrollChildRef.get() && mState != STATE_EXPANDED;
	}

	@Override
	public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, V child,
			View target, int dx, int dy, int[] consumed) {
		View scrollView = mNestedScrollChildRef.get();
		if (scrollView != target) {
			return;
		}
		// Example moving up with dy 50 from top 400 and minOffset 200: newTop 350 is still above
		// the limit, so all 50px are consumed and the state becomes DRAGGING. From top 220, newTop
		// 170 passes the limit, so only 20px are consumed and the child stops at 200, expanded.
		int currentTop = child.getTop();
		int newTop = currentTop - dy;
		if (dy > 0) {// 向上滑动
			// 内部不能再向上滚动，或已经开始移动，才移动本视图
			if (!ViewCompat.canScrollVertically(target, 1)
					|| mNestedScrolled) {
				mNestedScrolled = true;//  要开始滑动了
				if (newTop <= minOffset) {// 滑动已经完了
					consumed[1] = currentTop - minOffset;
					ViewCompat.offsetTopAndBottom(child, -consumed[1]);
					setInternalState(STATE_EXPANDED);
				} else {
					consumed[1] = dy;
					ViewCompat.offsetTopAndBottom(child, -dy);
					setInternalState(STATE_DRAGGING);
				}
			}
		} else if (dy < 0) { // 向下滑动
			// Moving down moves the child only when the inner content is already scrolled to its
			// top.
			if (!ViewCompat.canScrollVertically(target, -1)) {
				mNestedScrolled = true;
				if (newTop >= maxOffset) { // 已经滑动到最大
					// Example from top 380 with maxOffset 400 and dy -50: newTop 430 passes the
					// limit, consumed is -20, and the child moves down 20px to exactly 400.
					consumed[1] = currentTop - maxOffset;
					ViewCompat.offsetTopAndBottom(child, -consumed[1]);// consumed[1] 是负值
					setInternalState(STATE_COLLAPSED);
				} else {
					consumed[1] = dy;
					ViewCompat.offsetTopAndBottom(child, -dy);
					setInternalState(STATE_DRAGGING);
				}
			}
		}
		mLastNestedScrollDy = dy;
		dispatchOnSlide(child.getTop());
	}

	@Override
	public void onStopNestedScroll(CoordinatorLayout coordinatorLayout,
			V child, View target) {
		// Cleared before the target check, so the next gesture always starts fresh.
		mNestedScrolled = false;
		View scrollView = mNestedScrollChildRef.get();
		if (scrollView != target) {
			return;
		}
		if (child.getTop() == maxOffset) {
			setInternalState(STATE_COLLAPSED);
		} else if (child.getTop() == minOffset) {
			setInternalState(STATE_EXPANDED);
		} else {
			int top,targetState;
			// The last scroll direction decides where to settle, and a zero dy settles to the
			// nearer end. Example with top 350, min 200 and max 400: the distance to max is 50 and
			// to min is 150, so the child collapses.
			if (mLastNestedScrollDy > 0) {
				top = minOffset;
				targetState = STATE_EXPANDED;
			} else if(mLastNestedScrollDy < 0) {
				top = maxOffset;
				targetState = STATE_COLLAPSED;
			}else{
				if(Math.abs(child.getTop()-maxOffset) > Math.abs(child.getTop()-minOffset)){
					top = minOffset;
					targetState = STATE_EXPANDED;
				}else{
					top = maxOffset;
					targetState = STATE_COLLAPSED;
				}
			}
			// smoothSlideViewTo returns true while more animation frames are needed, and
			// SettleRunnable then drives those frames.
			if (mViewDragHelper != null && mViewDragHelper.smoothSlideViewTo(child, child.getLeft(), top)) {
				setInternalState(STATE_SETTLING);
				ViewCompat.postOnAnimation(child, new SettleRunnable(child, targetState));
			} else {
				setInternalState(targetState);
			}
		}
	}

	/**
	 * The callback fires only on a real change, and only while the child is still referenced.
	 */
	private void setInternalState(int state) {
		if(state!=mState){
			mState=state;
			View bottomSheet = mViewRef.get();
			if (mSheetCallback != null && bottomSheet!= null ) {
				mSheetCallback.onStateChanged(bottomSheet, state);
			}
		}
	}

	/**
	 * The fraction is 0 at the collapsed top and 1 at the expanded top. Example with min 200 and
	 * max 400: top 300 gives (400 - 300) / 200 = 0.5. A top below maxOffset gives a negative
	 * fraction scaled by the space under the collapsed top.
	 */
	private void dispatchOnSlide(int top) {
		View bottomSheet = mViewRef.get();
		if (bottomSheet != null && mSheetCallback != null) {
			if (top > maxOffset) {
				mSheetCallback.onSlide(bottomSheet, (float) (maxOffset - top)	/ (parentHeight - maxOffset));
			} else {
				mSheetCallback.onSlide(bottomSheet, (float) (maxOffset - top)	/ (maxOffset - minOffset));
			}
		}
	}

	private ViewDragHelper.Callback mCallBack = new ViewDragHelper.Callback() {

		@Override
		public boolean tryCaptureView(View child, int pointerId) {
			// No direct drag while a nested scroll is moving the child, or when the down landed on
			// the scroll child.
			if (mState == STATE_DRAGGING || mTouchingScrollChild) {
				return false;
			}
			if (mState == STATE_COLLAPSED && mActivePointerId == pointerId) {
				View scroll = mNestedScrollChildRef.get();
				if (scroll != null && ViewCompat.canScrollVertically(scroll,-1)) {
					return false;
				}
			}
			return (mViewRef != null && mViewRef.get() == child);
		}

		@Override
		public int getViewVerticalDragRange(View child) {
			// Reported to the helper as the vertical drag range.
			return collapsedHeight;
		}

		@Override
		public void onViewReleased(View releasedChild, float xvel, float yvel) {
			int top, targetState;
			// Determine the top we should settle to
			if (yvel < 0) {
				top = minOffset;
				targetState = STATE_EXPANDED;
			} else if (yvel > 0) {
				top = maxOffset;
				targetState = STATE_COLLAPSED;
			} else if (Math.abs(releasedChild.getTop() - minOffset) > Math.abs(releasedChild.getTop() - maxOffset)) {
				top = maxOffset;
				targetState = STATE_COLLAPSED;
			} else {
				top = minOffset;
				targetState = STATE_EXPANDED;
			}
			if (mViewDragHelper.settleCapturedViewAt(releasedChild.getLeft(),top)) {
				setInternalState(STATE_SETTLING);
				ViewCompat.postOnAnimation(releasedChild, new SettleRunnable(releasedChild, targetState));
			} else {
				setInternalState(targetState);
			}
		}

		@Override
		public int clampViewPositionHorizontal(View child, int left, int dx) {
			// Horizontal movement is locked to the current left edge.
			return child.getLeft();
		}

		@Override
		public int clampViewPositionVertical(View child, int top, int dy) {
			// Keeps drags between the expanded and collapsed tops.
			return MathUtils.constrain(top, minOffset, maxOffset);
		}
	};

	/**
	 * Re-posts itself each animation frame while the helper is still settling, then sets the
	 * target state once it stops.
	 */
	private class SettleRunnable implements Runnable {
		private View view;
		private int targetstate;

		public SettleRunnable(View view, int targetstate) {
			this.view = view;
			this.targetstate = targetstate;
		}

		@Override
		public void run() {
			if (mViewDragHelper != null && mViewDragHelper.continueSettling(true)) {
				ViewCompat.postOnAnimation(view, this);
			} else {
				setInternalState(targetstate);
			}
		}

	}

	public final void setState(final int targetState) {
		if (targetState == mState) {
			return;
		}
		if (mViewRef == null) {
			// The view is not laid out yet; modify mState and let onLayoutChild
			// handle it later
			if (mState == STATE_COLLAPSED || mState == STATE_EXPANDED) {
				mState = targetState;
			}
		} else {
			final V child = mViewRef.get();
			if (child == null) {
				return;
			}
			// Start the animation; wait until a pending layout if there is one.
			ViewParent parent = child.getParent();
			// Waits for a pending layout so the animation uses freshly computed offsets.
			if (parent != null && parent.isLayoutRequested()
					&& ViewCompat.isAttachedToWindow(child)) {
				child.post(new Runnable() {
					@Override
					public void run() {
						startSettlingAnimation(child, targetState);
					}
				});
			} else {
				startSettlingAnimation(child, targetState);
			}
		}
	}

	public int getState() {
		return mState;
	}

	/**
	 * Only COLLAPSED and EXPANDED are valid targets; any other value throws.
	 */
	void startSettlingAnimation(View child, int state) {
		int top;
		if (state == STATE_COLLAPSED) {
			top = maxOffset;
		} else if (state == STATE_EXPANDED) {
			top = minOffset;
		} else {
			throw new IllegalArgumentException("Illegal state argument: "
					+ state);
		}
		setInternalState(STATE_SETTLING);
		if (mViewDragHelper.smoothSlideViewTo(child, child.getLeft(), top)) {
			ViewCompat.postOnAnimation(child, new SettleRunnable(child, state));
		}
	}

	/**
	 * Saves only the state int, after the superclass state.
	 */
	protected static class SavedState extends AbsSavedState {
		int state;

		public static final Parcelable.Creator<SavedState> CREATOR = ParcelableCompat
				.newCreator(new ParcelableCompatCreatorCallbacks<SavedState>() {
					@Override
					public SavedState createFromParcel(Parcel in,
							ClassLoader loader) {
						return new SavedState(in, loader);
					}

					@Override
					public SavedState[] newArray(int size) {
						return new SavedState[size];
					}
				});

		public SavedState(Parcelable superState, int state) {
			super(superState);
			this.state = state;
		}

		public SavedState(Parcel parcel) {
			this(parcel, null);
		}

		public SavedState(Parcel parcel, ClassLoader loader) {
			super(parcel, loader);
			// Reads the fields in the same order writeToParcel writes them.
			state = parcel.readInt();
		}
		@Override
		public void writeToParcel(Parcel dest, int flags) {
			super.writeToParcel(dest, flags);
			dest.writeInt(state);
		}
	}
}
