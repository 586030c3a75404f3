/*
 * Draws up to ten rows of two right-aligned text values, and each row can show a highlight box
 * that clears itself after one second. Text size, column x positions and row baselines are
 * computed once, on the first onDraw, and kept in fields. The setters change row state and
 * invalidate. Each row has its own Handler and clear task, and pending clears are cancelled on
 * detach.
 */
package com.valletro.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.valletro.android.ThemeResources;
import com.valletro.tanrich.R;

public class AskQueueView extends View {

	private Paint	textPaint			= null;
	private Paint	highlightPaint		= null;

	private int[]	columnX				= null;
	/**
	 * The per-row arrays hold ten slots, so the rowCount attribute must be at most 10.
	 */
	private int[]	rowY				= new int[10];
	private int		margin				= 0;
	private int		rowHeight;
	private int		rowCount			= 0;
	private int		colorStyle			= 0;

	/**
	 * Each row is a pair: index 0 is drawn right-aligned at columnX[0] and index 1 at columnX[1].
	 */
	private String[][]	rowValues		= new String[][] {	{ "0", "0" }, { "0", "0" }, { "0", "0" }, { "0", "0" }, { "0", "0" },
															{ "0", "0" }, { "0", "0" }, { "0", "0" }, { "0", "0" }, { "0", "0" } };
	private int		textColor			= Color.BLACK;
	private boolean	rowHighlighted[]	= new boolean[] { false, false, false, false, false, false, false, false, false, false };
	private int		theme				= 0;
	private Handler	rowHandlers[]		= new Handler[10];
	private Runnable clearHighlightTasks[] = new Runnable[10];

	private int		highlightBgColor;
	private int		highlightBorderColor;

