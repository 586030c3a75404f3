/*
 * Makes a ListView reorderable by dragging, active only while a drop listener is set. A press near
 * a row's dragger image copies the row into a bitmap, shown in a separate floating window. Moves
 * then slide that window, change row heights to open a gap at the target and auto-scroll near the
 * edges. On release or cancel the window is removed, the listener gets the start and target
 * positions, and row heights are reset.
 */
package com.valletro.android.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.valletro.tanrich.R;

public class TouchInterceptor extends ListView {

	private ImageView				dragImageView;
	/**
	 * The current target position: set to the pressed row on down, then replaced by each new
	 * target while moving.
	 */
	private int						dragPosition;
	private int						touchOffsetY;
	private WindowManager.LayoutParams	dragLayoutParams;
	private WindowManager			windowManager;
	private Bitmap					dragBitmap;
	private Rect					hitRect = new Rect();
	private int						rawYOffset;
	private int						lowerScrollBound;
	private int						upperScrollBound;
	private final int				touchSlop;
	private int						listHeight;
	private GestureDetector			gestureDetector;
	/**
	 * Set to the pressed row on down and not changed during the drag, so it is the start position
	 * passed to onDrop.
	 */
	private int						dropPosition;
	private int						normalHeight;
	private int						expandedHeight;
	private OnDropListener			dropListener;

	public TouchInterceptor(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		Resources r = getResources();
		normalHeight = r.getDimensionPixelSize(R.dimen.normal_height);
		expandedHeight = r.getDimensionPixelSize(R.dimen.expanded_height);
	}

	/**
	 * The point is moved up by the grab offset inside the row plus a fixed 32 px. A hit at or
	 * before the start counts one later: with start 3, a hit on row 2 gives 3 and a hit on row 5
	 * gives 5. No hit above the list gives 0; any other miss gives -1.
	 */
	private int getDropPosition(int touchY) {
		int position = -1;
		int drag = touchY - touchOffsetY - 32;
		position = findItemPosition(0, drag);
		if (position >= 0) {
			if (position <= dropPosition) {
				position++;
			}
		} else if (drag < 0) {
			position = 0;
		}
		return position;
	}

	private int findItemPosition(int x, int y) {
		Rect rect = hitRect;
		// Tests visible children from last to first and returns an adapter position, not a child
		// index.
		for (int child = getChildCount() - 1; child >= 0; child--) {
			getChildAt(child).getHitRect(rect);
			if (rect.contains(x, y)) {
				return getFirstVisiblePosition() + child;
			}
		}
		return -1;
	}

	/**
	 * Rows default to normal height. The start row becomes invisible while the target is its own
	 * slot, and collapses to 1 px otherwise. The gap opens at the target's child index, one later
	 * when the target follows the start: with first visible 0, start 2 and target 4, child 5
	 * expands. No gap opens when the target is the last item.
	 */
	private void adjustItemLayout() {
		int position = dragPosition - getFirstVisiblePosition();
		if (dragPosition > dropPosition) {
			position++;
		}
		View dropView = getChildAt(dropPosition - getFirstVisiblePosition());
		for (int i = 0;; i++) {
			View view = getChildAt(i);
			if (view == null) {
				break;
			}
			int newHeight = normalHeight;
			int visibility = View.VISIBLE;
			if (view.equals(dropView)) {
				if (dragPosition == dropPosition) {
					visibility = View.INVISIBLE;
				} else {
					newHeight = 1;
				}
			} else if ((i == position) && (dragPosition < getCount() - 1)) {
				newHeight = expandedHeight;
			}
			android.view.ViewGroup.LayoutParams childParams = view.getLayoutParams();
			childParams.height = newHeight;
			view.setLayoutParams(childParams);
			view.setVisibility(visibility);
		}
	}

	/**
	 * Removes any earlier floating image first, so at most one window is attached.
	 */
	private void startDrag(Bitmap bitmap, int touchY) {
		stopDrag();
		dragLayoutParams = new WindowManager.LayoutParams();
		dragLayoutParams.gravity = Gravity.TOP;
		dragLayoutParams.x = 0;
		// Puts the image top at the row's top on screen: touch y 150, row top 120 and raw offset
		// 250 give 150 - 30 + 250 = 370.
		dragLayoutParams.y = touchY - touchOffsetY + rawYOffset;
		dragLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		dragLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		dragLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
		dragLayoutParams.format = PixelFormat.TRANSLUCENT;
		dragLayoutParams.windowAnimations = 0;
		ImageView imageView = new ImageView(getContext());
		imageView.setBackgroundColor(getContext().getResources().getColor(R.color.my_portfolio_drag_bg_color));
		imageView.setImageBitmap(bitmap);
		dragBitmap = bitmap;
		windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(imageView, dragLayoutParams);
		dragImageView = imageView;
	}

	/**
	 * When it runs out of children, it lays the list out again and continues if more rows
	 * appeared, so rows shown after heights shrink are reset too.
	 */
	private void restoreItemLayout(boolean adapter) {
		for (int i = 0;; i++) {
			View view = getChildAt(i);
			if (view == null) {
				if (adapter) {
					int position = getFirstVisiblePosition();
					int y = getChildAt(0).getTop();
					setAdapter(getAdapter());
					setSelectionFromTop(position, y);
				}
				layoutChildren();
				view = getChildAt(i);
				if (view == null) {
					break;
				}
			}
			android.view.ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
			layoutParams.height = normalHeight;
			view.setLayoutParams(layoutParams);
			view.setVisibility(View.VISIBLE);
		}

	}

