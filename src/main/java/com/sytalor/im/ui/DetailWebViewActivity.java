/*
 * Shows a web page in a DetailWebView with a title bar, a progress bar, an error view and a bottom
 * share sheet. The page comes from the url extra, unless an AttachmentItem extra is present; in
 * that case its link is loaded and its attachment URL becomes the share image kept in webView.url.
 * PageClient tracks the loading URL, the progress start and load failures. ChromeClient supplies
 * the title, progress, JavaScript dialogs and location prompts. The share buttons read the
 * pageTitle and currentUrl these clients keep current, and showShareMenu and dismissShareMenu open
 * and close the sheet.
 */
package com.sytalor.im.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sytalor.im.R;
import com.sytalor.im.connection.JsBridge;
import com.sytalor.im.connection.ShareHelper;
import com.sytalor.im.model.AttachmentItem;
import com.sytalor.im.model.ShareItem;
import com.sytalor.im.sdk.image3.DeviceUtil;
import com.sytalor.im.sdk.image3.TaskExecutor;
import com.sytalor.im.util.ActivityNavigator;
import com.sytalor.im.view.DetailWebView;

public class DetailWebViewActivity extends BaseActivity implements
		View.OnClickListener {

	DetailWebView webView;
	String url;
	ProgressBar progressBar;
	TextView titleView;
	ImageView shareIcon;
	View backLayout;
	View emptyView;
	private Dialog shareDialog;
	/**
	 * Last title from onReceivedTitle, or an empty string when a page reports none; null until the
	 * first title arrives.
	 */
	String pageTitle;
	/**
	 * True between showShareMenu and dismissShareMenu; decides whether the share icon opens or
	 * closes the sheet.
	 */
	private boolean sharing;
	/**
	 * URL of the page most recently started, set in onPageStarted, so shares follow navigation
	 * inside the view rather than the starting url.
	 */
	String currentUrl;
	/**
	 * Created each time showShareMenu runs, so the share buttons that use it are reachable only
	 * from an open sheet.
	 */
	private ShareHelper shareHelper;
	AttachmentItem attachment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_jump_page_web_view);
		url = getIntent().getStringExtra("url");
		attachment = (AttachmentItem) getIntent().getSerializableExtra(
				"AttachmentItem");
		initViews();
	}

	public void initViews() {
		progressBar = (ProgressBar) findViewById(R.id.progress);
		titleView = (TextView) findViewById(R.id.title);
		shareIcon = (ImageView) findViewById(R.id.icon_share);
		shareIcon.setVisibility(View.VISIBLE);
		shareIcon.setOnClickListener(this);

		backLayout = findViewById(R.id.back_layout);
		backLayout.setOnClickListener(this);
		findViewById(R.id.close).setOnClickListener(this);
		findViewById(R.id.icon_right).setOnClickListener(this);

		webView = (DetailWebView) findViewById(R.id.content_webView);
		emptyView = findViewById(R.id.empty_view);
		emptyView.setOnClickListener(this);

		// JavaScript is enabled and a bridge object is exposed to page scripts under the name YC
		// before the first page loads.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new PageClient());
		webView.setWebChromeClient(new ChromeClient());
		webView.addJavascriptInterface(new JsBridge(this, webView), "YC");
		webView.syncCookies();
		
		// An attachment overrides the url extra: its link is loaded and its attachment URL is kept
		// as the share image.
		if (attachment != null) {
			url = attachment.link;
			webView.url = attachment.attachmentUrl;
		}
		webView.loadUrl(url);
		// With no share image set by now, a fixed default image URL is used so the share calls
		// always get one.
		if(TextUtils.isEmpty(webView.url)) {
			webView.url = "http://static.example/logo-share.png";
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			onBackPressed();
			break;
		case R.id.close:
			finish();
			overridePendingTransition(R.anim.stay, R.anim.push_right_out);
			break;
		case R.id.icon_share:
			// The sharing flag turns the share icon into a toggle for the sheet.
			if (sharing) {
				dismissShareMenu();
			} else {
				showShareMenu();
			}
			break;
		case R.id.icon_right:
			webView.reload();
			break;
		case R.id.share_wechat_layout:
			shareHelper.shareToWeixin(pageTitle, pageTitle, currentUrl,
					webView.url);
			dismissShareMenu();
			break;
		case R.id.share_state_layout:
			// Nothing is published until a page has started, but the sheet is closed either way;
			// an empty title is replaced by a fixed default label.
			if (!TextUtils.isEmpty(currentUrl)) {
				String title = TextUtils.isEmpty(pageTitle) ? "分享网页"
						: pageTitle;
				ActivityNavigator.openPublishAllStateWithAttachment(this,
						new AttachmentItem(webView.url, title, currentUrl,
								4));
			}
			dismissShareMenu();
			break;
		case R.id.share_friend_layout:
			ShareItem shareItem = new ShareItem();
			shareItem.shareType = ShareItem.TYPE_TEXT;
			shareItem.shareContent = pageTitle + " " + currentUrl;
			ActivityNavigator.openCreateNewChatShare(this, shareItem);
			dismissShareMenu();
			break;
		case R.id.share_friend_circle_layout:
			shareHelper.shareToWeixinCircle(pageTitle, pageTitle, currentUrl,
					webView.url);
			dismissShareMenu();
			break;
		case R.id.share_QQ_zone_layout:
			shareHelper.shareToQZone(pageTitle, pageTitle, currentUrl,
					webView.url);
			dismissShareMenu();
			break;
		case R.id.share_QQ_friend_layout:
			shareHelper.shareToQQ(pageTitle, pageTitle, currentUrl, webView.url);
			dismissShareMenu();
			break;
		case R.id.popwindowCancel:
			dismissShareMenu();
			break;
		default:
			break;
		}
	}

	/**
	 * Any open sheet is closed first so two never stack; the new one is a full-width dialog pinned
	 * to the bottom that also closes on an outside touch.
	 */
	private void showShareMenu() {
		dismissShareMenu();
		View view = LayoutInflater.from(this).inflate(R.layout.share_menu,
				null);

		int width = DeviceUtil.getPhysicalWidth(this);
		shareDialog = new Dialog(this, R.style.popup_dialog);
		Window window = shareDialog.getWindow();
		WindowManager.LayoutParams param = window.getAttributes();
		param.width = LayoutParams.MATCH_PARENT;
		param.height = LayoutParams.WRAP_CONTENT;
		window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		window.setAttributes(param);
		shareDialog.setCanceledOnTouchOutside(true);
		shareDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		shareDialog.setContentView(view, new LayoutParams(width,
				LayoutParams.WRAP_CONTENT));
		shareDialog.setOnDismissListener(new DetailWebViewDismissListener(this));
		shareDialog.setCanceledOnTouchOutside(true);
		shareDialog.setOnCancelListener(new DetailWebViewCancelListener(this));
		if (view != null) {
			view.findViewById(R.id.share_state_layout).setOnClickListener(this);
			view.findViewById(R.id.share_friend_layout).setOnClickListener(
					this);
			view.findViewById(R.id.share_friend_circle_layout)
					.setOnClickListener(this);
			view.findViewById(R.id.share_wechat_layout).setOnClickListener(
					this);
			view.findViewById(R.id.share_QQ_zone_layout).setOnClickListener(
					this);
			view.findViewById(R.id.share_QQ_friend_layout).setOnClickListener(
					this);
			view.findViewById(R.id.popwindowCancel).setOnClickListener(this);
		}
		shareHelper = new ShareHelper(this);
		shareDialog.show();
		sharing = true;
	}

	private void dismissShareMenu() {
		// The reference is cleared only if the dialog was still showing; sharing is reset in every
		// case.
		if (shareDialog != null && shareDialog.isShowing()) {
			shareDialog.dismiss();
			shareDialog = null;
		}
		sharing = false;
	}

	@Override
	public void onBackPressed() {
		// Back first walks the WebView history and leaves the screen only when there is nothing
		// left to go back to.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
			overridePendingTransition(R.anim.stay, R.anim.push_right_out);
		}
	}

	class PageClient extends WebViewClient {

		/**
		 * Set by onReceivedError and cleared at each onPageStarted, so a failed load that still
		 * reaches onPageFinished keeps the error view visible.
		 */
		boolean loadFailed = false;

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// tel: links open the dialer and every other link loads in this same view; returning
			// true tells the WebView the navigation was handled here.
			if (url.startsWith("tel:")) {
				dialPhone(url);
			} else {
				view.loadUrl(url);
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			progressBar.setVisibility(View.GONE);
			backLayout.setVisibility(View.VISIBLE);
			if (!loadFailed) {
				emptyView.setVisibility(View.GONE);
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			currentUrl = url;
			backLayout.setVisibility(View.VISIBLE);
			// Progress restarts at 20 for each page so the bar moves at once; onProgressChanged
			// maps the rest onto 20 to 100.
			progressBar.setProgress(20);
			progressBar.setVisibility(View.VISIBLE);
			loadFailed = false;
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			progressBar.setVisibility(View.GONE);
			// A failed load hides the progress bar and shows the error view in place of the page.
			emptyView.setVisibility(View.VISIBLE);
			loadFailed = true;
		}

	}

	class ChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {

			// OK on the alert goes to JsAlertCancelListener with the JsResult. Returning true
			// tells the WebView this dialog handles the alert, and the dialog is not shown once
			// the activity is finishing.
			Dialog dialog = TaskExecutor.createDialogBuilder(
					DetailWebViewActivity.this).setTitle("提示信息")
					.setMessage(message)
					.setPositiveButton(android.R.string.ok, 
							new JsAlertCancelListener(this, result))
					.create();
			if (!isFinishing()) {
				dialog.show();
			}
			return true;
		};

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			// An empty title clears both the title bar and pageTitle, so a share never reuses an
			// earlier page's title.
			if (!TextUtils.isEmpty(title)) {
				titleView.setText(title);
				pageTitle = title;
			} else {
				titleView.setText("");
				pageTitle = "";
			}
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message,
				final JsResult result) {
			// OK and cancel go to separate listeners holding the JsResult; as with the alert, the
			// dialog is skipped while the activity is finishing.
			Dialog dialog = TaskExecutor.createDialogBuilder(
					DetailWebViewActivity.this).setTitle("确定对话框")
					.setMessage(message)
					.setPositiveButton("确定", new JsConfirmOkListener(this, result))
					.setNegativeButton("取消", new JsConfirmCancelListener(this, result))
					.create();
			if (!isFinishing()) {
				dialog.show();
			}
			return true;
		}


		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Maps WebView progress 0 to 100 onto 20 to 100 with integer math: 50 gives 20 + 4000
			// / 100 = 60, and 100 gives exactly 100.
			super.onProgressChanged(view, newProgress);
			// the bar starts at 20 when a page begins loading
			int progress = 20 + (80 * newProgress / 100);
			progressBar.setProgress(progress);
		}

		@Override
		public void onGeolocationPermissionsShowPrompt(final String origin,
				final GeolocationPermissions.Callback callback) {
			// While the screen is closing, location is refused at once with no dialog; the false
			// third argument means the choice is not remembered.
			if (isFinishing()) {
				callback.invoke(origin, false, false);
				return;
			}
			// The prompt cannot be cancelled, so the user must pick allow or refuse, and each
			// button answers the callback for this origin without retaining the choice.
			TaskExecutor.createDialogBuilder(DetailWebViewActivity.this)
					.setTitle("提示信息")
					.setMessage(origin + " 请求获取您的位置信息")
					.setCancelable(false)
					.setPositiveButton("允许", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							callback.invoke(origin, true, false);
						}
					})
					.setNegativeButton("拒绝", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							callback.invoke(origin, false, false);
						}
					})
					.show();
			super.onGeolocationPermissionsShowPrompt(origin, callback);
		}

		@Override
		public void onGeolocationPermissionsHidePrompt() {
			super.onGeolocationPermissionsHidePrompt();
		}
	}


	/**
	 * Opens the dialer prefilled with the tel: URI rather than placing the call; any exception
	 * from startActivity, such as no matching app, is printed and ignored.
	 */
	protected void dialPhone(String url) {
		try {
			Intent actionIntent = new Intent();
			Uri uri = Uri.parse(url);
			actionIntent.setAction(Intent.ACTION_DIAL);
			actionIntent.setData(uri);
			startActivity(actionIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
