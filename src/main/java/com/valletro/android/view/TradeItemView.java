/*
 * Draws a small table of text, rowCount rows by four columns, and can flash a coloured highlight
 * on its first row. Layout is worked out once, on the first draw: column positions (unless
 * setTextX supplied them), row height and text baselines, with the positions reported to the
 * OnColumnsChangedListener. setRow fills the cell strings and redraws. highlight sets a flag that
 * onDraw reads and posts a task on the view's Handler that clears it a second later.
 */
package com.valletro.android.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.valletro.android.ThemeResources;
import com.valletro.tanrich.R;

import java.util.EventListener;

public class TradeItemView extends View {

	private Paint textPaint = null;
	private Paint rectPaint = null;
	private int[] columnX = null;
	private int[] rowBaseline = new int[4];
	private int rowHeight;
	private OnColumnsChangedListener eventListener;

	private int padding = 0;
	private int rowCount = 4;
	private int colorIndex = 0;
	private int upDownColor = 0;
	private String[][] cells = new String[][] { { "0", "0", "0", "0" }, { "0", "0", "0", "0" }, { "0", "0", "0", "0" }, { "0", "0", "0", "0" } };
	private int textColor = Color.BLACK;
	
	// Highlight flag
	private boolean highlighted = false;
	/**
	 * 0 draws orange; 1 draws red when upDownColor is 1 and green otherwise; 2 reverses that
	 * choice.
	 */
	private int highlightType = 0;
	// Handler and Runnable for removing highlight flag after 1000ms
	private Handler handler = new Handler();
	private Runnable clearHighlightTask = new Runnable() {
		@Override
		public void run() {
			highlighted = false;
			invalidate();
		}
	};
	
	private int greenBgColor;
	private int greenBorderColor;
	private int redBgColor;
	private int redBorderColor;
	private int orangeBgColor;
	private int orangeBorderColor;

	public TradeItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		
		// Attribute indexes 1 and 2 give the row count and colour index, defaulting to 4 and 0;
		// the colour index picks the text colour and, when 0, enables the highlight fill.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.mainmenubar);
		rowCount = a.getInt(1, 4);
		colorIndex = a.getInt(2, 0);
		a.recycle();

		this.textColor = context.getResources().getColor(ThemeResources.darkLightTextColors[colorIndex]);
		
