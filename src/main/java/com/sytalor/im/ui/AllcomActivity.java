package com.sytalor.im.ui;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sytalor.im.R;
import com.sytalor.im.adapter.CommentListAdapter;
import com.sytalor.im.model.CommentItemBean;
import com.sytalor.im.sdk.api.ApiErrorCode;
import com.sytalor.im.sdk.image3.NetworkUtil;
import com.sytalor.im.sdk.image3.TaskExecutor;
import com.sytalor.im.sdk.libwidget.pulltorefresh.PullToRefreshListView;
import com.sytalor.im.task.CommentPostTask;
import com.sytalor.im.util.ActivityNavigator;
import com.sytalor.im.util.DateUtils;
import com.sytalor.im.util.HttpRequestHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 全部评论: all comments of one item ("itemType", "itemId"), with pull-down reload, pull-up paging
 * and a dialog to post a comment. "backTitle" labels the back button.
 */
public class AllcomActivity extends BaseActivity implements View.OnClickListener {

	String itemType;
	String itemId;
	PullToRefreshListView commentRefreshList;
	ListView commentListView;
	CommentListAdapter commentAdapter;
	private LoadCommentsTask loadTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.allcom);
		itemType = getIntent().getStringExtra("itemType");
		itemId = getIntent().getStringExtra("itemId");
		// Every request names the item, so the screen closes without one.
		if (TextUtils.isEmpty(itemId)) {
			finish();
			return;
		}
		findViewById(R.id.back_layout).setOnClickListener(this);
		String backTitle = getIntent().getStringExtra("backTitle");
		if (!TextUtils.isEmpty(backTitle)) {
			((TextView) findViewById(R.id.subtitle)).setText(backTitle);
		}
		((TextView) findViewById(R.id.title)).setText("全部评论");
		Button commentButton = (Button) findViewById(R.id.btn_right);
		commentButton.setOnClickListener(this);

		commentRefreshList = (PullToRefreshListView) findViewById(R.id.comment_list);
		commentRefreshList.setPullEnabled(true);
		// 3: pull down reloads, pull up loads older comments.
		commentRefreshList.setMode(3);
		commentListView = (ListView) commentRefreshList.getRefreshableView();
		commentRefreshList.setLastUpdatedLabel(DateUtils.formatRelativeTime(System.currentTimeMillis()));
		commentRefreshList.setOnRefreshListener(new AllcomRefreshListener(this));
		loadComments(null);
	}

	/**
	 * A null cursor reloads the first page; otherwise the comments older than the comment with this
	 * id are appended. A load still running is cancelled first.
	 */
	void loadComments(String cursor) {
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		loadTask = new LoadCommentsTask(this, itemType, itemId);
		TaskExecutor.execute(loadTask, new String[]{cursor});
	}

	void onCommentsLoaded(boolean isMore, ArrayList<CommentItemBean> comments) {
		commentRefreshList.onRefreshComplete();
		if (!isMore) {
			// A failed reload keeps what is shown; with nothing shown it leaves an empty list.
			if (comments == null) {
				ActivityNavigator.showToast("暂无网络，请检查网络");
				if (commentAdapter != null) {
					return;
				}
				comments = new ArrayList<CommentItemBean>();
			}
			commentAdapter = new CommentListAdapter(this, comments);
			commentListView.setAdapter(commentAdapter);
		} else if (comments == null || comments.size() == 0) {
			ActivityNavigator.showToast("没有更多了");
		} else if (commentAdapter != null) {
			commentAdapter.addComments(comments);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			onBackPressed();
			break;
		case R.id.btn_right:
			showCommentDialog();
			break;
		}
	}

	private void showCommentDialog() {
		Dialog dialog = new Dialog(this, R.style.no_frame_dialog);
		View view = LayoutInflater.from(this).inflate(R.layout.comment_input_dialog, null);
		EditText editText = (EditText) view.findViewById(R.id.comment_editText);
		view.findViewById(R.id.comment_cancel).setOnClickListener(new DismissOnClickListener(this, dialog));
		view.findViewById(R.id.comment_submit).setOnClickListener(
				new AllcomSubmitClickListener(this, dialog, editText));
		dialog.setContentView(view);
		dialog.setOnShowListener(new AllcomInputShowListener(this));
		dialog.setCanceledOnTouchOutside(true);
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.show();
	}

	/**
	 * Empty text is refused; otherwise it is posted under a progress dialog, and
	 * AllcomPostSuccessListener reloads the list.
	 */
	void postComment(String content) {
		NetworkUtil.hideKeyboard(this);
		if (TextUtils.isEmpty(content)) {
			ActivityNavigator.showToast(getResources().getString(R.string.comment_post_inputIsNull));
			return;
		}
		Dialog dialog = showProgressDialog(null, null);
		dialog.setCancelable(false);
		new CommentPostTask(this, itemType, itemId, content, dialog, new AllcomPostSuccessListener(this))
				.execute(new Integer[0]);
	}

	@Override
	public void onBackPressed() {
		if (loadTask != null) {
			loadTask.cancel(true);
		}
		finish();
		overridePendingTransition(R.anim.stay, R.anim.push_right_out);
	}

	/**
	 * Holds the activity weakly. Returns null when offline or when the request or its JSON fails.
	 */
	static class LoadCommentsTask extends AsyncTask<String, Void, ArrayList<CommentItemBean>> {
		private WeakReference<AllcomActivity> activityRef;
		private String itemType;
		private String itemId;
		private boolean isMore;

		LoadCommentsTask(AllcomActivity activity, String itemType, String itemId) {
			this.activityRef = new WeakReference<AllcomActivity>(activity);
			this.itemType = itemType;
			this.itemId = itemId;
		}

		@Override
		protected ArrayList<CommentItemBean> doInBackground(String... params) {
			String maxId = params != null && params.length > 0 ? params[0] : null;
			isMore = maxId != null;
			if (!NetworkUtil.isNetworkAvailable()) {
				return null;
			}
			HashMap<String, String> args = new HashMap<String, String>();
			args.put("item_type", itemType);
			args.put("item_id", itemId);
			if (maxId != null) {
				args.put("max_id", maxId);
			}
			ArrayList<CommentItemBean> comments = null;
			try {
				String response = HttpRequestHelper.postRequest("https://api.chat.example/api/1.0/comment/list", args);
				JSONObject json = new JSONObject(response);
				if (ApiErrorCode.fromResponse(json) == ApiErrorCode.SUCCESS) {
					comments = new ArrayList<CommentItemBean>();
					JSONArray data = json.optJSONArray("data");
					for (int i = 0; data != null && i < data.length(); i++) {
						JSONObject item = data.getJSONObject(i);
						CommentItemBean comment = new CommentItemBean();
						comment.setCommentId(item.optString("comment_id"));
						comment.setContent(item.optString("content"));
						comment.setCreationDate(item.optString("creation_date"));
						comment.setItemId(item.optString("item_id", itemId));
						comment.setItemType(item.optString("item_type", itemType));
						comment.setUserAvatar(item.optString("user_avatar"));
						comment.setUserId(item.optString("user_id"));
						comment.setUserName(item.optString("user_name"));
						comments.add(comment);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return comments;
		}

		@Override
		protected void onPostExecute(ArrayList<CommentItemBean> result) {
			AllcomActivity activity = activityRef.get();
			if (activity != null && !isCancelled()) {
				activity.onCommentsLoaded(isMore, result);
			}
		}
	}
}
