/*
 * Shows a page in a WebView with a title bar, refresh icon, progress bar and error view, set up
 * from intent extras. initViews wires the views, enables JavaScript and loads the url.
 * WebViewClientImpl routes navigation: app-scheme commands open other screens, tel links go to the
 * dialer and everything else loads in the same view, and it tracks load errors for the error view.
 * WebChromeClientImpl turns script alerts and confirms into native dialogs and feeds title and
 * progress. Back presses close the comment panel first, then walk web history, then leave.
 */
package com.sytalor.im.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.socialize.controller.UMSocialService;
import com.sytalor.im.R;
import com.sytalor.im.util.ActivityNavigator;
import com.sytalor.im.util.ActivityStackHelper;

public class WebViewActivity extends BaseActivity implements View.OnClickListener {

	private String title;
	private String url;
	private String backTitle;
	private UMSocialService shareService;// 友盟分享对象
	private TextView titleView;
	private boolean showTitle;
	private boolean howMode;
	private String itemId;
	private ImageView refreshIcon;
	private ImageView rightIcon;
	private View emptyView;
	private Button rightButton;
	private WebView webView;
	private ProgressBar progressBar;

	private View commentPanel;
	private ImageView commentCancelView;
	private ImageView commentOkView;
	private EditText commentEditText;

