/*
 * Handles a choice in the comment action dialog. It closes the adapter's current dialog, puts up a
 * progress dialog that cannot be cancelled, and starts a DeleteCommentTask. Any item starts the
 * deletion, since which is not checked.
 */
package com.sytalor.im.adapter;

import android.content.DialogInterface;

class CommentDeleteDialogListener implements DialogInterface.OnClickListener {

	final CommentListAdapter.CommentDeleteClickListener parent;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		parent.adapter.activity.dismissDialog(parent.adapter.dialog);
		parent.adapter.dialog = parent.adapter.activity.showProgressDialog(null,
				null);
		parent.adapter.dialog.setCancelable(false);
		new CommentListAdapter.DeleteCommentTask(parent.adapter, parent.comment).execute(0);
	}

	CommentDeleteDialogListener(
			CommentListAdapter.CommentDeleteClickListener commentDeleteClickListener) {
		parent=commentDeleteClickListener;
	}

}
