package com.sytalor.im.adapter;

import android.view.View;

import com.sytalor.im.db.MessageDao;
import com.sytalor.im.model.Notice;

/**
 * Delete button of a system notice. It calls MessageDao with the notice id, then removes the
 * row at the bind-time position and signals indicators.
 */
final class DeleteNoticeClickListener implements View.OnClickListener {
    final Notice notice;
    final NoticeAdapter adapter;
    final int position;

    DeleteNoticeClickListener(Notice notice, NoticeAdapter adapter, int position) {
        this.notice = notice;
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        MessageDao.deleteRecord(
                String.valueOf(this.notice.getId()));
        this.adapter.removeItem(this.position);
        NoticeAdapter.notifyIndicatorUpdate(this.adapter.activity);
    }
}
