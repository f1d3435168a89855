/*
 * Shows a toast with the result of a share through the social SDK: onComplete treats code 200 as
 * success and any other code as failure.
 */
package com.sytalor.im.ui;

import android.widget.Toast;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

class ArticleShareListener implements SocializeListeners.SnsPostListener {

    ArticleShareListener(final ArticleActivity activity) {
        this.activity = activity;
    }

    final ArticleActivity activity;

    @Override
    public void onStart() {
    }

    @Override
    public void onComplete(final SHARE_MEDIA platform, final int eCode, final SocializeEntity entity) {
        if (eCode == 200) {
            Toast.makeText(activity, "分享成功.", Toast.LENGTH_SHORT).show();
        } else {
            String eMsg = "";
            // Only -101 gets an extra reason after the code; every other failure shows just the
            // bracketed number, e.g. "分享失败[500] ".
            if (eCode == -101) {
                eMsg = "没有授权";
            }
            Toast.makeText(activity, "分享失败[" + eCode + "] " + eMsg, Toast.LENGTH_SHORT).show();
        }
    }
}
