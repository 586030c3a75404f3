/*
 * Displays one financial article in a WebView, chosen from a list of headlines passed in the
 * launch intent. The user can switch articles through a spinner, change the text scale and have
 * the bars hide. Three seconds after creation, startScrollRunnable sets autoScrollActive and posts
 * scrollRunnable, which shrinks the main menu bar and title bar 10 pixels per pass until the title
 * bar is zero. A tap on the WebView flips the flag and reposts scrollRunnable, which then grows
 * the bars back to their first measured heights. onDestroy removes both pending runnables.
 */
package com.valletro.dzh;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.valletro.android.CommonUtils;
import com.valletro.android.PreferenceStore;
import com.valletro.android.UrlBuilder;
import com.valletro.android.model.Suggestion;
import com.valletro.tanrich.R;

import java.util.List;

public class FinancialArticleContentActivity extends BaseActivity implements View.OnTouchListener, AdapterView.OnItemSelectedListener
{
	private Spinner headlineSpinner;
	private TextView headlineText;
	private RelativeLayout headlineLayout;
	private WebView webView;
	private ArrayAdapter spinnerAdapter;

	private List<Suggestion> headlines;
	/**
	 * Index into headlines of the article on screen, kept in step with the spinner selection.
	 */
	private int position;
	private int typeId;
	/**
	 * True while the bars are being collapsed, false while they are being restored.
	 */
	private boolean autoScrollActive;
	/**
	 * Set when a drag passes 10 pixels, so the next ACTION_UP is not treated as a tap.
	 */
	private boolean touchMoved;
	private int touchStartY;
	private View titleBar;
	private View mainMenuBar;
	/**
	 * MIN_VALUE means not yet measured. The first pass of scrollRunnable records the full heights,
	 * which are the targets when restoring.
	 */
	private int titleBarHeight = Integer.MIN_VALUE;
	private int mainMenuBarHeight = Integer.MIN_VALUE;

	private Handler delayHandler = new Handler();
	private Runnable startScrollRunnable = new Runnable() {
		@Override
		public void run()
		{
			// Skips restarting if a tap already turned collapsing on. Removing before posting
			// keeps only one scrollRunnable pending.
			if (!autoScrollActive)
			{
				autoScrollActive = true;
				scrollHandler.removeCallbacks(scrollRunnable);
				scrollHandler.post(scrollRunnable);
			}
		}
	};
	private Handler scrollHandler = new Handler();
	private Runnable scrollRunnable = new Runnable() {
		@Override
		public void run()
		{
			if (autoScrollActive)
			{
				// Full heights are captured on the first run, before any shrinking changes them.
				if (mainMenuBarHeight == Integer.MIN_VALUE) mainMenuBarHeight = mainMenuBar.getHeight();
				if (titleBarHeight == Integer.MIN_VALUE) titleBarHeight = titleBar.getHeight();

				// Check whether main menu bar need to scroll
				if (mainMenuBar.getVisibility() != View.GONE)
				{
					int mainMenubarTargetHeight = mainMenuBar.getHeight();
					// Example: a 45-pixel menu bar goes 45, 35, 25, 15, 5, then 0, because 5 minus
					// 10 is clamped to 0.
					if (mainMenubarTargetHeight > 0) mainMenubarTargetHeight -= 10;
					mainMenubarTargetHeight = mainMenubarTargetHeight < 0 ? 0 : mainMenubarTargetHeight;
					ViewGroup.LayoutParams layoutParams = mainMenuBar.getLayoutParams();
					layoutParams.height = mainMenubarTargetHeight;
					mainMenuBar.setLayoutParams(layoutParams);
				}

				// Then check which one needs to move
				int titlebarTargetHeight = titleBar.getHeight();
				if (titlebarTargetHeight > 0) titlebarTargetHeight -= 10;
				// The offset ensure the title bar will be gone
				titlebarTargetHeight = titlebarTargetHeight < 0 ? 0 : titlebarTargetHeight;
				ViewGroup.LayoutParams layoutParams = titleBar.getLayoutParams();
				layoutParams.height = titlebarTargetHeight;
				titleBar.setLayoutParams(layoutParams);
				// Collapsing ends once the title bar is zero; the menu bar is stepped in the same
				// passes and stops wherever it is then.
				if (titlebarTargetHeight == 0) return;
			}
			else
			{
				if (mainMenuBar.getVisibility() != View.GONE)
				{
					int mainMenubarTargetHeight = mainMenuBar.getHeight();
					// Restoring grows by 10 and clamps at the recorded height. For 45 that gives
					// 0, 10, 20, 30, 40, then 45 instead of 50.
					if (mainMenubarTargetHeight < mainMenuBarHeight) mainMenubarTargetHeight += 10;
					mainMenubarTargetHeight = mainMenubarTargetHeight > mainMenuBarHeight ? mainMenuBarHeight
							: mainMenubarTargetHeight;
					ViewGroup.LayoutParams layoutParams = mainMenuBar.getLayoutParams();
					layoutParams.height = mainMenubarTargetHeight;
					mainMenuBar.setLayoutParams(layoutParams);
				}

				// Then check which one needs to move
				int titlebarTargetHeight = titleBar.getHeight();
				if (titlebarTargetHeight < titleBarHeight) titlebarTargetHeight += 10;
				titlebarTargetHeight = titlebarTargetHeight > titleBarHeight ? titleBarHeight : titlebarTargetHeight;
				ViewGroup.LayoutParams layoutParams = titleBar.getLayoutParams();
				layoutParams.height = titlebarTargetHeight;
				titleBar.setLayoutParams(layoutParams);
				// Restoring ends when the title bar is back to its recorded height.
				if (titlebarTargetHeight == titleBarHeight) return;
			}

			// Each 10-pixel step is a separate message, so a layout pass happens between steps and
			// the bars animate.
			scrollHandler.post(scrollRunnable);
		}
	}; 