	public AskQueueView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (Build.VERSION.SDK_INT >= 11) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.mainmenubar);
		// Styled attribute index 1 gives the number of visible rows (default 5). Index 2 gives
		// colorStyle (default 0), which also indexes the text color table below.
		rowCount = a.getInt(1, 5);
		colorStyle = a.getInt(2, 0);
		a.recycle();

		textColor = context.getResources().getColor(ThemeResources.blackAskColors[colorStyle]);

		for (int i = 0; i < 10; i++) {
			// new Handler() binds to the constructing thread's Looper, so the delayed clears run
			// on that thread.
			rowHandlers[i] = new Handler();
		}

		clearHighlightTasks[0] = new Runnable() {
			@Override
			public void run() {
				rowHighlighted[0] = false;
				invalidate();
			}
		};

		clearHighlightTasks[1] = new Runnable() {
			@Override
			public void run() {
				rowHighlighted[1] = false;
				invalidate();
			}
		};

		clearHighlightTasks[2] = new Runnable() {
			@Override
			public void run() {
				rowHighlighted[2] = false;
				invalidate();
			}
		};

		clearHighlightTasks[3] = new Runnable() {
			@Override
			public void run() {
				rowHighlighted[3] = false;
				invalidate();
			}
		};

		clearHighlightTasks[4] = new Runnable() {
			@Override
			public void run() {
				rowHighlighted[4] = false;
				invalidate();
			}
		};

		clearHighlightTasks[5] = new Runnable() {
			@Override
			public void run() {
				rowHighlighted[5] = false;
				invalidate();
			}
		};

		clearHighlightTasks[6] = new Runnable() {
			@Override
			public void run() {
				rowHighlighted[6] = false;
				invalidate();
			}
		};
		clearHighlightTasks[7] = new Runnable() {
			@Override
			public void run() {
				rowHighlighted[7] = false;
				invalidate();
			}
		};
		clearHighlightTasks[8] = new Runnable() {
			@Override
			public void run() {
				rowHighlighted[8] = false;
				invalidate();
			}
		};
		clearHighlightTasks[9] = new Runnable() {
			@Override
			public void run() {
				rowHighlighted[9] = false;
				invalidate();
			}
		};

		highlightBgColor = context.getResources().getColor(R.color.teletext_orange_bg_color);
		highlightBorderColor = context.getResources().getColor(R.color.teletext_orange_border_color);
	}

	/**
	 * Removing the pending clear before posting restarts the row's one-second timer, so calls at 0
	 * and 0.6 s clear the row at 1.6 s. A call with false still schedules a clear. row must be 0
	 * to 9.
	 */
	public void setRowHighlighted(int row, boolean highlighted) {
		rowHighlighted[row] = highlighted;
		invalidate();
		rowHandlers[row].removeCallbacks(clearHighlightTasks[row]);
		rowHandlers[row].postDelayed(clearHighlightTasks[row], 1000);
	}

	/**
	 * A null array replaces the row with a new pair of empty strings. Otherwise the first two
	 * entries of str are copied in place and null entries become empty, so str needs at least two
	 * entries.
	 */
	public void setRowValues(int row, String[] str) {
		if (str == null) {
			this.rowValues[row] = new String[] { "", "" };
		} else {
			for (int i = 0; i < this.rowValues[row].length; i++) {
				if (str[i] == null) {
					this.rowValues[row][i] = "";
				} else {
					this.rowValues[row][i] = str[i];
				}
			}
		}
		invalidate();
	}

	/**
	 * Returns the live pair, so edits by the caller show on the next draw.
	 */
	public String[] getRowValues(int row) {
		return this.rowValues[row];
	}

	public int getTextColor() {
		return textColor;
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		for (int i = 0; i < rowCount; i++) {
			rowHandlers[i].removeCallbacks(clearHighlightTasks[i]);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Everything in this block runs once, and later size changes do not recompute the layout.
		// At density 480, text size is 13*480/160 = 39 px and margin is 6 px.
		if (textPaint == null) {
			textPaint = new Paint();
			textPaint.setTextSize(13 * canvas.getDensity() / 160);
			textPaint.setAntiAlias(true);
			textPaint.setTextAlign(Paint.Align.RIGHT);
			textPaint.setColor(textColor);
			Rect bounds = new Rect();
			textPaint.getTextBounds("A", 0, 1, bounds);

			margin = 2 * canvas.getDensity() / 160;
			if (columnX == null) {
				columnX = new int[2];
				// The division happens first, so a right edge of 505 gives 505/10*6 = 300.
				columnX[0] = canvas.getClipBounds().right / 10 * 6;
				columnX[1] = canvas.getClipBounds().right - margin;
			}

			rowHeight = canvas.getClipBounds().bottom / rowCount;
			// baseline that centres the text vertically within each row
			for (int i = 0; i < rowCount; i++) {
				// bounds.top is negative. With rowHeight 40 and top -10, row 0 gets 40 - 15 = 25,
				// so the 10 px letter spans 15 to 25 around the row's middle of 20.
				rowY[i] = (i + 1) * rowHeight - ((rowHeight + bounds.top) >> 1);
			}

		}
		if (highlightPaint == null) {
			highlightPaint = new Paint();
			highlightPaint.setStrokeWidth(1 * canvas.getDensity() / 160);
		}

		for (int i = 0, top = 0, bottom = rowHeight; i < rowCount; i++, top = bottom, bottom += rowHeight) {
			if (rowHighlighted[i]) {
				// Only colorStyle 0 fills the row; every style gets the border stroke.
				if (colorStyle == 0) {
					if (theme == 0) {
						highlightPaint.setColor(highlightBgColor);
					}
					highlightPaint.setStyle(Paint.Style.FILL);
					canvas.drawRect(margin, top, columnX[1], bottom, highlightPaint);
				}
				if (theme == 0) {
					highlightPaint.setColor(highlightBorderColor);
				}
				highlightPaint.setStyle(Paint.Style.STROKE);
				canvas.drawRect(margin, top, columnX[1], bottom, highlightPaint);
			}
		}

		// Text is drawn after the highlights so it sits on top of them.
		for (int i = 0; i < rowCount; i++) {
			canvas.drawText(rowValues[i][0], columnX[0], rowY[i], textPaint);
			canvas.drawText(rowValues[i][1], columnX[1], rowY[i], textPaint);
		}
		super.onDraw(canvas);
	}

	/**
	 * textPaint is created in the first onDraw, so call this only after the view has drawn once.
	 */
	public void setTextColor(int textColor) {
		this.textColor = textColor;
		textPaint.setColor(textColor);
		invalidate();
	}

	/**
	 * Keeps the caller's array itself, which needs two entries. It does so only while columnX is
	 * still null, i.e. before the first draw and before any earlier call.
	 */
	public void setTextX(int[] columnX) {
		if (this.columnX == null) {
			this.columnX = columnX;
		}
	}
}
