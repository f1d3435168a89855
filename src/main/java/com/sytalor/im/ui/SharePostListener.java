/*
 * Share result listener that shows a toast saying whether a share succeeded. onStart does nothing.
 */
package com.sytalor.im.ui;

import com.umeng.socialize.controller.listener.SocializeListeners;
import com.sytalor.im.util.ActivityNavigator;

class SharePostListener implements SocializeListeners.SnsPostListener {
    final AddContactsActivity activity;

    SharePostListener(AddContactsActivity addContactsActivity) {
        super();
        this.activity = addContactsActivity;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onComplete(com.umeng.socialize.bean.SHARE_MEDIA platform, int eCode, com.umeng.socialize.bean.SocializeEntity entity) {
        // Only eCode 200 counts as success; every other code, whatever the platform, shows the
        // failure toast.
        if (eCode == 200) {
            ActivityNavigator.showToast("分享成功");
        } else {
            ActivityNavigator.showToast("分享失败");
        }
    }
}
