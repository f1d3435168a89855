/*
 * Click handler for the reject button of a class notice row, holding the same row data as the
 * accept handler. Without network it only shows a toast. Otherwise it shows a processing toast and
 * picks the task by type: 0 starts RejectClassTask, which calls refuseInvite, and any other type
 * starts DeclineInviteTask, which calls acceptJoin with false.
 */
package com.sytalor.im.adapter;

import android.view.View;

import com.sytalor.im.model.Notice;
import com.sytalor.im.sdk.image3.NetworkUtil;
import com.sytalor.im.util.ActivityNavigator;

final class RejectClickListener implements View.OnClickListener {
    final int type;
    final String classId;
    final Notice notice;
    final NoticeAdapter adapter;
    final int position;
    final String userId;

    RejectClickListener(int type, String classId, Notice notice, NoticeAdapter adapter,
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
	            if (NetworkUtil.isNetworkAvailable()) {
	                new RejectClassTask(this).start();
	            } else {
	            	ActivityNavigator.showToast("暂无网络，请连接网络");
	            }
	        } else {
	        	new DeclineInviteTask(this).start();
	        }
        }
    }
}
