/*
 * Shows a list of comments, each row with the author's rounded avatar, name, relative time and
 * text, and offers deletion only on rows written by the signed-in user. Tapping the delete icon
 * opens an item dialog, and a choice there goes through CommentDeleteDialogListener, which puts up
 * a progress dialog and runs DeleteCommentTask. That task posts the comment's ids off the main
 * thread. Back on the main thread it toasts the outcome, drops the comment from the list on
 * success and dismisses the shared dialog on every outcome.
 */
package com.sytalor.im.adapter;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytalor.im.R;
import com.sytalor.im.model.CommentItemBean;
import com.sytalor.im.sdk.api.ApiErrorCode;
import com.sytalor.im.sdk.image3.ImageSizeUtil;
import com.sytalor.im.sdk.image3.ImageUtils;
import com.sytalor.im.sdk.image3.NetworkUtil;
import com.sytalor.im.sdk.image3.TaskExecutor;
import com.sytalor.im.ui.BaseActivity;
import com.sytalor.im.util.ActivityNavigator;
import com.sytalor.im.util.DateUtils;
import com.sytalor.im.util.HttpRequestHelper;
import com.sytalor.im.util.UserPrefs;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentListAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ArrayList<CommentItemBean> comments;
	BaseActivity activity;
	/**
	 * Avatar edge in pixels, taken from the personal item height dimension. avatarParam is the
	 * suffix ImageSizeUtil derives for that size and is appended to every avatar URL before
	 * loading.
	 */
	private int avatarSize;
	private String avatarParam;
	/**
	 * Read once in the constructor, so a user who signs in later sees no delete icons until a new
	 * adapter is built.
	 */
	private String currentUserId;
	/**
	 * Shared with CommentDeleteDialogListener and DeleteCommentTask. It first holds whatever the
	 * listener dismisses, and then holds the progress dialog that the task dismisses when it
	 * finishes.
	 */
	Dialog dialog;

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return CommentViewHolder.bindView(this, position, convertView, parent);
	}

	public CommentListAdapter(BaseActivity activity,
			ArrayList<CommentItemBean> comments) {
		inflater = LayoutInflater.from(activity);
		this.activity = activity;
		this.comments = comments;
		currentUserId = UserPrefs.getUserId();
		avatarSize = activity.getResources().getDimensionPixelSize(
				R.dimen.personal_item_height);
		avatarParam = ImageSizeUtil.getSizeSuffix(avatarSize);
	}

	/**
	 * Rows themselves are not selectable; only the delete icon inside a row reacts to taps.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	@Override
	public int getCount() {
		return comments == null ? 0 : comments.size();
	}

	@Override
	public Object getItem(int position) {
		return comments.get(position);
	}

	/**
	 * Ids are plain positions, so they shift when a comment above is removed.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Removes the comment by equals on the bean; DeleteCommentTask calls this only after the
	 * server reports success.
	 */
	void removeComment(CommentItemBean comment) {
		comments.remove(comment);
		notifyDataSetChanged();
	}

	/**
	 * Appends to the list given at construction, which the caller also holds, so the caller sees
	 * the same growth.
	 */
	public void addComments(ArrayList<CommentItemBean> moreComments) {
		comments.addAll(moreComments);
		notifyDataSetChanged();
	}

	/**
	 * Caches a row's child views and stores itself as the row's tag, so a recycled row yields its
	 * holder without new lookups.
	 */
	static class CommentViewHolder {
		private View itemView;

		private ImageView avatarView;
		private TextView nameView;
		private ImageView deleteView;
		private TextView timeView;
		private TextView contentView;

		public CommentViewHolder(CommentListAdapter adapter, ViewGroup parent) {
			itemView = adapter.inflater.inflate(R.layout.discovery_allcom_item,
					parent, false);
			avatarView = (ImageView) itemView
					.findViewById(R.id.avatar_imageView);
			nameView = (TextView) itemView.findViewById(R.id.username_textView);
			deleteView = (ImageView) itemView
					.findViewById(R.id.delete_imageView);
			timeView = (TextView) itemView.findViewById(R.id.ago_textView);
			contentView = (TextView) itemView
					.findViewById(R.id.content_textView);
			itemView.setTag(this);
		}

		public static View bindView(CommentListAdapter adapter, int position,
				View convertView, ViewGroup parent) {

			CommentViewHolder holder;
			// A row is inflated only when the list offers no recycled view.
			if (convertView == null) {
				holder = new CommentViewHolder(adapter, parent);
			} else {
				holder = (CommentViewHolder) convertView.getTag();
			}

			CommentItemBean comment = (CommentItemBean) adapter.getItem(position);
			ImageUtils.showRoundedImage(comment.getUserAvatar()
					+ adapter.avatarParam, holder.avatarView,adapter.avatarSize, adapter.avatarSize, R.drawable.avatar_person);
			holder.nameView.setText(comment.getUserName());
			// The creation date arrives as digits in a string and is trimmed before parsing; text
			// that is not a number throws here.
			long creationTime = Long.valueOf(comment.getCreationDate().trim());
			holder.timeView.setText(DateUtils.formatRelativeTime(creationTime));
			// The delete icon is shown only when someone is signed in and the comment's user id
			// equals theirs. A new listener is bound on each pass, so a recycled row deletes the
			// comment it now shows.
			if (!TextUtils.isEmpty(adapter.currentUserId)
					&& adapter.currentUserId.equals(comment.getUserId())) {
				holder.deleteView.setVisibility(View.VISIBLE);
				holder.deleteView
						.setOnClickListener(new CommentDeleteClickListener(
								adapter, comment));
			} else {
				holder.deleteView.setVisibility(View.GONE);
			}
			holder.contentView.setText(comment.getContent());
			return holder.itemView;

		}

	}

	/**
	 * Opens a dialog listing the comment_list_opera items, and the choice is handled by
	 * CommentDeleteDialogListener.
	 */
	static class CommentDeleteClickListener implements View.OnClickListener {

		CommentListAdapter adapter;
		CommentItemBean comment;

		public CommentDeleteClickListener(CommentListAdapter adapter,
				CommentItemBean comment) {
			this.adapter = adapter;
			this.comment = comment;
		}

		@Override
		public void onClick(View v) {
			final DialogInterface.OnClickListener dialogListener = new CommentDeleteDialogListener(this);
			Builder builder = TaskExecutor.createDialogBuilder(adapter.activity)
					.setItems(R.array.comment_list_opera, dialogListener);
			AlertDialog dialog = builder.create();
			dialog.show();
		}

	}

	/**
	 * The request runs on a worker thread in doInBackground, and the reply is handled on the main
	 * thread in onPostExecute, where touching the adapter and dialogs is allowed.
	 */
	static class DeleteCommentTask extends AsyncTask<Integer, Void, String> {

		private CommentListAdapter adapter;
		private CommentItemBean comment;
		private String commentId, itemType, itemId;

		public DeleteCommentTask(CommentListAdapter adapter,CommentItemBean comment) {
			this.adapter = adapter;
			this.comment = comment;
			// The ids are read once here, so the request uses the values the comment had when
			// deletion was chosen.
			commentId = comment.getCommentId();
			itemType = comment.getItemType();
			itemId = comment.getItemId();
		}

		@Override
		protected String doInBackground(Integer... params) {
			return requestDeleteComment(params);
		}

		protected String requestDeleteComment(Integer... params) {
			String response = null;
			// With no network the request is skipped and null is returned, which onDeleteResult
			// reports as no network.
			if (NetworkUtil.isNetworkAvailable()) {
				String url = "https://api.chat.example/api/1.0/comment/delete";
				HashMap<String, String> parameters = new HashMap<String, String>();
				parameters.put("comment_id", commentId);
				parameters.put("item_type", itemType);
				parameters.put("item_id", itemId);
				try {
					// A failed request is logged and also leaves the response null, so it is
					// reported the same way as having no network.
					response = HttpRequestHelper.postRequest(url, parameters);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return response;
		}

		@Override
		protected void onPostExecute(String result) {
			onDeleteResult(result);
		}

		/**
		 * There are four outcomes. A null response shows the no-network toast, and a reply whose
		 * error code is SUCCESS shows the deleted toast and removes the comment. Any other code
		 * shows the failure toast, and unparsable JSON shows the retry toast.
		 */
		protected void onDeleteResult(String response) {
			try {
				if (response == null) {
					ActivityNavigator.showToast("暂无网络，请检查网络");
				} else {
					try {
						JSONObject object = new JSONObject(response);
						final ApiErrorCode errorCode = ApiErrorCode
								.fromResponse(object);
						if (errorCode == ApiErrorCode.SUCCESS) {
							ActivityNavigator.showToast("已删除！");
							adapter.removeComment(comment);
						} else {
							ActivityNavigator.showToast("删除失败！");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						ActivityNavigator.showToast("操作失败，请重试！");
					}
				}
			} catch (Exception e) {

				e.printStackTrace();
			} finally {
				// Runs after every outcome above, including unexpected exceptions, so the progress
				// dialog is closed in each case.
				adapter.activity.dismissDialog(adapter.dialog);
			}
		}

	}

}
