/*
 * Click handler for the accept button of a class notice row. Its fields hold what
 * ClassNoticeHolder parsed from the notice, plus the adapter and the bind-time position that the
 * tasks and their result runnables need. Without network it only shows a toast. Otherwise it shows
 * a processing toast, then type 0 starts JoinClassTask and any other type starts AcceptClassTask.
 */
package com.sytalor.im.adapter;

import android.view.View;

import com.sytalor.im.model.Notice;
import com.sytalor.im.sdk.image3.NetworkUtil;
import com.sytalor.im.util.ActivityNavigator;

final class AcceptClickListener implements View.OnClickListener {
    final int type;
    final String classId;
    final Notice notice;
    final NoticeAdapter adapter;
    final int position;
    final String userId;

    AcceptClickListener(int type, String classId, Notice notice, NoticeAdapter adapter,
            int position, String userId) {
        this.type = type;
        this.classId = classId;
        this.notice = notice;
        this.adapter = adapter;
        this.position = position;
        this.userId = userId;
    }

    @Override
    public void onClick(View v) {
        if (!NetworkUtil.isNetworkAvailable()) {
            ActivityNavigator.showToast("暂无网络，请连接网络");
        } else {
            ActivityNavigator.showToast("正在处理...");
            if (type == 0) {
                new JoinClassTask(this).start();
            } else {
                new AcceptClassTask(this).start();
            }
        }
    }
}
