package com.sytalor.im.ui;

import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;
import com.umeng.fb.model.UserReply;
import com.sytalor.im.R;

import java.util.List;

/**
 * 意见反馈: the Umeng feedback conversation. The list header, which leads to the contact screen,
 * stays hidden above the first reply until the list is pulled down.
 */
public class NewFeedbackActivity extends BaseActivity {

	View headerView;
	ListView listView;
	EditText inputEdit;
	BaseAdapter feedbackAdapter;
	Conversation feedbackHelper;

	/**
	 * Measured height of the header, its top padding while shown, and where the current touch went
	 * down; FeedbackListTouchListener moves the header with them.
	 */
	int headerHeight;
	int headerShownPadding;
	int touchStartY;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_feedback);
		feedbackHelper = new FeedbackAgent(this).getDefaultConversation();

		findViewById(R.id.back_layout).setOnClickListener(new FeedbackCloseListener(this));
		((TextView) findViewById(R.id.title)).setText(R.string.feedback_name);
		inputEdit = (EditText) findViewById(R.id.feedback_input);
		findViewById(R.id.feedback_send).setOnClickListener(new FeedbackSendListener(this));

		listView = (ListView) findViewById(R.id.feedback_list);
		initHeader();
		feedbackAdapter = new ReplyAdapter();
		listView.setAdapter(feedbackAdapter);
		refreshList();
	}

	/**
	 * Adds the header to the list and hides it: top padding -headerHeight and GONE, the state the
	 * touch listener returns it to.
	 */
	private void initHeader() {
		headerView = LayoutInflater.from(this).inflate(R.layout.new_feedback_header, listView, false);
		headerView.findViewById(R.id.contact_entry).setOnClickListener(new FeedbackContactClickListener(this));
		listView.addHeaderView(headerView);
		headerView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		headerHeight = headerView.getMeasuredHeight();
		headerShownPadding = headerView.getPaddingTop();
		headerView.setPadding(headerView.getPaddingLeft(), -headerHeight, headerView.getPaddingRight(),
				headerView.getPaddingBottom());
		headerView.setVisibility(View.GONE);
		listView.setOnTouchListener(new FeedbackListTouchListener(this));
		listView.setOnScrollListener(new FeedbackListScrollListener(this));
	}

	/**
	 * Shows the replies as they are now and syncs the conversation; FeedbackDataListener redraws
	 * the list once the sync has reported.
	 */
	void refreshList() {
		feedbackAdapter.notifyDataSetChanged();
		feedbackHelper.sync(new FeedbackDataListener(this));
	}

	/**
	 * The conversation's replies, oldest first: the user's on the right, the developer's on the
	 * left.
	 */
	class ReplyAdapter extends BaseAdapter {

		private List<Reply> replies = feedbackHelper.getReplyList();

		@Override
		public void notifyDataSetChanged() {
			replies = feedbackHelper.getReplyList();
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return replies.size();
		}

		@Override
		public Object getItem(int position) {
			return replies.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(NewFeedbackActivity.this).inflate(R.layout.new_feedback_item,
						parent, false);
			}
			Reply reply = replies.get(position);
			TextView contentView = (TextView) convertView.findViewById(R.id.reply_content);
			TextView dateView = (TextView) convertView.findViewById(R.id.reply_date);
			contentView.setText(reply.getContent());
			dateView.setText(DateFormat.format("yyyy-MM-dd kk:mm", reply.getDatetime()));
			((LinearLayout) convertView).setGravity(reply instanceof UserReply ? Gravity.RIGHT : Gravity.LEFT);
			return convertView;
		}
	}
}
