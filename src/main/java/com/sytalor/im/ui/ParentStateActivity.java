/*
 * Shows one class's parent-state feed in a pull-to-refresh list, lets the user comment on a
 * selected state, and opens the publish screen. The class comes from the launching intent, and the
 * screen closes at once without it. loadStates replaces any running LoadStatesTask. The task
 * fetches states off the UI thread and, on full reloads, falls back to or updates CacheStore, then
 * hands the list to onStatesLoaded. onStatesLoaded rebuilds the adapter, appends to it, or shows
 * the empty view or a toast, and then sets the list's pull mode from the item count.
 */
package com.sytalor.im.ui;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sytalor.im.R;
import com.sytalor.im.adapter.ClassStateAdapter;
import com.sytalor.im.base.CacheStore;
import com.sytalor.im.classapi.ClassStateApi;
import com.sytalor.im.model.ClassState;
import com.sytalor.im.model.IMClass;
import com.sytalor.im.sdk.image3.ImageSizeUtil;
import com.sytalor.im.sdk.image3.ImageUtils;
import com.sytalor.im.sdk.image3.NetworkUtil;
import com.sytalor.im.sdk.image3.TaskExecutor;
import com.sytalor.im.sdk.libwidget.pulltorefresh.PullToRefreshBase;
import com.sytalor.im.sdk.libwidget.pulltorefresh.PullToRefreshListView;
import com.sytalor.im.task.CommentPostTask;
import com.sytalor.im.util.ActivityNavigator;
import com.sytalor.im.util.DateUtils;
import com.sytalor.im.util.UserPrefs;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ParentStateActivity extends BaseActivity implements OnClickListener {
    /**
     * Scope code sent to the state API, the comment task and the publish screen. The adapter is
     * built with it too.
     */
    public static final int TYPE_CLASS = 4;
	IMClass imClass;
	PullToRefreshListView refreshListView;
	ListView listView;
	/**
	 * At most one load task is tracked; loadStates and onBackPressed cancel it when it has not
	 * finished.
	 */
	LoadStatesTask loadTask = null;
	/**
	 * Stays null until a full reload returns states, so code reading it must allow for that case.
	 */
	ClassStateAdapter adapter = null;
	View commentPanel;
	EditText commentEdit;
	private View emptyCycleView;

	private PullToRefreshBase.OnRefreshListener refreshListener = new ParentStateRefreshListener(this);
	/**
	 * Starts true so the first onResume refreshes. The publish icon sets it again, so coming back
	 * from the publish screen reloads the feed.
	 */
	private boolean shouldRefresh = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.parent_state);
        imClass = (IMClass) getIntent().getSerializableExtra("IMClass");
		// Finishing before any view setup means every later method can rely on imClass being
		// non-null.
		if (imClass == null) {
			finish();
			return;
		}

        findViewById(R.id.back_layout).setOnClickListener(this);
        ImageView imageView = (ImageView) findViewById(R.id.icon_right);
        imageView.setImageResource(R.drawable.icon_newchat);
        imageView.setVisibility(View.VISIBLE);
        imageView.setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.parent_state);
        TextView subtitle = (TextView) findViewById(R.id.subtitle);
        subtitle.setText(R.string.org_class);

        // configure the pull-to-refresh list
        refreshListView = (PullToRefreshListView) findViewById(R.id.class_state);
		refreshListView.setPullEnabled(true);
		// The list starts in mode 1; onStatesLoaded later switches between modes 1 and 3 by item
		// count.
		refreshListView.setMode(1);
		refreshListView.setCurrentMode(1);
		listView = (ListView) refreshListView.getRefreshableView();

		refreshListView.setLastUpdatedLabel(DateUtils.formatRelativeTime(System.currentTimeMillis()));
		refreshListView.setOnRefreshListener(refreshListener);

        // The stub is inflated once and given to the list as its empty view. The publish shortcut
        // inside it stays hidden until a full reload finds nothing to show.
        View emptyView = ((ViewStub) findViewById(R.id.empty_view)).inflate();
        emptyCycleView = emptyView.findViewById(R.id.publish_empty_cycle);
        emptyCycleView.setVisibility(View.GONE);
        emptyCycleView.setOnClickListener(this);
        refreshListView.setEmptyView(emptyView);

        ImageView avatarView = (ImageView) emptyView.findViewById(R.id.user_avatar);
        TextView nameView = (TextView) emptyView.findViewById(R.id.user_name);
        TextView signView = (TextView) emptyView.findViewById(R.id.user_sign);
        nameView.setText(imClass.getShowName());
        int size = getResources().getDimensionPixelSize(R.dimen.size_60dp);
        String suffix = ImageSizeUtil.getSizeSuffix(size);
        // The avatar URL from preferences gets a size suffix computed for the 60dp pixel size.
        ImageUtils.showRoundedImage(UserPrefs.getStringPref("avatar_url") + suffix, avatarView, size,
                size, R.drawable.icon_chat_room_avatar_big);

        commentPanel = findViewById(R.id.comment_panel);
        findViewById(R.id.comment_cancel_imageView).setOnClickListener(this);
        findViewById(R.id.comment_ok_imageView).setOnClickListener(this);
        commentEdit = (EditText) findViewById(R.id.comment_conent_editText);

        listView.setOnItemLongClickListener(new ParentStateItemLongClickListener(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The refresh runs only when the flag is set, and the flag is cleared at once, so
		// returning from other screens does not reload unless the publish icon set it again.
		if (shouldRefresh) {
			refreshListView.setRefreshing();
			shouldRefresh = false;
		}
	}

	/**
	 * A null msgId makes the task do a full reload, and a non-null one is sent as the paging
	 * bound. A running task is cancelled first, so its result is dropped in deliverStates and
	 * cannot overwrite the newer one.
	 */
	void loadStates(String msgId) {
		if (loadTask != null && loadTask.getStatus() != Status.FINISHED) {
			loadTask.cancel(true);
		}

		loadTask = new LoadStatesTask(this, imClass);
		TaskExecutor.execute(loadTask, new String[]{msgId});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			onBackPressed();
			break;
		case R.id.icon_right:
			shouldRefresh = true;
			ActivityNavigator.openPublishParentState(this, imClass, 0, TYPE_CLASS);
			break;
		case R.id.comment_cancel_imageView:
			hideCommentPanel();
			break;
		case R.id.comment_ok_imageView:
			// The state picked in the adapter is commented on. postComment does nothing when none
			// is selected.
			postComment(adapter.getSelectedState());
			break;
		case R.id.publish_empty_cycle:
			ActivityNavigator.openPublishParentState(this, imClass, 0, TYPE_CLASS);
			break;
		default:
			break;
		}
	}

	public void showCommentPanel() {
		commentPanel.setVisibility(View.VISIBLE);
		NetworkUtil.showKeyboard(commentEdit);
	}

	private void postComment(ClassState state) {
		if (state != null) {
			// The non-cancelable progress dialog is shown before the text is checked. Empty text
			// only shows a toast and dismisses it. Otherwise CommentPostTask receives the dialog
			// and an AddCommentCallback carrying the state and text.
			Dialog dialog = showProgressDialog(null, null);
			dialog.setCancelable(false);
			String content = commentEdit.getText().toString();
			if (content.length() == 0) {
				ActivityNavigator.showToast(getResources().getString(R.string.comment_post_inputIsNull));
				dismissDialog(dialog);
			} else {
				CommentPostTask task = new CommentPostTask(this, String.valueOf(TYPE_CLASS), state.getMsgId(),
						imClass.getClassId(), content, dialog, new AddCommentCallback(this, state, content));
				task.execute(new Integer[0]);
			}
		}
	}

	final void hideCommentPanel() {
		// Clearing the text and focus before hiding means the next showCommentPanel starts with an
		// empty field.
		commentEdit.setText("");
		commentEdit.clearFocus();
		commentPanel.setVisibility(View.GONE);
		NetworkUtil.hideKeyboard(this);
	}

	@Override
	public void onBackPressed() {
		// Cancelling keeps deliverStates from calling back into the finishing activity.
		if (loadTask != null && loadTask.getStatus() != Status.FINISHED) {
			loadTask.cancel(true);
		}
		finish();
		overridePendingTransition(R.anim.stay, R.anim.push_right_out);
	}

    /**
     * isPaging true means a paging result that is appended. False means a full reload that
     * replaces the list.
     */
    public void onStatesLoaded(boolean isPaging, ArrayList<ClassState> states) {
		// The refresh indicator is stopped first on every path, including the early return below.
		refreshListView.onRefreshComplete();
        if (!isPaging) {
            // An empty full reload shows the publish shortcut only when nothing is displayed yet;
            // otherwise the current list stays and a toast is shown.
            if (states == null || states.size() == 0) {
                if (adapter == null || adapter.getCount() == 0) {
                    emptyCycleView.setVisibility(View.VISIBLE);
                } else {
                    ActivityNavigator.showToast("没有新内容");
                }
            } else {
                // The adapter's item at position 1 is compared with the first fetched state. If
                // their msgIds match, the data is swapped in place and the method returns before
                // the preference write and the pull-mode update.
                if (adapter != null && adapter.getCount() > 1) {
                    ClassState oldNewest = (ClassState)adapter.getItem(1);
                    ClassState newNewest = states.get(0);
                    if (newNewest.getMsgId().equals(oldNewest.getMsgId())) {
                        adapter.setStates(states);
                        ActivityNavigator.showToast("没有新内容");
                        return;
                    }
                }
                // remember the newest state id of this class
                UserPrefs.putStringPref(String.format("newest_parent_state_key%s", imClass.getClassId()),
                        states.get(0).getMsgId() + "@-MSG-@old");
                // A full reload builds a new adapter instead of reusing the old one, which drops
                // any earlier selection.
                adapter = new ClassStateAdapter(this, states, imClass, TYPE_CLASS);
                listView.setAdapter(adapter);
            }
        } else {
            // An empty page only shows a toast. A non-empty page is appended only when an adapter
            // already exists.
            if (states == null || states.size() == 0) {
                ActivityNavigator.showToast("没有更多了");
            } else if (adapter != null) {
                adapter.addStates(states);
            }
        }
        // switch the pull mode depending on how many states are shown
        if (adapter != null) {
            // Example: 17 items keep mode 1, and 18 or more switch to mode 3. The mode is left
            // unchanged while no adapter exists.
            if (adapter.getCount() < 18) {
                refreshListView.setMode(1);
            } else {
                refreshListView.setMode(3);
            }
        }
	}

    /**
     * The task is static and holds the activity through a WeakReference, so a running load does
     * not keep a closed screen in memory.
     */
    static class LoadStatesTask extends AsyncTask<Object, Void, ArrayList<ClassState>> {
        private boolean isPaging = false;
		private WeakReference<ParentStateActivity> activityRef;
		private IMClass imClass;

		public LoadStatesTask(ParentStateActivity activity, IMClass imClass) {
			activityRef = new WeakReference<ParentStateActivity>(activity);
			this.imClass = imClass;
		}

        @Override
        protected ArrayList<ClassState> doInBackground(Object... params) {
            return fetchStates((String[]) params);
        }

		protected ArrayList<ClassState> fetchStates(String... params) {
			// The first parameter is the paging bound. isPaging is set here on the background
			// thread and read later in onPostExecute.
			String maxId = params != null && params.length > 0 ? params[0] : null;
            isPaging = maxId != null;
			ArrayList<ClassState> states = null;
			// Without network the list stays null: a full reload then uses the cache, and a page
			// request leads to the no-more toast.
			if (NetworkUtil.isNetworkAvailable()) {
				states = ClassStateApi.listStatusesByScope(imClass.getClassId(), maxId, TYPE_CLASS);
			}
            // Only full reloads use the cache. A null result falls back to the cached list;
            // otherwise the fetched list is saved.
            if (!isPaging) {
                if (states == null || states.size() < 0) {
                    states = CacheStore.loadParentStates(imClass.getClassId());
                } else {
                    CacheStore.saveParentStates(imClass.getClassId(), states);
                }
            }
            return states;
		}

        @Override
        protected void onPostExecute(ArrayList<ClassState> result) {
            deliverStates(result);
        }

        protected void deliverStates(ArrayList<ClassState> states) {
			ParentStateActivity activity = activityRef.get();
			// The result is dropped when the activity has been collected or the task was
			// cancelled.
			if (activity != null && !isCancelled()) {
                activity.onStatesLoaded(isPaging, states);
            }
		}
	}
}
