/*
 * Draws a fixed grid of 42 text slots, three per row over 14 rows, and cuts each text with an
 * ellipsis at the next column. Callers fill slots by index 0 to 41 with setBrokerText and
 * setBrokerHighlighted; slot i sits in row i / 3 and column i % 3. Neither setter redraws, so
 * changes appear at the next draw, except that each highlight is cleared after one second by a
 * per-slot task posted on the handler. Paints, row height, baseline and column positions are fixed
 * at the first draw from the size at that moment, and are then reported once to the listener.
 */
package com.valletro.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.valletro.tanrich.R;

import java.util.EventListener;

/**
 * Draws the 42 broker slots of one side of the broker queue, three to a row, flashes a slot for
 * one second when it is highlighted, and reports its column positions to a listener (a sibling of
 * BidQueueView/AskQueueView).
 */
public class BrokerQueueView extends View {

	private static final int SLOTS = 42;
	private static final int COLUMNS = 3;

	private TextPaint textPaint = null;
	private Paint highlightPaint = null;
	private int[] columnX = null;
	private int rowHeight;
	private int baseline;
	/**
	 * Never holds null: the constructor fills every slot with "" and setBrokerText maps null to
	 * "".
	 */
	private String[] brokerTexts = new String[SLOTS];
	private boolean[] brokerHighlighted = new boolean[SLOTS];
	/**
	 * One task per slot, so removeCallbacks in setBrokerHighlighted cancels only that slot's
	 * pending clear.
	 */
	private Runnable[] clearHighlightTasks = new Runnable[SLOTS];
	private Handler handler = new Handler();
	private BrokerQueueViewEventListener listener;

	public BrokerQueueView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		for (int i = 0; i < SLOTS; i++) {
			final int slot = i;
			brokerTexts[i] = "";
			clearHighlightTasks[i] = new Runnable() {
				@Override
				public void run() {
					brokerHighlighted[slot] = false;
					invalidate();
				}
			};
		}
	}

	public void setBrokerText(int row, String text) {
		brokerTexts[row] = text == null ? "" : text;
	}

	public void setBrokerHighlighted(int row, boolean highlighted) {
		brokerHighlighted[row] = highlighted;
		handler.removeCallbacks(clearHighlightTasks[row]);
		// Any call, true or false, restarts the one-second countdown, so a slot highlighted again
		// within the second stays lit a full second from the latest call.
		handler.postDelayed(clearHighlightTasks[row], 1000);
	}

	/**
	 * Column positions can be given only once and before the first draw; later calls are ignored.
	 */
	public void setTextX(int[] columnX) {
		if (this.columnX == null) {
			// The array itself is kept, so later changes the caller makes to it move the columns.
			this.columnX = columnX;
		}
	}

	public void setBrokerQueueViewEventListener(BrokerQueueViewEventListener newListener) {
		listener = newListener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height asks for 18 dp per row over 14 rows: at density 2 that is 36 * 14 = 504 px,
		// subject to the parent's spec.
		int rowPx = (int) (18 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(rowPx * (SLOTS / COLUMNS), heightMeasureSpec));
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Drops pending clears; slots highlighted at that moment keep their flag.
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Layout values are computed only here, from the size at the first draw; later size
		// changes do not update them.
		if (textPaint == null) {
			float density = getResources().getDisplayMetrics().density;
			textPaint = new TextPaint();
			textPaint.setTextSize(13 * density);
			textPaint.setAntiAlias(true);
			textPaint.setColor(Color.BLACK);
			Rect bounds = new Rect();
			textPaint.getTextBounds("A", 0, 1, bounds);
			if (columnX == null) {
				columnX = new int[COLUMNS];
				for (int i = 0; i < COLUMNS; i++) {
					// Default columns start at each third of the width plus 2 dp: width 300 at
					// density 2 gives 4, 104 and 204.
					columnX[i] = getWidth() * i / COLUMNS + (int) (2 * density);
				}
			}
			rowHeight = getHeight() / (SLOTS / COLUMNS);
			// Centres the capital letter's height in the row: bounds.top is negative, so rowHeight
			// 36 with bounds.top -18 gives 36 - 9 = 27, leaving 9 px above the letter and 9 below.
			baseline = rowHeight - ((rowHeight + bounds.top) >> 1);
			highlightPaint = new Paint();
			highlightPaint.setColor(getResources().getColor(R.color.teletext_orange_bg_color));
			if (listener != null) {
				// Called once, with whichever column array is in use, given or computed.
				listener.onBrokerTextXChanged(columnX);
			}
		}
		int cellWidth = getWidth() / COLUMNS;
		for (int i = 0; i < SLOTS; i++) {
			int col = i % COLUMNS;
			int top = i / COLUMNS * rowHeight;
			if (brokerHighlighted[i]) {
				// The highlight covers a third of the width, less 2 px, from the column's start.
				canvas.drawRect(columnX[col], top, columnX[col] + cellWidth - 2, top + rowHeight, highlightPaint);
			}
			// each slot's text ends in "…" where it would run into the next column
			int textWidth = (col + 1 < COLUMNS ? columnX[col + 1] : getWidth()) - columnX[col] - 2;
			CharSequence text = TextUtils.ellipsize(brokerTexts[i], textPaint, textWidth, TextUtils.TruncateAt.END);
			canvas.drawText(text, 0, text.length(), columnX[col], top + baseline, textPaint);
		}
	}

	public interface BrokerQueueViewEventListener extends EventListener {
		public void onBrokerTextXChanged(int[] columnsTextX);
	}
}
