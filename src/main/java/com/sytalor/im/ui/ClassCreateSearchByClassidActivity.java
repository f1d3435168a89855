/*
 * Lets the user join a class by typing a class number, scanning a QR code, or accepting a pending
 * invitation. onCreate builds the views and schedules a short-delay keyboard task. Each onResume
 * starts LoadInvitesTask, which posts to the invite-list endpoint off the main thread, parses the
 * JSON into InviteInfo rows and hands them to InviteAdapter; the invite section is hidden when
 * nothing comes back. Tapping search validates the input, then runs SearchClassTask behind a
 * non-cancelable progress dialog and either opens the class result screen or shows a toast. A scan
 * result arrives through onActivityResult and is passed on to the scan-result screen.
 */
package com.sytalor.im.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sytalor.im.R;
import com.sytalor.im.classapi.ClassApi;
import com.sytalor.im.model.IMClass;
import com.sytalor.im.sdk.base.SdkException;
import com.sytalor.im.sdk.image3.ImageSizeUtil;
import com.sytalor.im.sdk.image3.ImageUtils;
import com.sytalor.im.sdk.image3.NetworkUtil;
import com.sytalor.im.util.ActivityNavigator;
import com.sytalor.im.util.HttpRequestHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassCreateSearchByClassidActivity extends BaseActivity implements
		View.OnClickListener {
	EditText searchInput;
	ListView inviteList;
	private Dialog loadingDialog;
	/**
	 * Last text read from the input by searchClass, and the id handed to SearchClassTask.
	 */
	private String searchText;
	/**
	 * Runs the delayed SearchKeyboardTask. It is created in initViews and cancelled in onDestroy,
	 * so a task still pending is discarded with the activity.
	 */
	private Timer keyboardTimer;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.class_create_searchbyid);
		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not only on first creation, so the invite section is reloaded
		// whenever the user comes back to this screen.
		new LoadInvitesTask(this).execute(new Integer[0]);
	}

	@Override
	protected void onDestroy() {
		if (keyboardTimer != null) {
			keyboardTimer.cancel();
			keyboardTimer = null;
		}
		super.onDestroy();
	}

	public void initViews() {
		TextView title = (TextView) findViewById(R.id.title);
		inviteList = (ListView) findViewById(R.id.invite_list);
		searchInput = (EditText) findViewById(R.id.content_editText);
		title.setText(getResources().getString(R.string.join_class));
		// Strips any drawables the layout placed around the search box.
		searchInput.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
				null);
		searchInput.addTextChangedListener(textWatcher);
		findViewById(R.id.back_layout).setOnClickListener(this);
		findViewById(R.id.search_class).setOnClickListener(this);
		findViewById(R.id.scan_class_qr_code).setOnClickListener(this);
		// Focus is taken first. The keyboard task then runs 100 ms later on the Timer's own
		// thread, using the input manager captured here.
		searchInput.requestFocus();
		final InputMethodManager inputManager = (InputMethodManager) searchInput
				.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		keyboardTimer = new Timer();
		keyboardTimer.schedule(new SearchKeyboardTask(this, inputManager), 100);
	}

	/**
	 * One parsed invite entry. loadInvites fills the strings with empty-string defaults and sets
	 * the flags to true only for a value of 1.
	 */
	class InviteInfo {
		public String inviterName;
		public String classAvatar;
		public String className;
		public String classId;
		public boolean isVerified;
		public boolean alreadyJoined;
	}

	/**
	 * ListView adapter over the invite rows. The avatar suffix is worked out once from the 45dp
	 * size in pixels and appended to every avatar URL.
	 */
	class InviteAdapter extends BaseAdapter {
		private List<InviteInfo> inviteItems;
		Context context;
		private LayoutInflater inflater;
		private int avatarSize;
		private String avatarSuffix;

		public InviteAdapter(Context context, List<InviteInfo> inviteItems) {
			this.context = context;
			inflater = LayoutInflater.from(context);
			this.inviteItems = inviteItems;
			avatarSize = getResources().getDimensionPixelSize(
					R.dimen.size_45dp);
			avatarSuffix = ImageSizeUtil.getSizeSuffix(avatarSize);

		}

		@Override
		public int getCount() {
			// A null list counts as zero rows, although showInvites only installs the adapter with
			// a non-empty list.
			return inviteItems == null ? 0 : inviteItems.size();
		}

		@Override
		public Object getItem(int position) {
			return inviteItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class InviteViewHolder {
			ImageView avatar;
			TextView title;
			TextView desc;

			View accept;
			View reject;
			View alreadyJoin;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.class_create_searchresult_item, parent,
						false);
			}
			// Views are looked up again on every call, whether or not convertView was recycled, so
			// the holder only groups them locally.
			InviteViewHolder viewHolder = new InviteViewHolder();
			viewHolder.avatar = (ImageView) convertView
					.findViewById(R.id.user_avatar);
			viewHolder.title = (TextView) convertView.findViewById(R.id.title);
			viewHolder.desc = (TextView) convertView.findViewById(R.id.desp);
			viewHolder.accept = convertView.findViewById(R.id.accept);
			viewHolder.reject = convertView.findViewById(R.id.reject);
			viewHolder.alreadyJoin = convertView
					.findViewById(R.id.already_join);
			InviteInfo item = inviteItems.get(position);
			// An empty avatar string, which is the parse default, shows the placeholder directly
			// instead of requesting an image.
			if (!TextUtils.isEmpty(item.classAvatar)) {
				ImageUtils.showImageWithDefault(item.classAvatar
						+ avatarSuffix, viewHolder.avatar,
						R.drawable.avatar_person);
			} else {
				viewHolder.avatar.setImageResource(R.drawable.avatar_person);
			}
			// Reject is hidden on every row. A row shows either the joined marker or the accept
			// button, never both.
			viewHolder.reject.setVisibility(View.GONE);
			if (item.alreadyJoined) {
				viewHolder.alreadyJoin.setVisibility(View.VISIBLE);
				viewHolder.accept.setVisibility(View.GONE);
			} else {
				// INVISIBLE rather than GONE keeps the marker's space in the row layout.
				viewHolder.alreadyJoin.setVisibility(View.INVISIBLE);
				viewHolder.accept.setVisibility(View.VISIBLE);
				// A new listener is attached on every bind, so a recycled row acts on the item now
				// at this position.
				viewHolder.accept
						.setOnClickListener(new SearchResultShareClickListener(
								this, item));
			}
			viewHolder.title.setText("加班级通知");
			viewHolder.desc.setText(item.inviterName + "邀请您加入"
					+ item.className);
			return convertView;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_layout:
			// The keyboard is hidden before leaving so it does not stay open over the previous
			// screen.
			NetworkUtil.hideKeyboard(this);
			onBackPressed();
			break;
		case R.id.search_class:
			searchClass();
			break;
		case R.id.scan_class_qr_code:
			ActivityNavigator.openCapture(ClassCreateSearchByClassidActivity.this);
			break;
		default:
			break;
		}
	}

	/**
	 * Fetches one class by id off the main thread. The outcome travels in imClass and
	 * errorMessage, not in the returned integer, which is always 0.
	 */
	class SearchClassTask extends AsyncTask<Integer, Integer, Integer> {
		String classId;
		IMClass imClass;
		String errorMessage;

		public SearchClassTask(String searchText) {
			this.classId = searchText;
		}

		@Override
		protected Integer doInBackground(Integer... params) {
			// With no network, neither field is set and onSearchResult shows the not-found toast.
			// searchClass checks the network before it starts this task.
			if (NetworkUtil.isNetworkAvailable()) {
				try {
					imClass = ClassApi.fetchClass(classId);
				} catch (SdkException e) {
					// A non-empty exception message takes priority over the class result in
					// onSearchResult.
					errorMessage = e.getMessage();
				}
			}

			return 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			onSearchResult(result);
		}

		protected void onSearchResult(Integer result) {
			// The dialog is dismissed first on every outcome, because searchClass made it
			// non-cancelable.
			dismissDialog(loadingDialog);
			if (!TextUtils.isEmpty(errorMessage)) {
				ActivityNavigator.showToast(errorMessage);
			} else {
				if(imClass == null)
					ActivityNavigator.showToast("您所搜索的班级不存在！");
				else {
					ActivityNavigator.openScanClassResultByClass(
							ClassCreateSearchByClassidActivity.this, imClass);
				}
				
			}
		}

	}

	/**
	 * Holds the activity only through a weak reference, so showInvites does nothing once the
	 * activity has been collected.
	 */
	class LoadInvitesTask extends AsyncTask<Integer, Integer, List<InviteInfo>> {
		private WeakReference<ClassCreateSearchByClassidActivity> activityRef;

		public LoadInvitesTask(ClassCreateSearchByClassidActivity activity) {
			activityRef = new WeakReference<ClassCreateSearchByClassidActivity>(
					activity);
		}

		@Override
		protected List<InviteInfo> doInBackground(Integer... params) {
			return loadInvites(params);
		}

		@Override
		protected void onPostExecute(List<InviteInfo> result) {
			showInvites(result);
		}

		/**
		 * Returns null when offline, when the request throws, or when the body is not valid JSON.
		 * Returns a list, possibly empty, when the body parses. For example, data
		 * [{"class_id":"7","status":1}] gives one item with alreadyJoined true and every other
		 * string empty.
		 */
		protected List<InviteInfo> loadInvites(Integer... params) {
			List<InviteInfo> inviteList = null;
			if (NetworkUtil.isNetworkAvailable()) {
				try {
					String data = HttpRequestHelper
							.postRequest(
									"https://api.classchat.example/api/1.0/user/my_invite_list",
									null);
					List<InviteInfo> parsedList = new ArrayList<ClassCreateSearchByClassidActivity.InviteInfo>();
					try {
						JSONObject json = new JSONObject(data);
						// getJSONArray throws when "data" is missing or is not an array, so that
						// case also returns null.
						JSONArray jsons = json.getJSONArray("data");
						if (jsons != null && jsons.length() > 0) {
							for (int i = 0; i < jsons.length(); i++) {
								JSONObject classItem = jsons.getJSONObject(i);
								String classId = classItem.optString(
										"class_id", "");
								String className = classItem.optString(
										"class_name", "");
								String classAvatar = classItem.optString(
										"class_avatar", "");
								String inviterName = classItem.optString(
										"invite_user_name", "");
								// A flag counts as true only for exactly 1; any other value, or a
								// missing key, gives false.
								int isVerified = classItem.optInt("is_v", 0);
								// status 1 marks the invite as already joined, and the adapter
								// then shows the joined marker instead of accept.
								int isJoined = classItem.optInt("status", 0);

								InviteInfo item = new InviteInfo();
								item.isVerified = isVerified == 1;
								item.inviterName = inviterName;
								item.classAvatar = classAvatar;
								item.className = className;
								item.classId = classId;
								item.alreadyJoined = isJoined == 1;
								parsedList.add(item);
							}
						}
						// only a fully parsed list is returned
						inviteList = parsedList;

					} catch (JSONException e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			return inviteList;
		}

		protected void showInvites(List<InviteInfo> inviteList) {
			ClassCreateSearchByClassidActivity activity = activityRef.get();
			if (activity == null)
				return;
			// Null and empty results both hide the whole invite section.
			if (inviteList != null && inviteList.size() > 0) {
				activity.inviteList.setAdapter(new InviteAdapter(activity, inviteList));
				findViewById(R.id.invite_list_layout).setVisibility(
						View.VISIBLE);
			} else {
				findViewById(R.id.invite_list_layout).setVisibility(View.GONE);
			}
		}

	}

	/**
	 * A field initializer runs before onCreate, so the watcher already exists when initViews
	 * attaches it.
	 */
	private TextWatcher textWatcher = new SearchTextWatcher(this);

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 105 with RESULT_OK is handled; the scanned text is read from the
		// EXTRA_TEXT extra.
		if (requestCode == 105) {
			if (resultCode == RESULT_OK) {
				// 扫一扫加班级结果界面
				String result = data.getStringExtra(Intent.EXTRA_TEXT);
				ActivityNavigator.openScanClassResult(
						ClassCreateSearchByClassidActivity.this, result);
			}
		}
	}

	/**
	 * Dismisses any dialog left from an earlier search, then validates. The input must be
	 * non-empty and left unchanged by normalizeClassId. If normalizing alters the text at all, it
	 * is rejected as an invalid class number rather than searched in its normalized form.
	 */
	private void searchClass() {
		dismissDialog(loadingDialog);
		searchText = searchInput.getText().toString();
		if (TextUtils.isEmpty(searchText)) {
			ActivityNavigator.showToast("请您输入班级号");
		} else {
			String newText = ImageSizeUtil.normalizeClassId(searchText);
			if (!searchText.equals(newText))
				ActivityNavigator.showToast("请输入正确的班级号");
			else if (!NetworkUtil.isNetworkAvailable())
				ActivityNavigator.showToast("暂无网络，请检查网络");
			else {
				// Non-cancelable, so only onSearchResult closes it.
				loadingDialog = showProgressDialog(null, null);
				loadingDialog.setCancelable(false);
				new SearchClassTask(searchText).execute(0);
			}
		}

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Plays the push-right animation after the default back handling finishes the activity.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
