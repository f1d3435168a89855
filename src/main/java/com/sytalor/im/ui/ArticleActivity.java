package com.sytalor.im.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.listener.UMWXHandler;
import com.sytalor.im.R;
import com.sytalor.im.model.AttachmentItem;
import com.sytalor.im.model.NewsItemBean;
import com.sytalor.im.model.ShareItem;
import com.sytalor.im.sdk.api.ApiErrorCode;
import com.sytalor.im.sdk.image3.NetworkUtil;
import com.sytalor.im.sdk.image3.TaskExecutor;
import com.sytalor.im.task.CommentPostTask;
import com.sytalor.im.task.DiggTask;
import com.sytalor.im.util.ActivityNavigator;
import com.sytalor.im.util.HttpRequestHelper;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Shows a news article ("newsItem") in a web view, with a bar to comment on it, open all its
 * comments, like it and share it. "backTitle" labels the back button.
 */
public class ArticleActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Item type of a news article in the comment, like and info requests.
	 */
	static final String ITEM_TYPE = "2";

	NewsItemBean newsItem;
	String itemId;
	/**
	 * "1" when the user likes the article, else "0"; set by ArticleDiggTask and ArticleDiggListener.
	 */
	String isDigg = "0";
	ImageView likeImageView;
	ImageView shareImageView;
	boolean sharePanelShowing;

	private WebView webView;
	private ProgressBar progressBar;
	private TextView titleView;
	private TextView allcomText;
	private PopupWindow sharePopup;
	private UMSocialService shareController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.article);
		newsItem = (NewsItemBean) getIntent().getSerializableExtra("newsItem");
		// Only items with a link are opened, so one without is closed at once.
		if (newsItem == null || TextUtils.isEmpty(newsItem.getLinkUrl())) {
			finish();
			return;
		}
		itemId = newsItem.getItemId();
		initViews();
		initShare();
		webView.loadUrl(newsItem.getLinkUrl());
		if (!TextUtils.isEmpty(itemId)) {
			new ArticleDiggTask(ITEM_TYPE, itemId).execute(0);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initViews() {
		findViewById(R.id.back_layout).setOnClickListener(this);
		String backTitle = getIntent().getStringExtra("backTitle");
		if (!TextUtils.isEmpty(backTitle)) {
			((TextView) findViewById(R.id.subtitle)).setText(backTitle);
		}
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText(newsItem.getTitle());
		progressBar = (ProgressBar) findViewById(R.id.progress);

		webView = (WebView) findViewById(R.id.content_webView);
		webView.getSettings().setJavaScriptEnabled(true);
		// Links open in this web view.
		webView.setWebViewClient(new WebViewClient());
		webView.setWebChromeClient(new ArticleChromeClient());

		// Comments and likes are filed under the item id; without one the bar stays hidden.
		findViewById(R.id.article_panel).setVisibility(TextUtils.isEmpty(itemId) ? View.GONE : View.VISIBLE);
		findViewById(R.id.comment_layout).setOnClickListener(this);
		allcomText = (TextView) findViewById(R.id.allcom_text);
		allcomText.setOnClickListener(this);
		likeImageView = (ImageView) findViewById(R.id.like_imageView);
		likeImageView.setOnClickListener(this);
		shareImageView = (ImageView) findViewById(R.id.share_imageView);
		shareImageView.setOnClickListener(this);
	}

	/**
	 * Creates the share service and registers the WeChat, moments, QQ and QZone handlers.
	 */
	private void initShare() {
		shareController = UMServiceFactory.getUMSocialService("com.sytalor.im");
		new UMWXHandler(this, "YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET").addToSocialSDK();
		UMWXHandler circleHandler = new UMWXHandler(this, "YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
		circleHandler.setToCircle(true);
		circleHandler.addToSocialSDK();
		new UMQQSsoHandler(this, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY").addToSocialSDK();
		new QZoneSsoHandler(this, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY").addToSocialSDK();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			onBackPressed();
			break;
		case R.id.comment_layout:
			showCommentDialog();
			break;
		case R.id.allcom_text:
			ActivityNavigator.openAllcom(this, ITEM_TYPE, itemId, "正文");
			break;
		case R.id.like_imageView:
			// The task runs the opposite of the current state: a like, or the cancel of one.
			new DiggTask(this, ITEM_TYPE, itemId, null, new ArticleDiggListener(this), !"1".equals(isDigg))
					.execute(new Integer[0]);
			break;
		case R.id.share_imageView:
			if (sharePanelShowing) {
				sharePopup.dismiss();
			} else {
				showSharePanel();
			}
			break;
		case R.id.share_wechat_layout:
			share(SHARE_MEDIA.WEIXIN);
			break;
		case R.id.share_friend_circle_layout:
			share(SHARE_MEDIA.WEIXIN_CIRCLE);
			break;
		case R.id.share_QQ_friend_layout:
			share(SHARE_MEDIA.QQ);
			break;
		case R.id.share_QQ_zone_layout:
			share(SHARE_MEDIA.QZONE);
			break;
		case R.id.share_friend_layout:
			ShareItem shareItem = new ShareItem();
			shareItem.shareType = ShareItem.TYPE_TEXT;
			shareItem.shareContent = newsItem.getTitle() + " " + newsItem.getLinkUrl();
			ActivityNavigator.openCreateNewChatShare(this, shareItem);
			sharePopup.dismiss();
			break;
		case R.id.share_state_layout:
			ActivityNavigator.openPublishAllStateWithAttachment(this,
					new AttachmentItem(newsItem.getCoverUrl(), newsItem.getTitle(), newsItem.getLinkUrl(), 4));
			sharePopup.dismiss();
			break;
		case R.id.popwindowCancel:
			sharePopup.dismiss();
			break;
		}
	}

	/**
	 * The share menu pops up from the bottom; ArticleSharePopupDismissListener resets the state
	 * however it closes.
	 */
	private void showSharePanel() {
		View view = LayoutInflater.from(this).inflate(R.layout.share_menu, null);
		view.findViewById(R.id.share_state_layout).setOnClickListener(this);
		view.findViewById(R.id.share_friend_layout).setOnClickListener(this);
		view.findViewById(R.id.share_friend_circle_layout).setOnClickListener(this);
		view.findViewById(R.id.share_wechat_layout).setOnClickListener(this);
		view.findViewById(R.id.share_QQ_zone_layout).setOnClickListener(this);
		view.findViewById(R.id.share_QQ_friend_layout).setOnClickListener(this);
		view.findViewById(R.id.popwindowCancel).setOnClickListener(this);
		sharePopup = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background lets a tap outside the panel close it.
		sharePopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		sharePopup.setOutsideTouchable(true);
		sharePopup.setOnDismissListener(new ArticleSharePopupDismissListener(this));
		sharePopup.showAtLocation(webView, Gravity.BOTTOM, 0, 0);
		sharePanelShowing = true;
	}

	/**
	 * Shares the title and link; ArticleShareListener reports the outcome.
	 */
	private void share(SHARE_MEDIA media) {
		sharePopup.dismiss();
		shareController.setShareContent(newsItem.getTitle() + " " + newsItem.getLinkUrl());
		shareController.postShare(this, media, new ArticleShareListener(this));
	}

	private void showCommentDialog() {
		Dialog dialog = new Dialog(this, R.style.no_frame_dialog);
		View view = LayoutInflater.from(this).inflate(R.layout.comment_input_dialog, null);
		EditText editText = (EditText) view.findViewById(R.id.comment_editText);
		view.findViewById(R.id.comment_cancel).setOnClickListener(new ArticleDialogCancelListener(this, dialog));
		view.findViewById(R.id.comment_submit).setOnClickListener(
				new ArticleCommentSubmitListener(this, dialog, editText));
		dialog.setContentView(view);
		dialog.setOnShowListener(new ArticleCommentDialogShowListener(this, editText));
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.show();
	}

	/**
	 * Empty text is refused; otherwise it is posted under a progress dialog, and
	 * ArticleActionListener refreshes the article's state.
	 */
	void postComment(String content) {
		NetworkUtil.hideKeyboard(this);
		if (TextUtils.isEmpty(content)) {
			ActivityNavigator.showToast(getResources().getString(R.string.comment_post_inputIsNull));
			return;
		}
		Dialog dialog = showProgressDialog(null, null);
		dialog.setCancelable(false);
		new CommentPostTask(this, ITEM_TYPE, itemId, content, dialog, new ArticleActionListener(this))
				.execute(new Integer[0]);
	}

	/**
	 * Back steps through the web view's history before it leaves the screen.
	 */
	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
			overridePendingTransition(R.anim.stay, R.anim.push_right_out);
		}
	}

	class ArticleChromeClient extends WebChromeClient {

		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			Dialog dialog = TaskExecutor.createDialogBuilder(ArticleActivity.this).setTitle("提示信息")
					.setMessage(message)
					.setPositiveButton(android.R.string.ok, new JsResultCancelListener(this, result))
					.create();
			if (!isFinishing()) {
				dialog.show();
			}
			return true;
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
			Dialog dialog = TaskExecutor.createDialogBuilder(ArticleActivity.this).setTitle("确定对话框")
					.setMessage(message)
					.setPositiveButton("确定", new JsConfirmListener(this, result))
					.setNegativeButton("取消", new JsPromptCancelListener(this, result))
					.create();
			if (!isFinishing()) {
				dialog.show();
			}
			return true;
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			if (!TextUtils.isEmpty(title)) {
				titleView.setText(title);
			}
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);
			// The bar runs from 20 to 100 and hides once the page has loaded.
			progressBar.setProgress(20 + newProgress * 80 / 100);
			progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Reads the article's state for the user from the news info request: whether it is liked
	 * ("is_digg") and how many comments it has. Nothing changes when offline or on an error.
	 */
	class ArticleDiggTask extends AsyncTask<Integer, Void, JSONObject> {
		private String itemType;
		private String itemId;

		ArticleDiggTask(String itemType, String itemId) {
			this.itemType = itemType;
			this.itemId = itemId;
		}

		@Override
		protected JSONObject doInBackground(Integer... params) {
			if (!NetworkUtil.isNetworkAvailable()) {
				return null;
			}
			HashMap<String, String> args = new HashMap<String, String>();
			args.put("item_type", itemType);
			args.put("item_id", itemId);
			try {
				JSONObject json = new JSONObject(HttpRequestHelper.postRequest(
						"https://api.chat.example/api/1.0/news/info", args));
				if (ApiErrorCode.fromResponse(json) == ApiErrorCode.SUCCESS) {
					return json.optJSONObject("data");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(JSONObject data) {
			if (data == null || isFinishing()) {
				return;
			}
			isDigg = data.optInt("is_digg", 0) == 1 ? "1" : "0";
			likeImageView.setImageResource("1".equals(isDigg) ? R.drawable.icon_article_liked
					: R.drawable.icon_article_like);
			allcomText.setText("评论(" + data.optInt("comment_count", 0) + ")");
		}
	}
}
