/*
 * Click handler that removes an attachment whose fileKey equals the String tag of the view given
 * at construction; the clicked view v is not used. The view leaves attachmentContainer, the
 * add-image button shows again and the entry leaves activity.attachments.
 */
package com.sytalor.im.ui;

import android.view.View;

import com.sytalor.im.R;
import com.sytalor.im.model.AttachmentItem;

class RemoveAttachmentViewListener implements View.OnClickListener {
    private final PublishAllStateActivity activity;
    private final View view;

    RemoveAttachmentViewListener(PublishAllStateActivity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        String fileKey = (String) view.getTag();
        //移除
        for (int i = 0; i < activity.attachments.size(); i++) {
            AttachmentItem attachmentItem = activity.attachments.get(i);
            // equals is called on each attachment's fileKey, so every fileKey must be non-null. If
            // there is no match, nothing changes.
            if (attachmentItem.fileKey.equals(fileKey)) {
                activity.attachmentContainer.removeViewInLayout(view);
                activity.attachmentContainer.requestLayout();
                activity.attachmentContainer.invalidate();
                activity.findViewById(R.id.btn_publish_image).setVisibility(View.VISIBLE);
                // The break right after remove(i) stops the loop from running on with shifted
                // indices, so only the first match is removed.
                activity.attachments.remove(i);
                break;
            }
        }
    }
}
