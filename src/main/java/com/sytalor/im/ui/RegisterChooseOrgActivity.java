/*
 * Runs the registration step in which the user picks a province, city and block (a region tree),
 * then a school, group and class (an org tree), then a parent role, and enters a student name.
 * Earlier choices can arrive as Intent extras; initViews and setOrgs restore them onto the
 * buttons. Lists come from RegionDao and OrgDao and are kept in two maps. When a block has no
 * stored schools, OrgListTask loads them from the server, saves them through OrgDao and calls
 * setOrgs again. Each button opens a single-choice dialog. checkAndRegister validates every level
 * in order, and RegisterTask then posts all ids and opens the main screen on success.
 */
package com.sytalor.im.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.sytalor.im.R;
import com.sytalor.im.classapi.UserAccount;
import com.sytalor.im.db.OrgDao;
import com.sytalor.im.db.RegionDao;
import com.sytalor.im.model.Org;
import com.sytalor.im.model.Region;
import com.sytalor.im.sdk.api.ApiErrorCode;
import com.sytalor.im.sdk.image3.NetworkUtil;
import com.sytalor.im.util.ActivityNavigator;
import com.sytalor.im.util.HttpRequestHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterChooseOrgActivity extends BaseActivity implements android.view.View.OnClickListener {
	// -1 means "other" was chosen, -2 means nothing can be chosen
	int provinceId;
	int cityId;
	int blockId;
	int schoolId;
	int groupId;
	int classId;
	int roleId;
	Button provinceButton;
	Button cityButton;
	Button blockButton;
	Button schoolButton;
	Button groupButton;
	Button classButton;
	Button parentButton;
	/**
	 * Keyed by parent region id. Key 1 holds the provinces, because the top level is listed under
	 * parent id 1.
	 */
	private Map<Integer, List<Region>> regionCache;
	// keyed by "<parent id>@<org type>"
	private Map<String, List<Org>> orgCache;
	/**
	 * Appended as one extra last item in the school, group and class dialogs. That item is
	 * preselected when the matching id is -1.
	 */
	String otherLabel = "其他";
	private String phone;
	private String code;
	private String password;
	/**
	 * parentRoles and parentRoleIds are parallel resource arrays: the label at index i belongs to
	 * the id at index i.
	 */
	String[] parentRoles;
	int[] parentRoleIds;
	private String stuName;
	private EditText studentEditText;
	private Button nextStepButton;
	private Button returnLoginButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_chooseorg);
		Intent data = getIntent();
		phone = data.getStringExtra("phone");
		code = data.getStringExtra("code");
		password = data.getStringExtra("password");
		provinceId = data.getIntExtra("province_id", -1);
		cityId = data.getIntExtra("city_id", -1);
		blockId = data.getIntExtra("block_id", -1);
		schoolId = data.getIntExtra("school_id", -1);
		groupId = data.getIntExtra("group_id", -1);
		classId = data.getIntExtra("class_id", -1);
		roleId = data.getIntExtra("role_id", -1);
		stuName = data.getStringExtra("stu_name");
		// An empty string keeps the setText call and the later length check working on a real
		// string.
		if(stuName==null){
			stuName = "";
		}
		parentRoles = getResources().getStringArray(R.array.parent_roles);
		parentRoleIds = getResources().getIntArray(R.array.parent_roles_id);
		// Must run after the role arrays load, because initViews looks roleId up in them.
		initViews();
	}
	
	/**
	 * For each level that already has an id, loads the child list, caches it under that id and
	 * shows the chosen name. If the id is not in the list, the button keeps its layout text.
	 */
	public void initViews(){
		provinceButton = (Button) findViewById(R.id.province_button);
		cityButton = (Button) findViewById(R.id.city_button);
		blockButton = (Button) findViewById(R.id.block_button);
		schoolButton = (Button) findViewById(R.id.school_button);
		groupButton = (Button) findViewById(R.id.group_button);
		classButton = (Button) findViewById(R.id.class_button);
		parentButton = (Button) findViewById(R.id.parent_button);
		studentEditText = (EditText) findViewById(R.id.student_editText);
		studentEditText.setText(stuName);
		nextStepButton = (Button) findViewById(R.id.nextStep);
		returnLoginButton = (Button) findViewById(R.id.returnLogin);
		regionCache = new HashMap<Integer, List<Region>>();
		orgCache = new HashMap<String, List<Org>>();
		// The top-level regions (provinces) are stored under parent id 1.
		List<Region> provinces = RegionDao.listByParent(1);
		regionCache.put(1, provinces);
		List<Region> cities = null;
		List<Region> blocks = null;
		if(provinceId>=0){
			cities = RegionDao.listByParent(provinceId);
			regionCache.put(provinceId, cities);
			for(int i = 0; i < provinces.size(); i++){
				Region p = provinces.get(i);
				if(provinceId==p.getRegionId()){
					provinceButton.setText(p.getRegionName());
					break;
				}
			}
		}
		if(cityId>=0){
			blocks = RegionDao.listByParent(cityId);
			regionCache.put(cityId, blocks);
			if(cities!=null){
				for(int i = 0; i < cities.size(); i++){
					Region c = cities.get(i);
					if(cityId==c.getRegionId()){
						cityButton.setText(c.getRegionName());
						break;
					}
				}
			}
		}
		if(blockId>=0){
			if(blocks!=null){
				for(int i = 0; i < blocks.size(); i++){
					Region b = blocks.get(i);
					if(blockId==b.getRegionId()){
						blockButton.setText(b.getRegionName());
						break;
					}
				}
			}
			// Type 1 means schools. If none are stored for this block, the list is fetched
			// asynchronously and setOrgs runs later from OrgListTask.
			List<Org> orgs = OrgDao.listByRegion(blockId, 1);
			if(orgs==null||orgs.isEmpty()){
				new OrgListTask(blockId).execute(0);
			}else{
				setOrgs(blockId, orgs);
			}
		}
		// Region buttons below an unchosen level start disabled. The school, group and class
		// buttons are enabled or disabled only inside setOrgs.
		if(provinceId<0){
			cityButton.setEnabled(false);
			blockButton.setEnabled(false);
		}else if(cityId<0){
			blockButton.setEnabled(false);
		}
		if(roleId>=0){
			for(int i = 0; i < parentRoleIds.length; i++){
				if(roleId==parentRoleIds[i]){
					parentButton.setText(parentRoles[i]);
					break;
				}
			}
		}
		provinceButton.setOnClickListener(this);
		cityButton.setOnClickListener(this);
		blockButton.setOnClickListener(this);
		schoolButton.setOnClickListener(this);
		groupButton.setOnClickListener(this);
		classButton.setOnClickListener(this);
		parentButton.setOnClickListener(this);
		nextStepButton.setOnClickListener(this);
		returnLoginButton.setOnClickListener(this);
	}
	
	/**
	 * Caches the schools under "block@1", then loads the groups (type 2) of the chosen school and
	 * the classes (type 3) of the chosen group, trying orgCache first and OrgDao second. A null
	 * list sets that level's id to -2 and resets the button text.
	 */
	void setOrgs(int blockId, List<Org> orgs){
		List<Org> groups = null;
		List<Org> classes = null;
		// A null argument comes from OrgListTask after it has stored fresh rows, so the rows are
		// read back from OrgDao here.
		if(orgs==null){
			orgs = OrgDao.listByRegion(this.blockId, 1);
		}
		orgCache.put(blockId+"@"+1, orgs);
		if(orgs!=null){
			for(int i = 0; i < orgs.size(); i++){
				Org s = orgs.get(i);
				if(schoolId==s.getOrgId()){
					schoolButton.setText(s.getShortName());
					break;
				}
			}
			groups = orgCache.get(schoolId+"@"+2);
			if(groups==null||orgs.isEmpty()){
				groups = OrgDao.listByParent(schoolId, 2);
			}
		}else{
			// -2 fails checkAndRegister's schoolId < -1 test, so registration stays blocked at
			// this level.
			schoolId = -2;
			schoolButton.setText(getResources().getString(R.string.org_school));
		}
		orgCache.put(schoolId+"@"+2, groups);
		if(groups!=null){
			for(int i = 0; i < groups.size(); i++){
				Org g = groups.get(i);
				if(groupId==g.getOrgId()){
					groupButton.setText(g.getShortName());
					break;
				}
			}
			classes = orgCache.get(groupId+"@"+3);
			if(classes==null||classes.isEmpty()){
				classes = OrgDao.listByParent(groupId, 3);
			}
		}else{
			groupId = -2;
			groupButton.setText(getResources().getString(R.string.org_group));
		}
		orgCache.put(groupId+"@"+3, classes);
		if(classes!=null){
			for(int i = 0; i < classes.size(); i++){
				Org c = classes.get(i);
				if(classId==c.getOrgId()){
					classButton.setText(c.getShortName());
					break;
				}
			}
		}else{
			classId = -2;
			classButton.setText(getResources().getString(R.string.org_class));
		}
		// Example: all regions chosen, schoolId -1 ("other"), groupId -2. School and group are
		// enabled and class is disabled. If any region id is below 0, all three org buttons are
		// disabled.
		if(provinceId<0||cityId<0||this.blockId<0){
			schoolButton.setEnabled(false);
			groupButton.setEnabled(false);
			classButton.setEnabled(false);
		}else{
			if(schoolId<-1){
				schoolButton.setEnabled(true);
				groupButton.setEnabled(false);
				classButton.setEnabled(false);
			}else if(groupId<-1){
				schoolButton.setEnabled(true);
				groupButton.setEnabled(true);
				classButton.setEnabled(false);
			}else{
				schoolButton.setEnabled(true);
				groupButton.setEnabled(true);
				classButton.setEnabled(true);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.province_button:
			List<Region> provinces = regionCache.get(1);
			if (provinces == null || provinces.isEmpty()){
				provinces = RegionDao.listByParent(1);
				regionCache.put(1, provinces);
			}
			// Dialog item i is provinces.get(i), because the labels are built in the same order.
			String[] pArr = new String[provinces.size()];
			int pCheckedItem = -1;
			for (int i = 0; i < provinces.size(); i++) {
				pArr[i] = provinces.get(i).getRegionName();
				if (provinceId >= 0 && provinceId == provinces.get(i).getRegionId()){
					pCheckedItem = i;
				}
			}
			showSingleChoiceDialog(
					getResources().getString(
							R.string.promty_region_province), pArr,
					pCheckedItem, new ChooseRegionClickListener(this,
							provinces, pArr));
			break;
		case R.id.city_button:
			List<Region> cities = regionCache.get(provinceId);
			if (cities == null || cities.isEmpty()){
				cities = RegionDao.listByParent(provinceId);
				regionCache.put(provinceId, cities);
			}
			String[] cArr = new String[cities.size()];
			int cCheckedItem = -1;
			for (int i = 0; i < cities.size(); i++) {
				cArr[i] = cities.get(i).getRegionName();
				if (cityId >= 0 && cityId == cities.get(i).getRegionId()){
					cCheckedItem = i;
				}
			}
			showSingleChoiceDialog(
					getResources().getString(R.string.promty_region_city),
					cArr, cCheckedItem, new ChooseCityClickListener(this,
							cities, cArr));
			break;
		case R.id.block_button:
			List<Region> blocks = regionCache.get(cityId);
			if (blocks == null || blocks.isEmpty()){
				blocks = RegionDao.listByParent(cityId);
				regionCache.put(cityId, blocks);
			}
			String[] bArr = new String[blocks.size()];
			int bCheckedItem = -1;
			for (int i = 0; i < blocks.size(); i++) {
				bArr[i] = blocks.get(i).getRegionName();
				if (blockId >= 0 && blockId == blocks.get(i).getRegionId()){
					bCheckedItem = i;
				}
			}
			showSingleChoiceDialog(
					getResources().getString(R.string.promty_region_block),
					bArr, bCheckedItem, new ChooseBlockClickListener(this,
							blocks, bArr));
			break;
		case R.id.school_button:
			List<Org> schools = orgCache.get(blockId + "@" + 1);
			if (schools == null || schools.isEmpty()) {
				schools = OrgDao.listByRegion(blockId, 1);
				orgCache.put(blockId + "@" + 1, schools);
			}
			// One extra slot holds otherLabel. Example: 3 schools give 4 items, and index 3 is
			// checked when schoolId is -1.
			String[] sArr = new String[schools.size() + 1];
			int sCheckedItem = -1;
			for (int i = 0; i < schools.size() + 1; i++) {
				if (i == schools.size()) {
					sArr[i] = otherLabel;
					if (schoolId == -1) {
						sCheckedItem = i;
					}
				} else {
					sArr[i] = schools.get(i).getShortName();
					// The > -1 guard keeps -1 and -2 from ever matching a real org id.
					if (schoolId > -1 && schoolId == schools.get(i).getOrgId()) {
						sCheckedItem = i;
					}
				}
			}
			showSingleChoiceDialog(
					getResources().getString(R.string.promty_org_school),
					sArr, sCheckedItem, new ChooseSchoolClickListener(this,
							schools, sArr));
			break;
		case R.id.group_button:
			List<Org> grades = orgCache.get(schoolId + "@" + 2);
			if (grades == null || grades.isEmpty()) {
				grades = OrgDao.listByParent(schoolId, 2);
				orgCache.put(schoolId + "@" + 2, grades);
			}
			String[] gArr = new String[grades.size() + 1];
			int gCheckedItem = -1;
			for (int i = 0; i < grades.size() + 1; i++) {
				if (i == grades.size()) {
					gArr[i] = otherLabel;
					if (groupId == -1) {
						gCheckedItem = i;
					}
				} else {
					gArr[i] = grades.get(i).getShortName();
					if (groupId > -1 && groupId == grades.get(i).getOrgId()) {
						gCheckedItem = i;
					}
				}
			}
			showSingleChoiceDialog(
					getResources().getString(R.string.promty_org_group), gArr,
					gCheckedItem, new ChooseGroupClickListener(this, grades,
							gArr));
			break;
		case R.id.class_button:
			List<Org> classes = orgCache.get(groupId + "@" + 3);
			if (classes == null || classes.isEmpty()) {
				classes = OrgDao.listByParent(groupId, 3);
				orgCache.put(groupId + "@" + 3, classes);
			}
			String[] clsArr = new String[classes.size() + 1];
			int clsCheckedItem = -1;
			for (int i = 0; i < classes.size() + 1; i++) {
				if (i == classes.size()) {
					clsArr[i] = otherLabel;
					if (classId == -1) {
						clsCheckedItem = i;
					}
				} else {
					clsArr[i] = classes.get(i).getShortName();
					if (classId > -1 && classId == classes.get(i).getOrgId()) {
						clsCheckedItem = i;
					}
				}
			}
			showSingleChoiceDialog(
					getResources().getString(R.string.promty_org_class), clsArr,
					clsCheckedItem,
					new ChooseClassClickListener(this, classes, clsArr));
			break;
		case R.id.parent_button:
			// There is no break, so if an id repeats, the last match is used. If roleId is unset,
			// the index stays -1 and nothing is preselected.
			int parentIdx = -1;
			for (int i = 0; i < parentRoleIds.length; i++) {
				if(roleId==parentRoleIds[i]){
					parentIdx = i;
				}
			}
			showSingleChoiceDialog(
					getResources().getString(R.string.promty_parent_role),
					parentRoles, parentIdx,
					new ChooseParentRoleClickListener(this));
			break;
		case R.id.nextStep:
			checkAndRegister();
			break;
		case R.id.returnLogin:
			// Sets the slide-out animation for the finish that follows, which returns to the
			// previous screen.
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
			this.finish();
			break;
		}
	}
	
	/**
	 * A checkedItem of -1 shows no item selected. The negative button only dismisses the dialog.
	 */
	private void showSingleChoiceDialog(String title, String[] items, int checkedItem, DialogInterface.OnClickListener listener){
		new AlertDialog.Builder(this)
		.setTitle(title)
		.setSingleChoiceItems(items, checkedItem, listener)
		.setNegativeButton("关闭", new DismissDialogClickListener(this)).create().show();
	}
	
	/**
	 * Checks run in screen order and stop at the first missing choice, so only one toast is shown.
	 * Region ids must be 0 or more; org ids may also be -1 ("other"), but -2 counts as not chosen.
	 */
	private void checkAndRegister(){
		if(provinceId<0){
			ActivityNavigator.showToast("请选择省份！");
		}else if(cityId<0){
			ActivityNavigator.showToast("请选择城市！");
		}else if(blockId<0){
			ActivityNavigator.showToast("请选择地区！");
		}else if(schoolId<-1){
			ActivityNavigator.showToast("请选择学校！");
		}else if(groupId<-1){
			ActivityNavigator.showToast("请选择年级！");
		}else if(classId<-1){
			ActivityNavigator.showToast("请选择班级！");
		}else if(roleId<0){
			ActivityNavigator.showToast("请选择家长身份！");
		}else if(studentEditText.getText().toString().length()<=0){
			ActivityNavigator.showToast("请输入学生姓名！");
		}else{
			// The name is stored only after every check passes, because RegisterTask reads the
			// stuName field.
			stuName = studentEditText.getText().toString();
			new RegisterTask().execute(0);
		}
	}
	
	/**
	 * Flattens the org tree into one list. Each "children" array is parsed with type + 1, so
	 * schools (1) lead to groups (2) and groups to classes (3). Every entry gets the block id as
	 * its region.
	 */
	private void parseOrgs(JSONArray orgsArray, List<Org> orgs, int regionId, int type) throws JSONException{
		for(int i = 0; i < orgsArray.length(); i++){
			JSONObject org = orgsArray.getJSONObject(i);
			Org entry = new Org();
			int orgId = 0;
			// Type 3 entries carry their id under "class_id". Lower types use "org_id".
			if (type<3) {
				orgId = org.getInt("org_id");
			} else {
				orgId = org.getInt("class_id");
			}
			String shortName = org.getString("short_name");
			// org.json returns the text "null" for a JSON null, and that is turned into an empty
			// name.
			if(shortName==null||shortName.equals("null")){
				shortName = "";
			}
			String fullName = org.getString("full_name");
			if(fullName==null||fullName.equals("null")){
				fullName = "";
			}
			int parentId = 0;
			// Without "parent_id", a school takes the block id as its parent. Deeper levels keep
			// 0.
			if(org.has("parent_id")){
				parentId = org.getInt("parent_id");
			}else{
				if(type==1){
					parentId = regionId;
				}
			}
			entry.setOrgId(orgId);
			entry.setShortName(shortName);
			entry.setFullName(fullName);
			entry.setParentId(parentId);
			entry.setRegionId(regionId);
			entry.setType(type);
			orgs.add(entry);
			if(org.has("children")){
				JSONArray child = org.getJSONArray("children");
				if(child!=null && child.length() > 0){
					parseOrgs(child, orgs, regionId, type+1);
				}
			}
		}
	}

	/**
	 * Loads the school, group and class tree for one block from the server. The result is handled
	 * on the UI thread in onPostExecute.
	 */
	class OrgListTask extends AsyncTask<Integer, Integer, String>{
		private int blockId;
		private Dialog progressDialog;
		public OrgListTask(int blockId){
			this.blockId = blockId;
		}
		protected void onPreExecute() {
			super.onPreExecute();
			if(progressDialog!=null){
				dismissDialog(progressDialog);
			}
			progressDialog = showProgressDialog("正在加载数据，请等候...", null);
			// Not cancelable, so the screen cannot be used until the list has loaded or failed.
			progressDialog.setCancelable(false);
		}
		@Override
		protected String doInBackground(Integer... arg0) {
			String result = null;
			// No network, or any exception during the request, leaves the result null.
			// onPostExecute then shows the network toast.
			if(NetworkUtil.isNetworkAvailable()){
				Map<String, String> params = new HashMap<String, String>();
				params.put("block_id", ""+this.blockId);
				try {
					result = HttpRequestHelper.postRequest("https://api.school-app.example/api/1.0/org/list", params);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return result;
		}
		
		protected void onPostExecute(String result){
			if(result==null){
				ActivityNavigator.showToast("暂无网络，请检查网络");
				progressDialog.dismiss();
			}else{
				try {
					JSONObject results = new JSONObject(result);
					// The list is stored only when err_code is 0. A response without err_code
					// stores nothing and only closes the dialog.
					if(results.has("err_code")){
						if(results.getInt("err_code")==0){
							ArrayList<Org> orgs = new ArrayList<Org>();
							JSONArray orgsArray = results.getJSONArray("data");
							parseOrgs(orgsArray, orgs, blockId, 1);
							OrgDao.insertOrgs(orgs);
							// Passing null makes setOrgs read the rows just inserted back from
							// OrgDao.
							setOrgs(this.blockId, null);
						}else{//err
							ActivityNavigator.showToast(results.optString(
									"err_msg", "操作失败，请重试！"));
							progressDialog.dismiss();
							return;
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					ActivityNavigator.showToast("操作失败，请重试！");
				}
				progressDialog.dismiss();
			}
		}
	}
	
	/**
	 * Posts the phone, code, password, all chosen org ids (including -1 for "other"), the role and
	 * the student name.
	 */
	class RegisterTask extends AsyncTask<Integer, Integer, String> {
		private Dialog progressDialog;
		protected void onPreExecute() {
			super.onPreExecute();
			if (progressDialog != null) {
				dismissDialog(progressDialog);
			}
			progressDialog = showProgressDialog("正在注册，请等候...", null);
			progressDialog.setCancelable(false);
		}

		@Override
		protected String doInBackground(Integer... arg0) {
			String result = null;
			if (NetworkUtil.isNetworkAvailable()) {
				Map<String, String> params = new HashMap<String, String>();
				params.put("phone", phone);
				params.put("code", code);
				params.put("password", password);
				params.put("block_id", "" + blockId);
				params.put("school_id", "" + schoolId);
				params.put("group_id", "" + groupId);
				params.put("class_id", "" + classId);
				params.put("role_id", "" + roleId);
				params.put("stu_name", stuName);
				try {
					String response = HttpRequestHelper.postRequest(
							"https://api.school-app.example/api/1.0/passport/register", params);
					// SUCCESS becomes the string "true". Any other code becomes its message, which
					// is shown as a toast. An exception leaves the result null, so the network
					// toast appears.
					ApiErrorCode code = UserAccount.parseLoginResponse(response,
							phone);
					if (code == ApiErrorCode.SUCCESS) {
						result = "true";
					} else {
						result = code.getMessage();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return result;
		}

		protected void onPostExecute(String result) {
			if (result == null) {
				ActivityNavigator.showToast("暂无网络，请检查网络");
				progressDialog.dismiss();
			} else {
				if (result.equals("true")) {
					// On success, opens the main screen and closes this one.
					ActivityNavigator.openMainAndFinish(RegisterChooseOrgActivity.this);
				} else {
					ActivityNavigator.showToast(result);
				}
				progressDialog.dismiss();
			}
		}
	}
	
}
