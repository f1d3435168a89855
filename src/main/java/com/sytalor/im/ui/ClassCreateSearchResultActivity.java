/*
 * Shows the classes found by a search, taken from a JSON string in the launching intent, and lets
 * the user act on each one or create a new class. onCreate reads the intent extras and an online
 * config flag, builds the views, then parses the JSON into ResultItem rows shown by ResultAdapter
 * in a vertical RecyclerView. An empty result switches to the bottom layout with a create-class
 * hint; otherwise the top layout with the list is shown. When launched with the isHow extra set to
 * true, the activity registers itself with ActivityStackHelper.
 */
package com.sytalor.im.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytalor.im.R;
import com.sytalor.im.base.App;
import com.sytalor.im.sdk.image3.ImageSizeUtil;
import com.sytalor.im.sdk.image3.ImageUtils;
import com.sytalor.im.util.ActivityNavigator;
import com.sytalor.im.util.ActivityStackHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ClassCreateSearchResultActivity extends BaseActivity implements
		View.OnClickListener {

	private RecyclerView resultList;
	private TextView createButton;
	private String jsonData;
	/**
	 * Online config value read at create time. Only the exact string "1" enables the create
	 * button; null or any other value hides it.
	 */
	private String isOpenRegister;
	private TextView resultInfoText;
	private String schoolName;
	private String className;
	private String classId;
	private ResultAdapter adapter;
	private boolean fromHow;
	/**
	 * Location extras default to -1 when absent from the intent.
	 */
	private int provinceId;
	private int cityId;
	private boolean isSearchByClassid;
	private int blockId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.class_create_search_result);
		isSearchByClassid = getIntent()
				.getBooleanExtra("isSearchByClassid", false);
		provinceId = getIntent().getIntExtra("provinceId", -1);
		cityId = getIntent().getIntExtra("cityId", -1);
		blockId = getIntent().getIntExtra("blockId", -1);
		schoolName = getIntent().getStringExtra("schoolName");
		className = getIntent().getStringExtra("className");
		classId = getIntent().getStringExtra("classId");
		jsonData = getIntent().getStringExtra("jsonData");
		// Must be read before initViews, which decides from it whether the create button is shown.
		isOpenRegister = com.umeng.analytics.MobclickAgent.getConfigParams(App.getInstance(),
				"is_open_register");
		initViews();
		loadResults();
		fromHow = getIntent().getBooleanExtra("isHow", false);
		if (fromHow) {
			ActivityStackHelper.getInstance().addActivity(this);
		}
	}

	private void initViews() {
		TextView title = (TextView) findViewById(R.id.title);
		findViewById(R.id.back_layout).setOnClickListener(this);
		title.setText(R.string.join_class);
		resultList = (RecyclerView) findViewById(R.id.result_recyclerView);
		resultInfoText = (TextView) findViewById(R.id.resultInfo_textView);
		createButton = (TextView) findViewById(R.id.create_textView);
		if ("1".equals(isOpenRegister)) {
			createButton.setOnClickListener(this);
		} else {
			createButton.setVisibility(View.GONE);
		}
	}

	/**
	 * A missing or empty jsonData, or a missing "data" array, gives an empty list and the no-class
	 * layout. A malformed entry stops parsing there, but the items parsed before it are kept and
	 * shown.
	 */
	private void loadResults() {
		LinearLayoutManager llm = new LinearLayoutManager(this);
		llm.setOrientation(LinearLayoutManager.VERTICAL);
		resultList.setLayoutManager(llm);
		List<ResultItem> items = new ArrayList<ResultItem>();
		try {
			if (!TextUtils.isEmpty(jsonData)) {
				JSONObject json = new JSONObject(jsonData);
				JSONArray jsons = json.getJSONArray("data");
				if (jsons != null && jsons.length() > 0) {
					for (int i = 0; i < jsons.length(); i++) {
						JSONObject classItem = jsons.getJSONObject(i);
						String classId = classItem.optString("class_id", "");
						String className = classItem
								.optString("class_name", "");
						String classAvatar = classItem.optString(
								"class_avatar", "");
						String schoolName = classItem.optString("school_name",
								"");
						int isVerified = classItem.optInt("is_v", 0);
						// The joined flag comes from is_join here, whereas the invite list reads
						// status.
						int isJoined = classItem.optInt("is_join", 0);
						ResultItem item = new ResultItem();
						item.isVerified = isVerified == 1;
						// Joins school and class with a space; for example, school "A" and class
						// "B" give "A B", and missing names leave a bare space.
						item.title = schoolName + " " + className;
						item.classId = classId;
						item.avatarUrl = classAvatar;
						item.isJoined = isJoined == 1;
						items.add(item);
					}
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		adapter = new ResultAdapter(ClassCreateSearchResultActivity.this, items);
		resultList.setAdapter(adapter);
		resultList.forceLayout();
		// Zero items shows the bottom layout with the hint text; otherwise the top layout and list
		// are shown.
		if (items.size() == 0) {
			resultInfoText.setText(R.string.class_create_result_noclass_youcan);
			findViewById(R.id.bottom_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.top_layout).setVisibility(View.GONE);
		} else {
			resultInfoText.setText(R.string.class_create_result_noclass);
			findViewById(R.id.bottom_layout).setVisibility(View.GONE);
			findViewById(R.id.top_layout).setVisibility(View.VISIBLE);
		}

	}

	class ResultItem {
		public String avatarUrl;
		public String title;
		public String classId;
		public boolean isVerified;
		public boolean isJoined;
	}

	/**
	 * Static holder whose view fields are filled in by buildViewHolder once per inflated row, not
	 * by its constructor.
	 */
	public static class ResultViewHolder extends RecyclerView.ViewHolder {
		ImageView avatar;
		TextView title;
		TextView desc;
		View accept;
		View reject;
		View alreadyJoin;
		public ResultViewHolder(View v) {
			super(v);
		}
	}

	/**
	 * A raw RecyclerView.Adapter, so onBindViewHolder casts each holder back to ResultViewHolder;
	 * buildViewHolder is the only place holders are created, so the cast holds.
	 */
	class ResultAdapter extends RecyclerView.Adapter {
		Context context;
		private LayoutInflater inflater;
		private List<ResultItem> items;
		private int avatarSize;
		private String avatarSuffix;

		public ResultAdapter(Context context, List<ResultItem> items) {
			this.context = context;
			inflater = LayoutInflater.from(context);
			this.items = items;
			avatarSize = getResources().getDimensionPixelSize(
					R.dimen.size_45dp);
			avatarSuffix = ImageSizeUtil.getSizeSuffix(avatarSize);

		}

		@Override
		public int getItemCount() {
			// loadResults always passes a list, possibly empty, so items is never null here.
			return items.size();
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			bindItem((ResultViewHolder) holder, position);
		}

		public void bindItem(ResultViewHolder viewHolder, int position) {

			ResultItem item = items.get(position);
			if (!TextUtils.isEmpty(item.avatarUrl)) {
				ImageUtils.showImageWithDefault(item.avatarUrl + avatarSuffix,
						viewHolder.avatar, R.drawable.avatar_person);
			} else {
				viewHolder.avatar.setImageResource(R.drawable.avatar_person);
			}
			// Reject is always hidden; each row shows either the joined marker or the accept
			// button.
			viewHolder.reject.setVisibility(View.GONE);
			if (item.isJoined) {
				viewHolder.alreadyJoin.setVisibility(View.VISIBLE);
				viewHolder.accept.setVisibility(View.GONE);
			} else {
				viewHolder.alreadyJoin.setVisibility(View.INVISIBLE);
				viewHolder.accept.setVisibility(View.VISIBLE);
				// The listener is rebound on every bind because holders are reused across
				// positions.
				viewHolder.accept
						.setOnClickListener(new SearchResultClickListener(this,
								item));
			}
			viewHolder.title.setText(item.title);
			viewHolder.desc.setText("班级号：" + item.classId);
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
				int viewType) {
			return buildViewHolder(parent, viewType);
		}

		public ResultViewHolder buildViewHolder(ViewGroup parent, int viewType) {
			View convertView = inflater.inflate(
					R.layout.class_create_searchresult_item, parent, false);
			ResultViewHolder viewHolder = new ResultViewHolder(convertView);
			viewHolder.avatar = (ImageView) convertView
					.findViewById(R.id.user_avatar);
			viewHolder.title = (TextView) convertView.findViewById(R.id.title);
			viewHolder.desc = (TextView) convertView.findViewById(R.id.desp);
			viewHolder.accept = convertView.findViewById(R.id.accept);
			viewHolder.reject = convertView.findViewById(R.id.reject);
			viewHolder.alreadyJoin = convertView
					.findViewById(R.id.already_join);
			return viewHolder;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back_layout:
			onBackPressed();
			break;
		case R.id.create_textView:
			ActivityNavigator.openCreateClass(this);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Plays the push-right animation after the default back handling finishes the activity.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

}