	private void stopDrag() {
		if (dragImageView != null) {
			WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
			windowManager.removeView(dragImageView);
			dragImageView.setImageDrawable(null);
			dragImageView = null;
		}
		if (dragBitmap != null) {
			dragBitmap.recycle();
			dragBitmap = null;
		}
	}

	/**
	 * Bounds move out to the thirds only once the finger crosses them. With height 900, a press at
	 * y 100 and slop 16, the upper bound starts at 84 and becomes 300 once y reaches 300.
	 */
	private void updateScrollBounds(int touchY) {
		if (touchY >= (listHeight / 3)) {
			upperScrollBound = listHeight / 3;
		}
		if (touchY <= (listHeight * 2 / 3)) {
			lowerScrollBound = listHeight * 2 / 3;
		}
	}

	private void updateDragView(int x, int y) {
		dragLayoutParams.y = y - touchOffsetY + rawYOffset;
		windowManager.updateViewLayout(dragImageView, dragLayoutParams);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (dropListener != null) {
			int action = event.getAction();

			if (action == MotionEvent.ACTION_DOWN) {
				int x = (int) event.getX();
				int y = (int) event.getY();

				int itemPosition = pointToPosition(x, y);
				if (itemPosition == AdapterView.INVALID_POSITION) {
					return super.onInterceptTouchEvent(event);
				}

				ViewGroup item = (ViewGroup) getChildAt(itemPosition - getFirstVisiblePosition());
				touchOffsetY = y - item.getTop();
				rawYOffset = (int) event.getRawY() - y;

				View dragger = item.findViewById(R.id.image_view_dragger);

				Rect r = hitRect;
				dragger.getDrawingRect(r);
				// The touch area is twice the dragger's width
				if (x < r.right * 2) {
					item.setDrawingCacheEnabled(true);
					Bitmap bitmap = Bitmap.createBitmap(item.getDrawingCache());
					startDrag(bitmap, y);
					dragPosition = itemPosition;
					dropPosition = dragPosition;

					listHeight = getHeight();
					int touchSlop = this.touchSlop;
					// Scrolling needs the finger past a third of the height from an edge, or past
					// the touch slop from the press when that is further out, so a press near an
					// edge does not scroll at once.
					upperScrollBound = Math.min(y - touchSlop, listHeight / 3);
					lowerScrollBound = Math.max(y + touchSlop, listHeight * 2 / 3);
					// Returns false, so the press is not intercepted; onTouchEvent drives the drag
					// only while dragImageView is set.
					return false;
				}

				stopDrag();
			}
			return super.onInterceptTouchEvent(event);
		}
		return super.onInterceptTouchEvent(event);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (gestureDetector != null) {
			gestureDetector.onTouchEvent(event);
		}
		if ((dropListener != null) && (dragImageView != null)) {
			int action = event.getAction();
			switch (action) {
				case MotionEvent.ACTION_DOWN:
				case MotionEvent.ACTION_MOVE: {
					int x = (int) event.getX();
					int y = (int) event.getY();
					updateDragView(x, y);
					// A local target, separate from the dropPosition field, which keeps the start
					// position.
					int dropPosition = getDropPosition(y);
					if (dropPosition >= 0) {
						if (action == MotionEvent.ACTION_DOWN || dropPosition != dragPosition) {
							dragPosition = dropPosition;
							adjustItemLayout();
						}

						updateScrollBounds(y);

						int speed = 0;
						// Speed is 16 past the midpoint between the bound and the edge, else 4.
						// With height 900 and lower bound 600, y 700 gives 4 and y 800 gives 16.
						// Negative speeds scroll up.
						if (y > lowerScrollBound) {
							if (y > (listHeight + lowerScrollBound) / 2) {
								speed = 16;
							} else {
								speed = 4;
							}
						} else if (y < upperScrollBound) {
							if (y < upperScrollBound / 2) {
								speed = -16;
							} else {
								speed = -4;
							}
						}

						if (speed != 0) {
							// Scrolls by moving the row at mid-height by speed pixels. If nothing
							// is hit there, a point 64 px plus the divider height lower is tried.
							int ref = pointToPosition(0, listHeight / 2);
							if (ref == AdapterView.INVALID_POSITION) {
								ref = pointToPosition(0, listHeight / 2 + getDividerHeight() + 64);
							}
							View itemView = getChildAt(ref - getFirstVisiblePosition());
							if (itemView != null) {
								int top = itemView.getTop();
								setSelectionFromTop(ref, top - speed);
							}
						}
					}
				}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					Rect rect = hitRect;
					dragImageView.getDrawingRect(rect);
					stopDrag();
					// Reports the start and then the target, only when the target lies inside the
					// adapter range.
					if (dropListener != null && dragPosition >= 0 && dragPosition < getCount()) {
						dropListener.onDrop(dropPosition, dragPosition);
					}
					restoreItemLayout(false);
					break;
			}

			return true;
		}
		return super.onTouchEvent(event);
	}

	public void setDropListener(OnDropListener listener) {
		dropListener = listener;
	}

	public interface OnDropListener {
		void onDrop(int from, int to);
	}

}
