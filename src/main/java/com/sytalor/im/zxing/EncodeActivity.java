/*
 * Shows a class card with its QR code and lets the user save or share an image of it. onCreate
 * binds two copies of the card views and, when the network is up, starts LoadClassTask. That task
 * fills classInfo and content, then posts MSG_LOAD_CARD or MSG_LOAD_FAILED to MessageHandler. The
 * handler dismisses the progress dialog, fills both cards and encodes content into the QR code.
 * Save and share clicks draw the second card into a PNG in the message cache and pass the bitmap
 * back through the same handler, which either hands it to the Weixin or QQ share or reports the
 * save.
 */
package com.sytalor.im.zxing;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.google.zxing.client.android.FinishListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.listener.UMWXHandler;
import com.umeng.socialize.weixin.media.WeiXinShareContent;
import com.sytalor.im.R;
import com.sytalor.im.model.IMClass;
import com.sytalor.im.sdk.base.CacheManager;
import com.sytalor.im.sdk.image3.ImageSizeUtil;
import com.sytalor.im.sdk.image3.ImageUtils;
import com.sytalor.im.sdk.image3.NetworkUtil;
import com.sytalor.im.sdk.image3.TaskExecutor;
import com.sytalor.im.ui.BaseActivity;
import com.sytalor.im.ui.SafeHandler;
import com.sytalor.im.util.ActivityNavigator;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows a class card with its QR code and lets the user save or share it.
 */
public final class EncodeActivity extends BaseActivity implements View.OnClickListener {

	private static final String TAG = EncodeActivity.class.getSimpleName();

	/**
	 * Message codes handled by MessageHandler. LoadClassTask sends MSG_LOAD_CARD and
	 * MSG_LOAD_FAILED.
	 */
	final static int MSG_LOAD_CARD = 1; // 加载名片
	final static int MSG_LOAD_FAILED = 2; // 加载失败
	/**
	 * These codes also serve as CardRenderTask action codes, so they must stay distinct from the
	 * two load codes.
	 */
	private final static int MSG_SHARE_WEIXIN = 3; // 分享微信
	private final static int MSG_SHARE_QQ = 4; // 分享qq
	private final static int MSG_SAVE = 5; // 保存图片

	private View cardLayout; // 布局
	private ImageView avatarView; // 头像
	private TextView titleView, noView; // title, school name
	/**
	 * This view's width, read when the card is shown, becomes the pixel size of the encoded QR
	 * code.
	 */
	private ImageView qrcodeView; // 二维码

	/**
	 * The second set of card views gets the same data; saveCardImage draws this layout, so it is
	 * the image that is saved and shared.
	 */
	private View resultCardLayout; // 布局
	private ImageView resultAvatar; // 头像
	private TextView resultTitle, resultNo, resultExpireTime; // title, school name, expire time
	private ImageView resultQrcode; // 二维码
	/**
	 * Non-null only while loading; MessageHandler dismisses it on the first message it handles and
	 * then clears it.
	 */
	private Dialog progressDialog; // 进度条

	/**
	 * The QR payload, set by LoadClassTask from ClassStateApi.getMixUrl; it must be non-empty
	 * before MSG_LOAD_CARD is sent.
	 */
	String content;
	/**
	 * Non-null only after a successful encode; onResume checks it to decide whether to raise
	 * brightness again.
	 */
	private QrCodeEncoder qrEncoder;
	MessageHandler handler;
	/**
	 * Set by LoadClassTask from the local database first, then replaced by the server copy if that
	 * fetch succeeds.
	 */
	IMClass classInfo; // 班级信息

	private UMSocialService shareController;

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		Intent intent = getIntent();
		// Without an intent there is no class id to load, so the activity closes straight away.
		if (intent == null) {
			finish();
			return;
		}
		setContentView(R.layout.qrcode);
		// The handler must exist before LoadClassTask starts, because the task posts its result to
		// it.
		handler = new MessageHandler(this);
		// The class id arrives under the standard EXTRA_TEXT key.
		String classId = intent.getStringExtra("android.intent.extra.TEXT");
		findViewById(R.id.back_layout).setOnClickListener(this);
		cardLayout = findViewById(R.id.class_card_layout);
		avatarView = (ImageView) findViewById(R.id.class_avatar);
		titleView = (TextView) findViewById(R.id.class_title);
		noView = (TextView) findViewById(R.id.class_no);
		qrcodeView = (ImageView) findViewById(R.id.qrcode_view);

