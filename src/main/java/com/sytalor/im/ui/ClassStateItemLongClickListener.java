/*
 * Long-press handler for the class-state list. It maps the pressed row to its adapter item and,
 * when that state has text content, shows a one-item copy menu.
 */
package com.sytalor.im.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.sytalor.im.model.ClassState;
import com.sytalor.im.sdk.image3.TaskExecutor;

/**
 * 列表长按事件实现类
 * 
 */
class ClassStateItemLongClickListener implements AdapterView.OnItemLongClickListener {
	final ClassStateActivityOld activity;

	ClassStateItemLongClickListener(ClassStateActivityOld activity) {
		this.activity = activity;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		// Header rows count in position but not in the adapter, so e.g. one header and position 3
		// give adapter item 2.
		ClassState state = (ClassState) activity.stateAdapter.getItem(position - activity.listView.getHeaderViewsCount());

		boolean canCopy = false;

		if (!TextUtils.isEmpty(state.getContent())) {
			canCopy = true;
		}

		// True consumes the long press; with empty content false is returned and no menu appears.
		if (canCopy) {
			TaskExecutor.createDialogBuilder(activity).setItems(new String[] { "复制" }, new CopyContentClickListener(this, state)).setOnCancelListener(new ClassStateCancelListener(this)).create().show();
			return true;
		}

		return false;

	}
}