	/**
	 * hideCommentPanel and onBackPressed act on the panel only while this is set.
	 */
	private boolean commentShowing;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview_activity);

		itemId = getIntent().getStringExtra("itemId");
		title = getIntent().getStringExtra("title");
		url = getIntent().getStringExtra("url");
		backTitle = getIntent().getStringExtra("backTitle");
		showTitle = getIntent().getBooleanExtra("showTitle", false);
		howMode = getIntent().getBooleanExtra("isHow", false);
		
		if(howMode){
			ActivityStackHelper.getInstance().addActivity(this);
		}
		
		initViews();
		
	}

	@SuppressLint("SetJavaScriptEnabled")
	public void initViews() {
		titleView = (TextView) findViewById(R.id.title);
		TextView backView = (TextView) findViewById(R.id.subtitle);
		backView.setText(R.string.back);
		if (showTitle) {
			titleView.setText(title);
			titleView.setVisibility(View.VISIBLE);
		} else {
			titleView.setVisibility(View.GONE);
		}
		findViewById(R.id.back_layout).setOnClickListener(this);
		
		findViewById(R.id.subtitle).setVisibility(View.GONE);

		emptyView = findViewById(R.id.empty_view);
		emptyView.setOnClickListener(this);

		refreshIcon = (ImageView) findViewById(R.id.icon_right);
		refreshIcon.setImageResource(R.drawable.icon_refresh);
		refreshIcon.setVisibility(View.VISIBLE);
		refreshIcon.setOnClickListener(this);

		rightButton = (Button) findViewById(R.id.btn_right);
		rightButton.setVisibility(View.GONE);
		View articlePanel = findViewById(R.id.article_panel);
		articlePanel.setVisibility(View.GONE);

		progressBar = (ProgressBar) findViewById(R.id.pbTitle);

		commentPanel = findViewById(R.id.comment_panel);
		commentCancelView = (ImageView) findViewById(R.id.comment_cancel_imageView);
		commentOkView = (ImageView) findViewById(R.id.comment_ok_imageView);
		commentEditText = (EditText) findViewById(R.id.comment_conent_editText);
		commentCancelView.setOnClickListener(this);
		commentOkView.setOnClickListener(this);
		commentShowing = false;

		webView = (WebView) findViewById(R.id.content_webView);
		webView.setWebViewClient(new WebViewClientImpl());
		webView.setWebChromeClient(new WebChromeClientImpl());
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		if (!url.startsWith("http:") && !url.startsWith("https:") && !url.startsWith("file:")) {
			url = "http://" + url;
		}
		webView.loadUrl(url);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The panel is hidden first, so the following onBackPressed goes on to web history or
		// closing.
		case R.id.back_layout:
			hideCommentPanel();
			this.onBackPressed();
			break;
		case R.id.icon_right:
			// Refresh reloads the starting url, not the current page; the error view instead
			// reloads whatever page is current.
			webView.loadUrl(url);
			break;
		case R.id.empty_view:
			webView.reload();
			break;
		case R.id.btn_right:
			hideCommentPanel();
			// super.onBackPressed bypasses this class's override, so this button closes the screen
			// without walking web history.
			super.onBackPressed();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			break;
		case R.id.comment_cancel_imageView:
			hideCommentPanel();
			break;
		}
	}

	/**
	 * Hides the keyboard, clears and unfocuses the input and hides the panel; a call while the
	 * panel is not shown does nothing.
	 */
	public void hideCommentPanel() {
		if (commentShowing) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(commentEditText.getWindowToken(), 0); // 强制隐藏键盘
			commentEditText.setText("");
			commentEditText.clearFocus();
			commentPanel.setVisibility(View.GONE);
			commentShowing = false;
		}
	}

	/**
	 * Back order: hide an open comment panel, else go back in web history, else close with the
	 * slide animation.
	 */
	@Override
	public void onBackPressed() {
		if (commentShowing) {
			hideCommentPanel();
		} else if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	}

	class WebViewClientImpl extends WebViewClient {
		/**
		 * Set by onReceivedError and reset at each page start, so onPageFinished leaves the error
		 * view up only for a page that failed.
		 */
		boolean hasError = false;

		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, String urlNewString) {
			if (urlNewString.toLowerCase().startsWith("sytalor://")) {
				String subString = urlNewString.substring(10);
				if (subString.toLowerCase().startsWith("tel?phone=")) {
					// Strips the ten-character "tel?phone=" as well, so a tel?phone=123 command
					// dials tel:123.
					String phone = subString.substring(10);
					callPhone("tel:" + phone);
				} else if (subString.toLowerCase().startsWith("createclass")) {
					ActivityNavigator.openCreateClass(WebViewActivity.this);
				} else if (subString.toLowerCase().startsWith("searchclass")) {
					ActivityNavigator.openCreateClass(WebViewActivity.this);
				} else if (subString.toLowerCase().startsWith("searchbyid")) {
					ActivityNavigator.openClassCreateSearchByClassid(WebViewActivity.this);
				} else if (subString.toLowerCase().startsWith("login")) {
					ActivityNavigator.openLogin(WebViewActivity.this);
				}
			} else if (urlNewString.startsWith("tel:")) {
				callPhone(urlNewString);
			} else {
				view.loadUrl(urlNewString);
			}
			// Returning true in every case means the WebView never navigates on its own; ordinary
			// links load only through the loadUrl above.
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			progressBar.setVisibility(View.GONE);
			if (!hasError) {
				emptyView.setVisibility(View.GONE);
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			progressBar.setProgress(20);
			progressBar.setVisibility(View.VISIBLE);

			hasError = false;

			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			emptyView.setVisibility(View.VISIBLE);
			hasError = true;
		}
	}

	class WebChromeClientImpl extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
			// Returning true means the WebView shows no dialog of its own; the page waits until
			// the listener resolves result.
			new AlertDialog.Builder(WebViewActivity.this).setTitle("提示信息").setMessage(message).setPositiveButton(android.R.string.ok, new JsCancelListener(this, result)).create().show();
			return true;
		}

		@Override
		public void onReceivedTitle(WebView view, String pageTitle) {
			setTitle(pageTitle);
			// The page title fills the title bar only when no title extra was given and the bar is
			// shown; the activity title is always set.
			if (TextUtils.isEmpty(title) && showTitle) {
				titleView.setText(pageTitle);
			}
			super.onReceivedTitle(view, pageTitle);
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
			new AlertDialog.Builder(WebViewActivity.this).setTitle("确定对话框").setMessage(message).setPositiveButton("确定", new ConfirmJsDialogListener(this, result)).setNegativeButton("取消", new CancelJsDialogListener(this, result)).create().show();
			return true;
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// Maps page progress onto 20–100, after the 20 set at page start: 0 gives 20, 50 gives
			// 60, 100 gives 100.
			int progress = 20 + newProgress * 80 / 100;
			progressBar.setProgress(progress);
		}

	}

	protected void callPhone(String phonePath) {
		try {
			Intent intent = new Intent();
			Uri phoneNumer = Uri.parse(phonePath);
			// ACTION_DIAL opens the dialer with the number filled in without placing the call; a
			// failure to start it is only printed.
			intent.setAction(Intent.ACTION_DIAL);
			intent.setData(phoneNumer);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