		this.greenBgColor = context.getResources().getColor(R.color.teletext_green_bg_color);
		this.greenBorderColor = context.getResources().getColor(R.color.teletext_green_border_color);
		this.redBgColor = context.getResources().getColor(R.color.teletext_red_bg_color);
		this.redBorderColor = context.getResources().getColor(R.color.teletext_red_border_color);
		this.orangeBgColor = context.getResources().getColor(R.color.teletext_orange_bg_color);
		this.orangeBorderColor = context.getResources().getColor(R.color.teletext_orange_border_color);
	}
	
	/**
	 * The pending clear is removed before a new one is posted, so repeated calls keep the
	 * highlight on until a second after the last call.
	 */
	public void highlight(int type, boolean isHigh){
		highlighted = isHigh;
		highlightType = type;
		invalidate();
		handler.removeCallbacks(clearHighlightTask);
		handler.postDelayed(clearHighlightTask, 1000);
	}

	/**
	 * 
	 * @param row
	 * @param data
	 *            is a string array contain 4 elements, which are the contents
	 *            from column 1 to column 4 of the row
	 */
	public void setRow(int row, String[] data) {
		// A null row, or a null entry, becomes empty strings, so onDraw can call length on every
		// cell of column 0.
		if (data == null) {
			cells[row] = new String[] { "", "", "", "" };
		} else {
			for (int i = 0; i < cells[row].length; i++) {
				if (data[i] == null) {
					cells[row][i] = "";
				} else {
					cells[row][i] = data[i];
				}
			}
		}
		invalidate();
	}

	public String[] getRow(int row) {
		return cells[row];
	}
	
	public int getTextColor() {
		return textColor;
	}

	public OnColumnsChangedListener getTradeItemViewEventListener() {
		return eventListener;
	}

	public int getUpDownColor() {
		return upDownColor;
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Drops a pending clear so it cannot run after the view leaves the window.
		handler.removeCallbacks(clearHighlightTask);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Rect bounds = new Rect();
		// Sizes scale with density over 160, multiplying first to keep integer precision: at 320
		// dpi the text is 26 px, the small text 20 px and the gap 6 px.
		int text_size = 13 * canvas.getDensity() / 160;
		int text_s_size = 10 * canvas.getDensity() / 160;
		int text_padding = 3 * canvas.getDensity() / 160;
		
		// Runs only on the first draw, so later size changes keep the first layout.
		if (textPaint == null) {
			textPaint = new Paint();
			textPaint.setTextSize(text_size);
			textPaint.setAntiAlias(true);
			textPaint.setColor(textColor);
			textPaint.getTextBounds("A", 0, 1, bounds);

			this.padding = (2 * canvas.getDensity() / 160);
			if (columnX == null) {
				columnX = new int[4];
				columnX[0] = padding + 0;
				// For a clip right edge of 480 at 240 dpi, padding is 3 and the columns fall at 3,
				// 240, 384 and 477.
				columnX[1] = canvas.getClipBounds().right >> 1;
				columnX[2] = (canvas.getClipBounds().right / 10) * 8;
				columnX[3] = canvas.getClipBounds().right - padding;
			}

			rowHeight = canvas.getClipBounds().bottom / rowCount;

			// bounds.top is negative, the height of A above its baseline. With rowHeight 40 and
			// bounds.top -18, (22 >> 1) is 11, so the baseline is 29 and the letter spans 11 to
			// 29, centred in the row.
			rowBaseline[0] = rowHeight - ((bounds.top + rowHeight) >> 1);
			rowBaseline[1] = (2 * rowHeight) - ((bounds.top + rowHeight) >> 1);
			rowBaseline[2] = (3 * rowHeight) - ((bounds.top + rowHeight) >> 1);
			rowBaseline[3] = (4 * rowHeight) - ((bounds.top + rowHeight) >> 1);

			if (eventListener != null) {
				eventListener.onColumnsChanged(columnX);
			}
		}
		
		if (rectPaint == null) {
			rectPaint = new Paint();
			rectPaint.setStrokeWidth(1 * canvas.getDensity() / 160);
		}
		// Draw background 
		if(highlighted){
			// The fill is drawn only for colour index 0, while the border below is drawn for any
			// index; an unknown highlightType keeps the paint's last colour.
			if(colorIndex == 0){
				if (highlightType == 0) {
					rectPaint.setColor(orangeBgColor);
				} else if(highlightType == 1){
					if (upDownColor == 1) {
						rectPaint.setColor(redBgColor);
					} else {
						rectPaint.setColor(greenBgColor);
					} 
				} else if(highlightType == 2){
					if (upDownColor != 1) {
						rectPaint.setColor(redBgColor);
					} else {
						rectPaint.setColor(greenBgColor);
					} 
				}
				rectPaint.setStyle(android.graphics.Paint.Style.FILL);
				canvas.drawRect(columnX[0], 0 , columnX[3], rowHeight, rectPaint);
			}
			// Draw highlighted border
			if (highlightType == 0) {
				rectPaint.setColor(orangeBorderColor);
			} else if(highlightType == 1){
				if (upDownColor == 1) {
					rectPaint.setColor(redBorderColor);
				} else {
					rectPaint.setColor(greenBorderColor);
				} 
			} else if(highlightType == 2){
				if (upDownColor != 1) {
					rectPaint.setColor(redBorderColor);
				} else {
					rectPaint.setColor(greenBorderColor);
				} 
			}
			rectPaint.setStyle(android.graphics.Paint.Style.STROKE);
			canvas.drawRect(columnX[0], 0, columnX[3], rowHeight, rectPaint);
		}
		
		// Draw data
		for (int i = 0; i < rowCount; i++) {
			// Draw column 0
			String data1 = cells[i][0];
			String data2 = "";
			// Column 0 text longer than four characters is split: "12345678" draws "1234" at
			// normal size, then "5678" in the small size just past the measured width plus
			// text_padding.
			if (data1.length() > 4) {
				data2 = data1.substring(4);
				data1 = data1.substring(0, 4);
			}
			textPaint.setTextAlign(Paint.Align.LEFT);
			canvas.drawText(data1, columnX[0], rowBaseline[i], textPaint);
			if (data2.length() > 0) {
				textPaint.getTextBounds(data1, 0, data1.length(), bounds);
				textPaint.setTextSize(text_s_size);
				canvas.drawText(data2, columnX[0] + (bounds.right - bounds.left) + text_padding , rowBaseline[i], textPaint);
				textPaint.setTextSize(text_size);
			}

			textPaint.setTextAlign(Paint.Align.RIGHT);
			// Draw column 1
			canvas.drawText(cells[i][1], columnX[1], rowBaseline[i], textPaint);
			// Draw column 2
			canvas.drawText(cells[i][2], columnX[2], rowBaseline[i], textPaint);
			// Draw column 3
			canvas.drawText(cells[i][3], columnX[3], rowBaseline[i], textPaint);
		}
		super.onDraw(canvas);
	}

	public void setTextColor(int color) {
		textColor = color;
		// The paint is created on first draw with the current text color
		if (textPaint != null) {
			textPaint.setColor(color);
		}
		invalidate();
	}

	/**
	 * Has effect only while no positions exist, so it must be called before the first draw; the
	 * array is kept, not copied.
	 */
	public void setTextX(int[] textx) {
		if (columnX == null) {
			columnX = textx;
		}
	}

	public void setTradeItemViewEventListener(OnColumnsChangedListener listener) {
		eventListener = listener;
	}

	/**
	 * Value 1 swaps the red and green choices; it shows on the next redraw.
	 */
	public void setUpDownColor(int color) {
		upDownColor = color;
	}

	public interface OnColumnsChangedListener extends EventListener {
		void onColumnsChanged(int[] columnsX);
	}
}
