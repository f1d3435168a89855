/*
 * Shows a start page, chosen by App.isTeacher, in a DetailWebView with a progress bar, a title
 * view and an empty view for load errors. onCreate picks the URL. onActivityCreated binds the
 * views, enables JavaScript, installs the two nested clients and a JsBridge, then loads. The web
 * view client sends every in-page navigation to a separate detail screen and tracks errors to
 * toggle the empty view. The chrome client turns JS alerts, confirms and geolocation prompts into
 * native dialogs and maps page progress onto the bar.
 */
package com.sytalor.im.classes;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sytalor.im.R;
import com.sytalor.im.base.App;
import com.sytalor.im.connection.JsBridge;
import com.sytalor.im.sdk.image3.TaskExecutor;
import com.sytalor.im.util.ActivityNavigator;
import com.sytalor.im.view.DetailWebView;

public class DiscoveryFragment extends BaseFragment implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Teacher and parent accounts get different start pages; url is read again by reloadPage.
		if(App.isTeacher == true) {
			url = "https://content.example/explore/teacher/free/index.html";
		} else {
			url = "https://content.example/explore/parent/free/index.html";
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.discovery, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		View rootView = getView();
		// getView is null when no view was created, in which case nothing is set up.
		if (rootView == null) {
			return;
		}

		progressBar = (ProgressBar) rootView.findViewById(R.id.progress);
		titleView = (TextView) rootView.findViewById(R.id.title);
		rootView.findViewById(R.id.icon_right).setOnClickListener(this);

		webView = (DetailWebView) rootView.findViewById(R.id.content_webView);
		emptyView = rootView.findViewById(R.id.empty_view);
		emptyView.setOnClickListener(this);

		// JavaScript must be on for page scripts to reach the bridge added below.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new DiscoveryWebViewClient());
		webView.setWebChromeClient(new DiscoveryChromeClient());

		// Page scripts reach the bridge as the global object YC.
		webView.addJavascriptInterface(new JsBridge(getActivity(), webView), "YC");
		// Runs before the first loadUrl, so its effect applies to the initial request.
		webView.syncCookies();

		webView.loadUrl(url);
	}

	/**
	 * Returns to the start page and clears history, so back navigation cannot reach pages visited
	 * before.
	 */
	public void reloadPage() {
		webView.stopLoading();
		webView.loadUrl(url);
		webView.clearHistory();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// clearCache(true) also removes the web view's disk cache.
		webView.stopLoading();
		webView.clearCache(true);
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.icon_right:
				// The icon reloads the current page, while the empty view restarts from the start
				// URL.
				webView.reload();
				break;
			case R.id.empty_view:
				reloadPage();
				break;
			default:
				break;
		}
	}

	/**
	 * phoneNumber is parsed as a full URI, so it must carry its own scheme; ACTION_DIAL only opens
	 * the dialer, and any failure is just printed.
	 */
	protected void callPhone(String phoneNumber){
		try {
			Intent phoneIntent = new Intent();
			Uri uri = Uri.parse(phoneNumber);
			phoneIntent.setAction(Intent.ACTION_DIAL);
			phoneIntent.setData(uri);
			startActivity(phoneIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	DetailWebView webView;
	ProgressBar progressBar;
	View emptyView;
	TextView titleView;
	String url;

	class DiscoveryWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true keeps this web view on its page; every link opens in a separate
			// detail screen instead.
			ActivityNavigator.openDetailWebView(getActivity(), url);
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			progressBar.setVisibility(View.GONE);
			// A page that failed still finishes loading, so the empty view stays visible when an
			// error was seen.
			if(!hasError) {
				emptyView.setVisibility(View.GONE);
			}
		}

		/**
		 * Reset on every page start and set by onReceivedError, so it covers only the current
		 * load.
		 */
		boolean hasError = false;
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Starts the bar at 20 so it shows movement before the first progress callback.
			progressBar.setProgress(20);
			progressBar.setVisibility(View.VISIBLE);
			hasError = false;
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description,
				String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			progressBar.setVisibility(View.GONE);
			emptyView.setVisibility(View.VISIBLE);
			hasError = true;
		}
	}

	class DiscoveryChromeClient extends WebChromeClient {

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult jsResult) {
			// Returning true means the app owns the dialog; its OK button cancels the JsResult,
			// which releases the waiting alert() call.
			TaskExecutor.createDialogBuilder(getActivity())
			.setTitle("提示信息").setMessage(message)
			.setPositiveButton(android.R.string.ok, new JsAlertClickListener(this, jsResult)).create().show();
			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, final JsResult jsResult) {
			// OK confirms and Cancel cancels, so the page's confirm() returns true or false.
			TaskExecutor.createDialogBuilder(getActivity())
			.setTitle("确定对话框").setMessage(message).setPositiveButton("确定", new JsConfirmClickListener(this, jsResult))
			.setNegativeButton("取消", new JsCancelClickListener(this, jsResult)).create().show();
			return true;
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			getActivity().setTitle(title);
			// An empty title falls back to the tab's own string.
			if(!TextUtils.isEmpty(title)) {
				titleView.setText(title);
			} else {
				titleView.setText(R.string.tab_find);
			}
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// Maps page progress 0–100 onto 20–100, for example 50 * 80 / 100 + 20 = 60, and 100
			// gives 100.
			progressBar.setProgress(newProgress*80/100+20);
		}
		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin, final GeolocationPermissions.Callback callback) {
			TaskExecutor.createDialogBuilder(getActivity())
			.setTitle("提示信息").setMessage(origin + " 请求获取您的位置信息")
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The third argument false means the grant is not remembered, so the prompt
					// returns on later requests.
					callback.invoke(origin, true, false);
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					callback.invoke(origin, false, false);
				}
			}).create().show();
			super.onGeolocationPermissionsShowPrompt(origin, callback);
		}
	}
}
