/*
 * Shows a one-item copy menu when a status with text is long-pressed.
 */
package com.sytalor.im.ui;

import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.sytalor.im.model.ClassState;
import com.sytalor.im.sdk.image3.TaskExecutor;

class ParentStateItemLongClickListener implements AdapterView.OnItemLongClickListener {
	
	final ParentStateActivity activity;
	
	ParentStateItemLongClickListener(ParentStateActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// 获取点击的状态项
		final ClassState item = (ClassState) activity.adapter.getItem(position
				- activity.listView.getHeaderViewsCount());
		// 只有内容不为空的状态才能复制
		if (TextUtils.isEmpty(item.getContent())) {
			// Returning false does not consume the long press, so statuses without text get no
			// menu.
			return false;
		}
		// 显示操作菜单
		String[] items = {"复制"};
		AlertDialog.Builder builder = TaskExecutor.createDialogBuilder(activity);
		builder.setItems(items, new ParentStateCopyListener(this, item))
				.setOnCancelListener(new ParentStateMenuCancelListener(this))
				.create()
				.show();
		return true;
	}
	
}