	private void loadSelectedUrl()
	{
		// The URL comes from the current language and the selected headline's code.
		String newsId = headlines.get(position).getCode();
		String url = UrlBuilder.buildFaUrl(settings.getLanguage(), newsId);
		webView.loadUrl(url);
	}
	

	public void buildShareBundle()
	{

		// The link is the same article URL that loadSelectedUrl loads for this position.
		final String link = UrlBuilder.buildFaUrl(
				settings.getLanguage(), headlines.get(position).getCode());
		final String name = headlines.get(position).getDisplayName();
		final String description = headlines.get(position).getShortName();

		Bundle postParams = new Bundle();
		postParams.putString("link", link);
		postParams.putString("name", name);
		postParams.putString("description", description);

	}

	@Override
	public void onDataReceived(String id, List<?> list)
	{
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onClick(View view)
	{
		// The base class handles every click first; the cases below add this screen's own
		// handling.
		super.onClick(view);

		switch (view.getId())
		{
		case R.id.layout_headline:
		{
			headlineSpinner.performClick();
		}
		break;
		case R.id.button_share:
		{
			PreferenceStore.loadAccessToken(this);
			PreferenceStore.loadAccessExpires(this);

			buildShareBundle();
			
		} 
		break;
		case R.id.button_text_s:
			webView.zoomOut();
			// The resulting scale is stored as a truncated percentage, so 1.25 becomes 125. It is
			// saved and set as the initial scale for later loads.
			settings.setWebViewScale((int)(webView.getScale() * 100));
			PreferenceStore.saveFinancialArticleScale(this, settings);
			webView.setInitialScale(settings.getWebViewScale());
			break;
		case R.id.button_text_l:
			webView.zoomIn();
			settings.setWebViewScale((int)(webView.getScale() * 100));
			PreferenceStore.saveFinancialArticleScale(this, settings);
			webView.setInitialScale(settings.getWebViewScale());
			break;
		default:
			break;
		}
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		boolean logined = ((MWinner) getApplication()).getUsername() != null;
		if (logined)
		{
			setContentView(R.layout.financial_article_content);

			super.initViews();
			
			((MWinner)getApplication()).isDebug();
			super.initViews();

			// Collapsing starts off, so startScrollRunnable's guard lets the delayed start turn it
			// on.
			autoScrollActive = false;

			Bundle intent = getIntent().getBundleExtra("bundle");
			if (intent != null)
			{
				String logHook = "";
				// Type 3 and type 4 set their own prompt and title. Any other type keeps the
				// default title and logs as "fa1", like type 4.
				typeId = intent.getInt("type_id");
				position = intent.getInt("position");
				headlines = (List<Suggestion>) intent.getSerializable("headline_list");

				headlineSpinner = (Spinner) findViewById(R.id.spinner);
				spinnerAdapter = new ArrayAdapter<Suggestion>(this,
						android.R.layout.simple_spinner_item, headlines);
				spinnerAdapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				headlineSpinner.setAdapter(spinnerAdapter);
				headlineSpinner.setSelection(position);
				// The listener is attached after setSelection. The article URL is loaded only from
				// onItemSelected, which a Spinner normally fires once after its first layout.
				headlineSpinner.setOnItemSelectedListener(this);

				switch (typeId)
				{
				case 3:
				{
					headlineSpinner
							.setPromptId(R.string.page_title_financial_article_special);
					super.setPageTitle(getString(R.string.page_title_financial_article_special));
					logHook = "fa2";
				}
				break;
				case 4:
				{
					headlineSpinner
							.setPromptId(R.string.page_title_financial_article_people);
					super.setPageTitle(getString(R.string.page_title_financial_article_people));
					logHook = "fa1";
				}
				break;
				default:
				{
					logHook = "fa1";
				}
				break;
				}

				headlineText = (TextView) findViewById(R.id.text_view_headline);
				headlineText
						.setText(headlines.get(position).getDisplayName());

				headlineLayout = (RelativeLayout) findViewById(R.id.layout_headline);
				headlineLayout.setOnClickListener(this);

				webView = (WebView) findViewById(R.id.web_view);
				// -1 means no saved scale, which leaves the WebView default.
				if (settings.getWebViewScale() != -1)
				{
					webView.setInitialScale(settings.getWebViewScale());
				}
				webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
				// onTouch returns false, so the WebView still scrolls normally while taps are
				// watched.
				webView.setOnTouchListener(this);
				titleBar = findViewById(R.id.layout_title_bar_container);
				mainMenuBar = findViewById(R.id.layout_main_menu_bar_container);

				// Log page view
				String hook = CommonUtils.buildLayoutKey(getApplication(), settings.getLanguage(), true, false, false) + logHook;
				CommonUtils.clearHook(this, hook);
				super.setPageName(hook);

				// Collapsing starts 3000 ms after creation unless a tap cancels this first.
				delayHandler.postDelayed(startScrollRunnable, 3000);
			}
			else
			{
				finish();
			}
		}
		else
		{
			CommonUtils.openSwitchMenu(this, 101, false);
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Both pending runnables are removed so they do not resize bars after the activity is
		// destroyed.
		delayHandler.removeCallbacks(startScrollRunnable);
		scrollHandler.removeCallbacks(scrollRunnable);
	}

	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view,
			int newPosition, long id)
	{
		// Title text, position and page are updated together so sharing and loading use the new
		// article.
		headlineText.setText(headlines.get(newPosition).getDisplayName());
		position = newPosition;
		loadSelectedUrl();

		CommonUtils.clearHook(this, super.getPageHook());
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapterView)
	{
	}
	
	@Override
	public boolean onTouch(View view, MotionEvent event)
	{
		if (event.getAction() == MotionEvent.ACTION_UP)
		{
			if (!touchMoved)
			{
				switch (view.getId())
				{
				case R.id.web_view:
				{
					// A tap flips direction and restarts the steps. Removing the delayed start
					// keeps it from overriding the user's choice.
					autoScrollActive = !autoScrollActive;
					delayHandler.removeCallbacks(startScrollRunnable);
					scrollHandler.removeCallbacks(scrollRunnable);
					scrollHandler.post(scrollRunnable);
				}
				break;
				}
			}

			// Reset after every ACTION_UP, so each gesture is judged on its own.
			touchMoved = false;
		}
		else if (event.getAction() == MotionEvent.ACTION_DOWN)
		{
			touchStartY = (int)event.getY();
		}
		else if (event.getAction() == MotionEvent.ACTION_MOVE)
		{
			// Moves are tracked only while collapsing is active; when it is off, an ACTION_UP
			// after any drag still counts as a tap.
			if (autoScrollActive && Math.abs(touchStartY - event.getY()) > 10.0F)
			{
				touchMoved = true;
			}
		}

		// Returns false so the WebView still receives every event.
		return false;
	}
	
}
