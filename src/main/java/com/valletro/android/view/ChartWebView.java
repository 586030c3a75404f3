/*
 * Forwards each size change of the web view to an optional listener, in density-independent units
 * rather than pixels.
 */
package com.valletro.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.WebView;

import java.util.EventListener;

public class ChartWebView extends WebView {

	private ChartWebViewEventListener eventListener;

	public ChartWebView(Context aContext, AttributeSet aAttributeSet) {
		super(aContext, aAttributeSet);
	}

	public interface ChartWebViewEventListener extends EventListener {
		public void onChartSizeChanged(int lateralSize, int verticalSize);
	}

	public ChartWebViewEventListener getChartWebViewEventListener() {
		return eventListener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int ow, int oh) {
		super.onSizeChanged(w, h, ow, oh);

		// With no listener nothing is computed; a listener set later hears only the next size
		// change.
		if (eventListener != null) {
			Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			DisplayMetrics outMetrics = new DisplayMetrics();
			display.getMetrics(outMetrics);
			// Divides pixels by display density and truncates: 1080 px at density 3.0 gives 360,
			// and 1081 px still gives 360.
			eventListener.onChartSizeChanged((int) (w / outMetrics.density), (int) (h / outMetrics.density));
		}
	}

	public void setChartWebViewEventListener(ChartWebViewEventListener aEventListener) {
		eventListener = aEventListener;
	}
}
