/*
 * Takes content shared into the app and hands it to a contact picker fragment so the user can
 * choose who receives it. A user who is not logged in gets a toast, is sent to login, and the
 * activity closes. The payload comes from the intent in fixed order: non-empty EXTRA_TEXT, then an
 * EXTRA_STREAM Uri as a local image, then a ShareItem under EXTRA_SHARE_ITEM. With no extras or no
 * usable item, the activity finishes before any layout is set.
 */
package com.sytalor.im.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.sytalor.im.R;
import com.sytalor.im.classes.ContactsPagerFragment;
import com.sytalor.im.model.ShareItem;
import com.sytalor.im.util.ActivityNavigator;
import com.sytalor.im.util.UserPrefs;

public class IMShareActivity extends BaseActivity {


    /**
     * Read back here and also written under the same literal key into the fragment's arguments, so
     * both must stay "share_item".
     */
    public static final String EXTRA_SHARE_ITEM = "share_item";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!UserPrefs.isLoggedIn()) {
            ActivityNavigator.showToast("分享失败，请登录后分享");
            ActivityNavigator.openLogin(this);
            finish();
            // Returns so nothing below runs on a finishing activity.
            return;
        }
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        ShareItem shareItem = null;
        if (bundle != null) {
            String defaultText = bundle.getString(Intent.EXTRA_TEXT);
            Object stream = bundle.get(Intent.EXTRA_STREAM);
            // Text wins over a stream when both are present.
            if (!TextUtils.isEmpty(defaultText)) {
                shareItem = new ShareItem();
                shareItem.shareType = ShareItem.TYPE_TEXT;
                shareItem.shareContent = defaultText;
            } else if (stream != null && stream instanceof Uri) {
                shareItem = new ShareItem();
                shareItem.shareType = ShareItem.TYPE_LOCAL_IMAGE;
                shareItem.shareContent = stream;
            } else {
                // The extra must be a ShareItem or absent. A missing extra gives null, which
                // finishes the activity below.
                shareItem = (ShareItem) bundle.get(EXTRA_SHARE_ITEM);
            }
        } else {
            finish();
            return;
        }

        if (null == shareItem) {
            finish();
            return;
        }
        setContentView(R.layout.content_view);

        ContactsPagerFragment fragment = new ContactsPagerFragment();
        Bundle args = new Bundle();
        args.putSerializable("share_item", shareItem);
        fragment.setArguments(args);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        transaction.replace(R.id.content_view, fragment);
        transaction.commit();

    }


    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

}