		resultCardLayout = findViewById(R.id.class_card_layout_result);
		resultAvatar = (ImageView) findViewById(R.id.class_avatar_result);
		resultTitle = (TextView) findViewById(R.id.class_title_result);
		resultNo = (TextView) findViewById(R.id.class_no_result);
		resultQrcode = (ImageView) findViewById(R.id.qrcode_view_result);
		resultExpireTime = (TextView) findViewById(R.id.expire_time_result);
		
		initShare();

		// When offline, no load starts, and the dialog's OK or cancel finishes the activity.
		if (NetworkUtil.isNetworkAvailable()) {
			progressDialog = showProgressDialog("获取信息中...", null);
			new LoadClassTask(this, classId).start();
		} else {
			showMessage("暂无网络，请连接网络重试");
		}
	}

	public void showClassCard() {
		// This is a formatted label built from a string resource with the class id filled in, not
		// the raw id.
		String classId = getResources().getString(R.string.scan_result_class_id, classInfo.getClassId());
		String title = classInfo.getClassName() + " - " + classId;
		String schoolName = classInfo.getSchoolName();
		
		Button btnSave = (Button) findViewById(R.id.btn_right);
		btnSave.setOnClickListener(this);
		// The save button and share targets are enabled only after data has loaded, because
		// drawing the card needs classInfo.
		btnSave.setVisibility(View.VISIBLE);
		btnSave.setText("保存");
		
		findViewById(R.id.shareqq).setOnClickListener(this);
		findViewById(R.id.shareweixin).setOnClickListener(this);
		
		((TextView) findViewById(R.id.title)).setText("班级名片");
		int imageSize = getResources().getDimensionPixelSize(R.dimen.size_60dp);
		// Both cards use the same avatar URL: the class avatar plus a size suffix computed from
		// 60dp converted to pixels.
		String url = classInfo.getClassAvatar() + ImageSizeUtil.getSizeSuffix(imageSize);
		ImageUtils.showImageWithDefault(url, avatarView, R.drawable.class_avatar_default);
		ImageUtils.showImageWithDefault(url, resultAvatar, R.drawable.class_avatar_default);
		titleView.setText(title);
		resultTitle.setText(title);
		noView.setText(schoolName);
		resultNo.setText(schoolName);
		// The QR code is drawn last and relies on content already set by LoadClassTask.
		showQrCode();
	}

	public void showQrCode() {
		// The view's current pixel width is used as both the width and the height of the QR
		// bitmap.
		int size = qrcodeView.getWidth();
		try {
			qrEncoder = new QrCodeEncoder(this, content, size);
			Bitmap bitmap = qrEncoder.encode();
			// A null bitmap means content was null or the writer rejected the input; either way
			// the dialog that follows closes the activity.
			if (bitmap != null) {
				qrcodeView.setImageBitmap(bitmap);
				resultQrcode.setImageBitmap(bitmap);
			} else {
				showMessage("信息编码失败，请重试");
				// Clearing qrEncoder stops onResume from raising the brightness again.
				qrEncoder = null;
				return;
			}
		} catch (WriterException e) {
			showMessage("信息编码失败，请重试");
			qrEncoder = null;
		}

		// 设置高亮
		WindowManager.LayoutParams attributes = getWindow().getAttributes();
		// 0.8 is a fraction of full brightness; onPause undoes it, and onResume reapplies it while
		// an encoder exists.
		attributes.screenBrightness = 0.8f;
		getWindow().setAttributes(attributes);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (qrEncoder != null) {
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.screenBrightness = 0.8f;
			getWindow().setAttributes(lp);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 恢复亮度
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// BRIGHTNESS_OVERRIDE_NONE means use the system default, undoing the 0.8 set in
		// showQrCode.
		lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE;
		getWindow().setAttributes(lp);
	}

	private void showMessage(String message) {
		AlertDialog.Builder builder = TaskExecutor.createDialogBuilder(this);
		builder.setMessage(message);
		// Both OK and cancel finish the activity, so every call to showMessage ends this screen.
		builder.setPositiveButton(R.string.ok, new FinishListener(this));
		builder.setOnCancelListener(new FinishListener(this));
		builder.show();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			onBackPressed();
			break;
		case R.id.btn_right:
			runAction(MSG_SAVE);
			return;
		case R.id.shareqq:
			runAction(MSG_SHARE_QQ);
			return;
		case R.id.shareweixin:
			runAction(MSG_SHARE_WEIXIN);
			return;
		}
	}
	
	/**
	 * The action code becomes the handler's message code, so it must be one of the MSG_ constants.
	 * The card is drawn on the main thread, as its views and a failure dialog need.
	 */
	private void runAction(int action) {
		new CardRenderTask(this, action).execute();
	}

	// 生成分享的图片
	final Bitmap saveCardImage() {
		FileOutputStream fos = null;
		// The bitmap takes the layout's measured size, so this must run after layout; a zero width
		// or height makes createBitmap throw.
		Bitmap cardBitmap = Bitmap.createBitmap(resultCardLayout.getWidth(), resultCardLayout.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(cardBitmap);
		resultCardLayout.draw(canvas);

		// The file name joins the class id and the current milliseconds, as in
		// 班级_<classId>_<millis>.png.
		File saveFile = new File(CacheManager.getMessageCacheDir(), "班级_" + classInfo.getClassId() + "_"
				+ System.currentTimeMillis() + ".png");
		if (saveFile.exists()) {
			saveFile.delete();
		}
		try {
			fos = new FileOutputStream(saveFile);
			// PNG ignores the quality argument, and the media scanner is notified of the new file
			// after it is written.
			cardBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			ActivityNavigator.notifyMediaScanner(this, Uri.fromFile(saveFile));
		} catch (FileNotFoundException fnfe) {
			Log.w(TAG, "Couldn't access file " + saveFile + " due to " + fnfe);
			showMessage("msg_unmount_usb");
			// Returning null tells MessageHandler the save failed, and the share paths then
			// receive null as well.
			return null;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException ioe) {
					// do nothing
				}
			}
		}
		return cardBitmap;
	}
	
	public void initShare() {
		// 实例化sdk
		shareController = UMServiceFactory.getUMSocialService("com.sytalor.im");
		shareController.getConfig().setDefaultShareLocation(false);
		shareController.setShareContent("班级名片");
		// 初始化微信的sdk
		UMWXHandler wxHandler = new UMWXHandler(this, "YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
		wxHandler.addToSocialSDK();

		// QQ
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
		qqSsoHandler.addToSocialSDK();
	}
	
	private void shareToWeixin(final Bitmap cardBitmap) {
		WeiXinShareContent weixinContent = new WeiXinShareContent();
		weixinContent.setShareImage(new UMImage(this, cardBitmap));
		shareController.setShareMedia(weixinContent);
		share(SHARE_MEDIA.WEIXIN);
	}
	
	private void shareToQQ(final Bitmap cardBitmap) {
		QQShareContent qqShareContent = new QQShareContent();
		qqShareContent.setShareImage(new UMImage(this, cardBitmap));
		shareController.setShareMedia(qqShareContent);
		// Because the controller is shared, this text replaces the one set in initShare for this
		// share and for any later Weixin share.
		shareController.setShareContent("test");
		share(SHARE_MEDIA.QQ);
	}

	private void share(SHARE_MEDIA shareMedia) {
		// The outcome arrives in ShareResultListener, which only shows a toast.
		shareController.postShare(EncodeActivity.this, shareMedia, new ShareResultListener(this));
	}

	/**
	 * Each message first dismisses the loading dialog if one is still showing, then dispatches on
	 * its code.
	 */
	static class MessageHandler extends SafeHandler<EncodeActivity> {

		public MessageHandler(EncodeActivity realHandler) {
			super(realHandler);
		}

		@Override
		public void onMessage(EncodeActivity activity, Message msg) {
			if (activity.progressDialog != null) {
				activity.dismissDialog(activity.progressDialog);
				activity.progressDialog = null;
			}
			switch (msg.what) {
			case MSG_LOAD_CARD:
				activity.showClassCard();
				break;
			case MSG_LOAD_FAILED:
				activity.showMessage("数据加载失败，请重新生成二维码");
				break;
			case MSG_SHARE_WEIXIN:
				activity.shareToWeixin((Bitmap) msg.obj);
				break;
			case MSG_SHARE_QQ:
				activity.shareToQQ((Bitmap) msg.obj);
				break;
			case MSG_SAVE:
				// The file was written by CardRenderTask, and this only reports it. A null bitmap
				// means the save failed.
				if (msg.obj != null) {
					ActivityNavigator.showToast("保存成功");
				}
				break;
			}
		}
	}
}
