/*
 * Shows the user's classes. On creation it posts to the class list endpoint on a background task
 * and parses each class, its members and, for student members, their parent contacts into
 * ClassInfo, MemberInfo and ParentInfo objects. It then renders one inflated card per class into
 * classListLayout. Each card hands its member rows and exit row to listener objects that receive
 * this activity, and results of started activities are forwarded to the handler. Role updates and
 * class exits run as separate tasks that dismiss the shared progressDialog, and a successful exit
 * reloads the whole list.
 */
package com.sytalor.im.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sytalor.im.R;
import com.sytalor.im.db.ImDao;
import com.sytalor.im.sdk.api.ApiErrorCode;
import com.sytalor.im.sdk.image3.NetworkUtil;
import com.sytalor.im.util.ActivityNavigator;
import com.sytalor.im.util.HttpRequestHelper;
import com.sytalor.im.util.UserPrefs;

public class PersonalMyClassActivity extends BaseActivity implements View.OnClickListener
{
    private static final int MESSAGE_LIMIT = 10;
    private LayoutInflater inflater;
    private LinearLayout classListLayout;
    /**
     * Shared dialog: replaced in onActivityResult for REQUEST_DIALOG results and dismissed by
     * UpdateRoleNameTask and ExitClassTask on every outcome, while MyClassesLoadTask keeps a
     * dialog of its own.
     */
    private Dialog progressDialog;
    private String userId;
    TextView titleView;
    /**
     * Request codes are also used as Message.what in onActivityResult, so the handler tells
     * results apart by these numbers.
     */
    private static final int REQUEST_EDIT = 0x1;
    private static final int REQUEST_DIALOG = 0x2;
    private static final int PAGE_LIMIT = 10;
    /**
     * Created with this activity when the field is initialised, so it exists before
     * onActivityResult can post to it.
     */
    private Handler handler = new ClassMessageHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.personal_myclass);
        initView();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    private void initView()
    {
        inflater = getLayoutInflater();
        classListLayout = (LinearLayout) findViewById(R.id.class_layout);
        findViewById(R.id.back_layout).setOnClickListener(this);
        TextView titleView = (TextView) findViewById(R.id.title);
        titleView.setText(R.string.personal_myclass);
        userId = UserPrefs.getStringPref("user_id");
        // A fresh task instance is needed for each load because an AsyncTask can execute only
        // once; ExitClassTask creates a new one for the same reason.
        new MyClassesLoadTask().execute(0);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.back_layout:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // Called after super, which finishes the activity, so the slide-right animation replaces
        // the default exit transition.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * Builds one class card: school and class name on top, then one row per member in list order,
     * with parent rows of student members gathered into a single relation section shared by the
     * whole card.
     */
    public View createClassView(ClassInfo classInfo)
    {
        // Inflated with no parent, so the layout_* attributes on the item's root are dropped and
        // classListLayout applies default layout params when it adds the view.
        View item = inflater.inflate(R.layout.personal_class_item, null);
        TextView schoolNameview = (TextView) item.findViewById(R.id.user_school);
        TextView classNameview = (TextView) item.findViewById(R.id.user_class);
        LinearLayout relationTitleLayout = (LinearLayout) item.findViewById(R.id.relationTitle_layout);
        LinearLayout relationLayout = (LinearLayout) item.findViewById(R.id.relation_layout);
        LinearLayout myClassLayout = (LinearLayout) item.findViewById(R.id.subRoot_layout);

        schoolNameview.setText(classInfo.schoolName);
        classNameview.setText(classInfo.displayName);

        for (int i = 0; i < classInfo.members.size(); i++)
        {
            MemberInfo mInfo = classInfo.members.get(i);
            View subItem = inflater.inflate(R.layout.personal_class_item2, null);

            View subNameLayout = subItem.findViewById(R.id.sub_layout);
            TextView subNameview = (TextView) subItem.findViewById(R.id.subname_textView);
            TextView subview = (TextView) subItem.findViewById(R.id.sub_textView);
            View subRoleLayout = subItem.findViewById(R.id.subRole_layout);
            TextView subRoleNameTextview = (TextView) subItem.findViewById(R.id.subRoleName_textView);
            TextView subRoleTextview = (TextView) subItem.findViewById(R.id.subRole_textView);
            // role id 0 marks a student entry, anything else a teacher
            if (mInfo.roleId == 0)
            {
                subNameview.setText(getString(R.string.name_class_student));
                subview.setText(mInfo.stuName);

                subRoleNameTextview.setText(getString(R.string.name_role));
                subRoleTextview.setText(mInfo.roleName);
                // Parent rows go into relationLayout, which belongs to the card rather than the
                // member row, so parents of every student in the class pile up in one list.
                if (mInfo.parents.size() > 0)
                {
                    for (int j = 0; j < mInfo.parents.size(); j++)
                    {
                        ParentInfo pInfo = mInfo.parents.get(j);
                        View pItem = inflater.inflate(R.layout.personal_parent_item, null);
                        TextView pNameTextview = (TextView) pItem.findViewById(R.id.p_username);
                        TextView pPhoneTextview = (TextView) pItem.findViewById(R.id.p_phone);
                        // The student's name and the parent's role name are joined with no
                        // separator, e.g. stuName "Li" and roleName "Mother" show as "LiMother".
                        pNameTextview.setText(mInfo.stuName + pInfo.roleName);
                        pPhoneTextview.setText(pInfo.phone);
                        relationLayout.addView(pItem);
                    }
                    relationTitleLayout.setVisibility(View.VISIBLE);
                    relationLayout.setVisibility(View.VISIBLE);
                }
                else
                {
                    // With no parents of its own, a student keeps the section visible only if
                    // earlier members already added rows; e.g. members [student with 2 parents,
                    // student with none] leave it visible, while [teacher, student with none] hide
                    // it.
                    relationTitleLayout.setVisibility(relationLayout.getChildCount() > 0 ? View.VISIBLE : View.GONE);
                    relationLayout.setVisibility(relationLayout.getChildCount() > 0 ? View.VISIBLE : View.GONE);
                }
                final String roleName = mInfo.roleName;
                // The listener gets the member and the name TextView, and the role listener gets
                // the role text view, so these views can be changed later without rebuilding the
                // card.
                subNameLayout.setOnClickListener(new ClassNameEditListener(this, mInfo, subview));
                subRoleLayout.setOnClickListener(new RoleChangeListener(this,roleName,subRoleTextview,mInfo));
            }
            else
            {
                // Teachers add no parent rows, so the same child-count check applies: the section
                // stays visible only when an earlier student in this class added parent rows.
                relationTitleLayout.setVisibility(relationLayout.getChildCount() > 0 ? View.VISIBLE : View.GONE);
                relationLayout.setVisibility(relationLayout.getChildCount() > 0 ? View.VISIBLE : View.GONE);
                subNameview.setText(getString(R.string.name_class_teacher));
                subview.setText(mInfo.showName);

                subRoleNameTextview.setText(getString(R.string.name_lesson));
                subRoleTextview.setText(mInfo.subjectName);
                subNameLayout.setOnClickListener(new TeacherNameEditListener(this, mInfo, classInfo,subview));
            }
            myClassLayout.addView(subItem);
        }
        View exitLayout = item.findViewById(R.id.exitClass_layout);
        // Each card's exit row gets its own listener bound to this class's ClassInfo, so the class
        // id in use is the one of the card that was tapped.
        exitLayout.setOnClickListener(new QuitClassClickListener(this, classInfo));
        return item;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Cancelled or failed results are ignored, and no message reaches the handler in that
        // case.
        if (resultCode == Activity.RESULT_OK)
        {
            if (requestCode == REQUEST_DIALOG)
            {
                // For REQUEST_DIALOG the old progress dialog is replaced by a non-cancelable one
                // before the handler runs, so the user cannot dismiss it while the follow-up work
                // is in flight.
                dismissDialog(progressDialog);
                progressDialog = showProgressDialog(null, null);
                progressDialog.setCancelable(false);
            }
            // The "value" extra travels as message.obj with the request code as message.what; the
            // handler runs on the main thread after this method returns.
            String value = data.getStringExtra("value");
            Message message = new Message();
            message.what = requestCode;
            message.obj = value;
            handler.sendMessage(message);
        }
    }

    /**
     * Loads the class list and rebuilds classListLayout from it, showing its own progress dialog
     * while the request runs.
     */
    class MyClassesLoadTask extends AsyncTask<Integer, Void, String>
    {

        private Dialog dialog;

        /**
         * Returns null when the network is unavailable or the request throws, and onPostExecute
         * treats both cases as "no network".
         */
        protected String doInBackground(Integer... params)
        {
            String response = null;
            if (NetworkUtil.isNetworkAvailable())
            {
                try
                {
                    response = HttpRequestHelper.postRequest("https://api.school.example/api/1.0/class/my_class", null);

                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            return response;
        }


        @Override
        protected void onPreExecute()
        {
            // Replaces any dialog this task already holds so that only one of its dialogs is open
            // at a time.
            if (this.dialog != null)
            {
                dismissDialog(dialog);
            }
            this.dialog = showProgressDialog(null, null);
        }

        protected void onPostExecute(String response)
        {


            // On a null response the current cards are kept and only the toast is shown.
            if (response == null)
            {
                dismissDialog(dialog);
                ActivityNavigator.showToast("暂无网络，请检查网络");
                return;
            }

            try
            {

                JSONObject jsonObject = new JSONObject(response);
                ApiErrorCode errorCode = ApiErrorCode.fromResponse(jsonObject);
                if (errorCode == ApiErrorCode.SUCCESS)
                {
                    JSONArray data = jsonObject.getJSONArray("data");
                    // A success response with an empty array clears every card; a non-success code
                    // leaves the current cards as they are.
                    if (data != null && data.length() > 0)
                    {
                        classListLayout.removeAllViews();
                        for (int i = 0; i < data.length(); i++)
                        {
                            JSONObject jo = data.getJSONObject(i);
                            ClassInfo classInfo = new ClassInfo();
                            // Missing fields fall back to defaults instead of failing, e.g.
                            // class_id becomes -1 and text fields become empty strings.
                            classInfo.classId = jo.optInt("class_id", -1);
                            classInfo.shortName = jo.optString("short_name", "");
                            classInfo.displayName = jo.optString("display_name", "");
                            classInfo.classAvatar = jo.optString("class_avatar", "");
                            classInfo.classBackground = jo.optString("class_background", "");
                            classInfo.isV = jo.optInt("is_v", 0);
                            classInfo.schoolName = jo.optString("school_name", "");
                            JSONArray members = jo.optJSONArray("list");
                            if (members != null && members.length() > 0)
                            {
                                for (int j = 0; j < members.length(); j++)
                                {
                                    JSONObject member = members.getJSONObject(j);
                                    // A member with no role_id defaults to 0 and is therefore
                                    // treated as a student, both here and in createClassView.
                                    int roleId = member.optInt("role_id", 0);
                                    String roleName = member.optString("role_name", "");
                                    int stuId = member.optInt("stu_id", 0);
                                    String stuName = member.optString("stu_name", "");
                                    String subjectName = member.optString("subject_name", "");
                                    String showName = member.optString("show_name", "");
                                    MemberInfo mInfo = new MemberInfo();
                                    mInfo.roleId = roleId;
                                    mInfo.roleName = roleName;
                                    mInfo.stuId = stuId;
                                    mInfo.stuName = stuName;
                                    mInfo.subjectName = subjectName;
                                    mInfo.showName = showName;
                                    // Relations are read only for students; any relations sent for
                                    // other roles are ignored.
                                    if (roleId == 0)
                                    {
                                        JSONArray relations = member.optJSONArray("relations");
                                        if (relations != null && relations.length() > 0)
                                        {
                                            for (int m = 0; m < relations.length(); m++)
                                            {
                                                JSONObject rel = relations.getJSONObject(m);
                                                String parentName = rel.optString("role_name", "");
                                                String phone = rel.optString("phone", "");
                                                ParentInfo pInfo = new ParentInfo();
                                                pInfo.roleName = parentName;
                                                pInfo.phone = phone;
                                                mInfo.parents.add(pInfo);
                                            }
                                        }
                                    }
                                    classInfo.members.add(mInfo);
                                }
                            }
                            // Cards are added one by one while parsing, so a JSONException
                            // part-way through leaves the cards built so far in place.
                            View item = createClassView(classInfo);
                            classListLayout.addView(item);
                        }
                    }
                    else
                    {
                        classListLayout.removeAllViews();
                    }
                }
                else
                {
                    errorCode.showToast();
                }

            } catch (JSONException e)
            {
                e.printStackTrace();
            }
            // Reached after success, an error code or a caught JSONException, so the load dialog
            // closes in each of those cases.
            dismissDialog(dialog);
        }
    }

    class ClassInfo
    {
        int classId;
        String shortName;
        String displayName;
        String classAvatar;
        String classBackground;
        int isV;
        String schoolName;
        List<MemberInfo> members = new ArrayList<MemberInfo>();
    }

    class MemberInfo
    {
        int roleId;
        String roleName;
        int stuId;
        String stuName;
        String subjectName;
        String showName;
        List<ParentInfo> parents = new ArrayList<ParentInfo>();
    }

    class ParentInfo
    {
        String roleName;
        String phone;
    }

    /**
     * Sends a new role name for one student and, on success, writes that same name into the row's
     * role view without reloading the list.
     */
    class UpdateRoleNameTask extends AsyncTask<Integer, Void, String> {

        private int stuId;
        private String roleName;
        private TextView roleView;

        /**
         * roleView is the TextView in the member row that will show the new name once the server
         * accepts it.
         */
        public UpdateRoleNameTask(int stuId, String roleName,final TextView roleView) {
            this.stuId = stuId;
            this.roleName = roleName;
            this.roleView = roleView;
        }

        protected String doInBackground(Integer... params) {
            String response = null;
            if (NetworkUtil.isNetworkAvailable()) {
                Map<String, String> postData = new HashMap<>();
                // Form values are strings, so the numeric student id is turned into its decimal
                // text, e.g. 42 becomes "42".
                postData.put("stu_id", stuId + "");
                postData.put("role_name", roleName);
                try {
                    response = HttpRequestHelper.postRequest("https://api.school.example/api/1.0/user/update_role_name", postData);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return response;
        }

        protected void onPostExecute(String response) {
            if (response == null) {
                ActivityNavigator.showToast("暂无网络，请检查网络");
                dismissDialog(progressDialog);
                return;
            }
            try {
                JSONObject jsonObject = new JSONObject(response);
                ApiErrorCode errorCode = ApiErrorCode.fromResponse(jsonObject);
                if (errorCode == ApiErrorCode.SUCCESS) {
                   // The view shows the name that was sent, not a value read back from the
                   // response.
                   roleView.setText(roleName);
                } else {
                    errorCode.showToast();
                }
                // Dismissed after both success and an error code; the null and JSONException paths
                // dismiss it on their own.
                dismissDialog(progressDialog);
            } catch (JSONException e) {
                e.printStackTrace();
                dismissDialog(progressDialog);
                ActivityNavigator.showToast("操作失败，请重试！");
            }
        }
    }

    /**
     * Asks the server to remove the user from one class and, on success, updates local data and
     * reloads the list.
     */
    class ExitClassTask extends AsyncTask<Integer, Void, String>
    {

        private int classId;

        public ExitClassTask(int classId)
        {
            this.classId = classId;
        }

        protected String doInBackground(Integer... params)
        {
            String response = null;
            if (NetworkUtil.isNetworkAvailable())
            {
                Map<String, String> postData = new HashMap<String, String>();
                // The class id is sent as decimal text, the same form used later as the local
                // database key.
                postData.put("class_id", classId + "");
                try
                {
                    response = HttpRequestHelper.postRequest("https://203.0.113.10/api/v1/class/exit", postData);

                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            return response;
        }

        protected void onPostExecute(String response)
        {
            if (response == null)
            {
                ActivityNavigator.showToast("暂无网络，请检查网络");
                dismissDialog(progressDialog);
                return;
            }
            try
            {

                JSONObject jsonObject = new JSONObject(response);
                ApiErrorCode errorCode = ApiErrorCode.fromResponse(jsonObject);
                if (errorCode == ApiErrorCode.SUCCESS)
                {

                    // The local class record is deleted with the same string id, so the local
                    // store matches the server before the list is rebuilt.
                    ImDao.deleteClass(classId + "");
                    ActivityNavigator.showToast("退出班级成功！");
                    // The reload task opens and closes its own dialog, separate from the shared
                    // progressDialog dismissed next.
                    new MyClassesLoadTask().execute(0);
                    dismissDialog(progressDialog);
                }
                else
                {
                    errorCode.showToast();
                    dismissDialog(progressDialog);
                }

            } catch (JSONException e)
            {
                e.printStackTrace();
                dismissDialog(progressDialog);
                ActivityNavigator.showToast("操作失败，请重试！");
            }

        }
    }
}
