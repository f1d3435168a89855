package com.sytalor.im.connection;

import android.app.Activity;

import com.sytalor.im.util.ActivityNavigator;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.listener.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

/**
 * Shares a web page (title, text, link and image URL) to WeChat, WeChat moments, QQ or QZone
 * through the umeng share service. The outcome is shown as a toast.
 */
public class ShareHelper {

    private final Activity activity;

    private final UMSocialService shareController;

    /**
     * Creates the share service and registers the WeChat and QQ handlers, as EncodeActivity does.
     */
    public ShareHelper(Activity activity) {
        this.activity = activity;
        shareController = UMServiceFactory.getUMSocialService("com.sytalor.im");
        shareController.getConfig().setDefaultShareLocation(false);
        // 微信
        UMWXHandler wxHandler = new UMWXHandler(activity, "YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        wxHandler.addToSocialSDK();
        // 微信朋友圈
        UMWXHandler wxCircleHandler = new UMWXHandler(activity, "YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();
        // QQ
        UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(activity, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        qqSsoHandler.addToSocialSDK();
        // QQ空间
        QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(activity, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        qZoneSsoHandler.addToSocialSDK();
    }

    /**
     * 分享给微信好友
     */
    public void shareToWeixin(String title, String content, String url, String imageUrl) {
        share(new WeiXinShareContent(), SHARE_MEDIA.WEIXIN, title, content, url, imageUrl);
    }

    /**
     * 分享到微信朋友圈
     */
    public void shareToWeixinCircle(String title, String content, String url, String imageUrl) {
        share(new CircleShareContent(), SHARE_MEDIA.WEIXIN_CIRCLE, title, content, url, imageUrl);
    }

    /**
     * 分享给QQ好友
     */
    public void shareToQQ(String title, String content, String url, String imageUrl) {
        share(new QQShareContent(), SHARE_MEDIA.QQ, title, content, url, imageUrl);
    }

    /**
     * 分享到QQ空间
     */
    public void shareToQZone(String title, String content, String url, String imageUrl) {
        share(new QZoneShareContent(), SHARE_MEDIA.QZONE, title, content, url, imageUrl);
    }

    private void share(BaseShareContent shareContent, SHARE_MEDIA shareMedia, String title, String content,
            String url, String imageUrl) {
        shareContent.setTitle(title);
        shareContent.setShareContent(content);
        shareContent.setTargetUrl(url);
        shareContent.setShareImage(new UMImage(activity, imageUrl));
        shareController.setShareMedia(shareContent);
        shareController.postShare(activity, shareMedia, new ShareResultListener());
    }

    /**
     * Only code 200 counts as success.
     */
    static class ShareResultListener implements SocializeListeners.SnsPostListener {

        @Override
        public void onStart() {
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
            if (eCode == 200) {
                ActivityNavigator.showToast("分享成功");
            } else {
                ActivityNavigator.showToast("分享失败");
            }
        }
    }
}
