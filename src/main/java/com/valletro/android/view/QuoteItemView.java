/*
 * Draws one row with a left-aligned and a right-aligned string, centred vertically on the height
 * of a capital letter. Text size, padding, x positions and the baseline are computed once, on the
 * first onDraw, and then reported to the event listener. setTextPositions can fill the x positions
 * before that. The text and colour setters repaint through invalidate.
 */
package com.valletro.android.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import java.util.EventListener;

public class QuoteItemView extends View {
	
	private Paint paint;
	/**
	 * Zero means not yet set; once non-zero, neither setTextPositions nor onDraw overwrites it.
	 */
	private int leftTextX;
	private int textY;
	private int rightTextX;
	private int rightTextY;
	private int padding;
	private String textLeft;
	private String textRight;
	private int textColorLeft;
	private int textColorRight;
	private int underlyingColor;
	private boolean underlying;
	
	private QuoteItemViewEventListener eventListener;
	
	public QuoteItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = null;
		leftTextX = 0;
		textY = 0;
		rightTextX = 0;
		rightTextY = 0;
		padding = 0;
		textLeft = "";
		textRight = "";
		textColorLeft = Color.BLACK;
		textColorRight = Color.BLACK;
		underlyingColor = Color.BLUE;
		underlying = false;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}
	

	/**
	 * Only fills a position still at zero, so the first non-zero value wins and later calls are
	 * ignored. The right value is where the right text ends, because that text is drawn
	 * right-aligned.
	 */
	public void setTextPositions(int left, int right) {
		if (leftTextX == 0) {
			leftTextX = left;
		}
		if (rightTextX == 0) {
			rightTextX = right;
		}
	}
	
	public QuoteItemViewEventListener getQuoteItemViewEventListener() {
		return eventListener;
	}

	public int getTextColorLeft() {
		return textColorLeft;
	}

	public int getTextColorRight() {
		return textColorRight;
	}

	public String getTextLeft() {
		return textLeft;
	}

	public String getTextRight() {
		return textRight;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (paint == null) {
			paint = new Paint();
			// Scales 13 by density over 160 in integer arithmetic: density 240 gives 3120 / 160 =
			// 19 px, and padding at that density is 480 / 160 = 3.
			paint.setTextSize(13 * canvas.getDensity() / 160);
			paint.setAntiAlias(true);
			Rect bounds = new Rect();
			paint.getTextBounds("A", 0, 1, bounds);
			padding = 2 * canvas.getDensity() / 160;
			// -(r.top + r.bottom) / 2 is distance of center to baseline
			if (leftTextX == 0) {
				leftTextX = 0 + padding;
			}
			if (rightTextX == 0) {
				rightTextX = (canvas.getClipBounds().right - padding);
			}
			// bounds.top is the negative height of "A" above its baseline. With bottom 40 and top
			// -14, the baseline is 40 - 26 / 2 = 27, so the letter spans 13 to 27 around the
			// centre 20.
			textY = (canvas.getClipBounds().bottom - (canvas.getClipBounds().bottom + bounds.top) / 2);
			rightTextY = textY;
			if (eventListener != null) {
				eventListener.onPositionsChanged(leftTextX, rightTextX);
			}
		}
		paint.setTextAlign(Align.LEFT);
		paint.setColor(textColorLeft);
		canvas.drawText(textLeft, leftTextX, textY, paint);
		paint.setTextAlign(Align.RIGHT);
		// Underlying only changes the colour of the right text; no line is drawn.
		if (underlying) {
			paint.setColor(underlyingColor);
		} else {
			paint.setColor(textColorRight);
		}
		canvas.drawText(textRight, rightTextX, rightTextY, paint);
		
		super.onDraw(canvas);
	}

	public void setQuoteItemViewEventListener(
			QuoteItemViewEventListener eventListener) {
		this.eventListener = eventListener;
	}

	public void setTextColorLeft(int textColorLeft) {
		this.textColorLeft = textColorLeft;
		invalidate();
	}

	public void setTextColorRight(int textColorRight) {
		this.textColorRight = textColorRight;
		invalidate();
	}

	public void setTextLeft(String textLeft) {
		// Null is stored as an empty string, so drawText in onDraw gets a string.
		this.textLeft = (textLeft == null) ? "" : textLeft;
		invalidate();
	}

	public void setTextRight(String textRight) {
		this.textRight = (textRight == null) ? "" : textRight;
		invalidate();
	}


	public void setUnderlying(boolean underlying) {
		this.underlying = underlying;
		invalidate();
	}
	
	public interface QuoteItemViewEventListener extends EventListener {
		
		void onPositionsChanged(int left, int right);
		
	}

}
