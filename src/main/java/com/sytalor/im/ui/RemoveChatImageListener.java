/*
 * Click handler that deletes the attachment whose fileKey matches the String tag of imageView. It
 * removes that view from attachmentContainer, shows the add-image button and drops the entry from
 * activity.attachments. Once no attachment is left, it re-enables the voice and video buttons.
 */
package com.sytalor.im.ui;

import android.view.View;

import com.sytalor.im.R;
import com.sytalor.im.model.AttachmentItem;
import com.sytalor.im.view.IMPublishImageView;

class RemoveChatImageListener implements View.OnClickListener {
    private final PublishAllStateActivity activity;
    private final IMPublishImageView imageView;

    RemoveChatImageListener(PublishAllStateActivity activity, IMPublishImageView imageView) {
        this.activity = activity;
        this.imageView = imageView;
    }

    @Override
    public void onClick(View v) {
        String fileKey = (String) imageView.getTag();
        //移除
        for (int i = 0; i < activity.attachments.size(); i++) {
            AttachmentItem attachmentItem = activity.attachments.get(i);
            // fileKey must be non-null on every attachment scanned, because equals is called on
            // it. If no key matches, the view and the list stay as they are.
            if (attachmentItem.fileKey.equals(fileKey)) {
                activity.attachmentContainer.removeViewInLayout(imageView);
                activity.attachmentContainer.requestLayout();
                activity.attachmentContainer.invalidate();
                activity.findViewById(R.id.btn_publish_image).setVisibility(View.VISIBLE);
                // Breaking right after remove(i) avoids reading the shifted list, so only the
                // first entry with this key goes.
                activity.attachments.remove(i);
                break;
            }
        }
        // The check runs even when nothing matched; the two buttons stay as they are while any
        // attachment remains.
        if (activity.attachments.size() == 0) {
            activity.voiceButton.setEnabled(true);
            activity.videoButton.setEnabled(true);
        }
    }
}
