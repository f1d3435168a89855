/*
 * Shows one class's summary: number, school and name, greeting, avatar, header background,
 * verification mark, and a grid of class functions. The class is read from ImDao by the id passed
 * through newInstance, and nothing is filled or clickable when that read returns null. Teachers
 * can change the avatar. A dialog leads to camera or album, results come back to onActivityResult
 * to be cropped into a cache file, and the crop result starts an upload. ClassAvatarUploadCallback
 * and AvatarUploadResultListener then finish that upload, using package fields such as avatarView,
 * avatarSize, classId and activity.
 */
package com.sytalor.im.classes;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sytalor.im.R;
import com.sytalor.im.base.App;
import com.sytalor.im.db.ImDao;
import com.sytalor.im.model.ClassFunction;
import com.sytalor.im.model.IMClass;
import com.sytalor.im.sdk.base.CacheManager;
import com.sytalor.im.sdk.base.BitmapCache;
import com.sytalor.im.sdk.image3.ImageSizeUtil;
import com.sytalor.im.sdk.image3.ImageUtils;
import com.sytalor.im.sdk.image3.NetworkUtil;
import com.sytalor.im.sdk.image3.TaskExecutor;
import com.sytalor.im.sdk.image3.Toaster;
import com.sytalor.im.task.UploadTask;
import com.sytalor.im.ui.BaseActivity;
import com.sytalor.im.util.ActivityNavigator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * 显示班级信息摘要
 */
public class ClassInfoFragment extends BaseFragment implements View.OnClickListener {
    ImageView avatarView;
    IMClass classInfo;
    String classId;
    /**
     * This is the relative media key for the avatar being changed. It is made on the first OK
     * result of a change, reused by later results so the crop output and upload share one file,
     * and cleared on any non-OK result or once the upload starts.
     */
    String avatarPath = null;
    BaseActivity activity;
    /**
     * Pixel size of the 60dp avatar. It is set only when classInfo loads, and
     * AvatarUploadResultListener uses it for the image size suffix.
     */
    int avatarSize;
    private View headerView;
    private TextView nameView;
    private View verifyIcon;
    private TextView despView;
    private GridView operPanel;

    /**
     * Stores the class id in the arguments bundle, which onCreate reads back into classId.
     */
    public static ClassInfoFragment newInstance(String classId) {
        ClassInfoFragment fragment = new ClassInfoFragment();
        Bundle args = new Bundle();
        args.putString("classId", classId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The host is cast to BaseActivity because the upload flow calls its showProgressDialog
        // and dismissDialog. A host of another type fails here with a ClassCastException.
        this.activity = (BaseActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        classId = getArguments().getString("classId");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.item_class_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        classInfo = ImDao.getClassInfo(classId);
        if (classInfo == null) {
            classInfo = ImDao.getClassInfo(classId);
        }

        verifyIcon = view.findViewById(R.id.icon_verify);
        avatarView = (ImageView) view.findViewById(R.id.class_avatar);
        nameView = (TextView) view.findViewById(R.id.class_name);
        despView = (TextView) view.findViewById(R.id.desp);
        headerView = view.findViewById(R.id.class_header);
        operPanel = (GridView) view.findViewById(R.id.class_oper_panel);
        TextView idView = (TextView) view.findViewById(R.id.class_id);
        // All listeners, including the QR code one below and those in onActivityCreated, are set
        // only inside these null checks. So onClick only runs when classInfo is loaded.
        if (classInfo != null) {
            idView.setText("NO." + classInfo.getClassId());
            nameView.setText(classInfo.getSchoolName() + " " + classInfo.getDisplayName());
            despView.setText("你好，" + classInfo.getShowName());

            avatarSize = getResources().getDimensionPixelSize(R.dimen.size_60dp);
            // The avatar url gets a size suffix for avatarSize, and class_avatar_default shows
            // when no image is loaded.
            ImageUtils.showImageWithDefault(classInfo.getClassAvatar() + ImageSizeUtil.getSizeSuffix(avatarSize), avatarView, R.drawable.class_avatar_default);

            // An empty background, or one outside the bg_class_header_ family, is replaced by
            // bg_class_header_11. The change is made in memory now and stored through
            // ClassBackgroundUpdater on a worker. This way getIdentifier below is given a name
            // from that family.
            if (TextUtils.isEmpty(classInfo.getClassBackground()) || !classInfo.getClassBackground().startsWith("bg_class_header_")) {
                classInfo.setClassBackground("bg_class_header_11");
                new ClassBackgroundUpdater(this).start();
            }
            // Resolves the drawable by name at runtime. An unknown name yields 0, which
            // setBackgroundResource treats as removing the background.
            int resId = App.getInstance().getResources().getIdentifier(classInfo.getClassBackground(), "drawable", App.getInstance().getPackageName());
            headerView.setBackgroundResource(resId);

            // 设置点击事件
            view.findViewById(R.id.produce_qr_code).setOnClickListener(this);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (classInfo != null) {
            headerView.setOnClickListener(this);
            avatarView.setOnClickListener(this);

            if (classInfo.isVerify()) {
                verifyIcon.setVisibility(View.VISIBLE);
            } else {
                verifyIcon.setVisibility(View.GONE);
            }

            // The grid lists the functions derived from the class modules.
            // FunctionItemClickListener reads items back through this same adapter instance, so
            // positions match.
            ArrayList<ClassFunction> classFunctions = ClassFunction.getAllClassFunction(classInfo.getModules());
            FunctionAdapter adapter = new FunctionAdapter(activity, classFunctions);
            operPanel.setAdapter(adapter);
            operPanel.setOnItemClickListener(new FunctionItemClickListener(this, adapter));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.produce_qr_code:
                ActivityNavigator.openEncodeActivity(getActivity(), classInfo.getClassId());
                break;
            case R.id.class_header:
                ActivityNavigator.openModifyClassBackground(getActivity(), classInfo);
                break;
            case R.id.class_avatar:
                // 可以修改班级头像
                if (classInfo.isTeacher()) {
                    TaskExecutor.createDialogBuilder(getActivity())
                            .setTitle("修改班级头像")
                            .setItems(R.array.send_image_oper, new AvatarOptionListener(this))
                            .create().show();
                }
                break;
        }
    }

    /**
     * The path is the image cache directory followed by the class id, so every capture for a class
     * uses the same file name.
     */
    public String getTempImagePath() {
        return CacheManager.getImageCacheDir() + classId;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result drops the pending key, so the next change starts with a fresh one.
        if (resultCode != Activity.RESULT_OK) {
            avatarPath = null;
            return;
        }

        // This local variable shadows the field. The crop output is 46dp square in pixels, while
        // the displayed image keeps the 60dp field.
        int avatarSize = activity.getResources().getDimensionPixelSize(R.dimen.size_46dp);
        // The key is made once per change: class/ plus a hash of class id, current time and a
        // random number. Later results reuse it, so crop and upload refer to the same file.
        if (TextUtils.isEmpty(avatarPath)) {
            avatarPath = "class/" + ImageSizeUtil.hash(classId + System.currentTimeMillis() + Math.random());
        }
        String url = "http://media.example/" + avatarPath;
        // The crop target is the cache file mapped to the final url. It is created empty when
        // absent, and a failed create is only logged, so the flow continues.
        File cropFile = BitmapCache.getInstance().getFile(url);
        if (!cropFile.exists()) {
            try {
                cropFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        switch (requestCode) {
            // Case 100 crops the picture stored at getTempImagePath into cropFile, with a 1:1
            // aspect and an avatarSize by avatarSize output.
            case 100: {
                //文件路径
                String picPath = getTempImagePath();
                //存储拍照的原图
                File picture = new File(picPath);
                //裁剪头像
                Toaster.cropImage(ClassInfoFragment.this, Uri.fromFile(picture), cropFile,
                        1, 1, avatarSize, avatarSize);
                break;
            }

            // Case 101 crops the image Uri returned in data; a result with no data or no Uri is
            // ignored, and avatarPath stays set.
            case 101:
                if (data != null && data.getData() != null) {
                    // 裁剪头像
                    Toaster.cropImage(ClassInfoFragment.this, data.getData(), cropFile,
                            1, 1, avatarSize, avatarSize);
                }
                break;

            // Case 102 uploads cropFile under avatarPath. With no network it only shows a toast
            // and keeps avatarPath, so a later try can reuse it.
            case 102:
                if (!NetworkUtil.isNetworkAvailable()) {
                    ActivityNavigator.showToast("网络失败，请检查网络设置");
                    break;
                }
                if (!TextUtils.isEmpty(avatarPath)) {
                    // The dialog is cancelable by the user. Otherwise it is closed by
                    // ClassAvatarUploadCallback on error, or by AvatarUploadResultListener after
                    // the update.
                    Dialog dialog = activity.showProgressDialog("更新中...", null);
                    dialog.setCancelable(true);
                    new UploadTask(cropFile, avatarPath, null, new ClassAvatarUploadCallback(this, url, dialog)).execute();
                    // Cleared once the upload is started so the next change gets a new key; the
                    // callback already holds the full url.
                    avatarPath = null;
                }
                break;
        }
    }

    /**
     * Adapter for the function grid. Item ids are simply positions, and getFunction gives typed
     * access for the click listener.
     */
    static class FunctionAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private ArrayList<ClassFunction> functions;

        public FunctionAdapter(Context context, ArrayList<ClassFunction> functions) {
            inflater = LayoutInflater.from(context);
            this.functions = functions;
        }

        @Override
        public int getCount() {
            return functions.size();
        }

        @Override
        public Object getItem(int i) {
            return getFunction(i);
        }

        public ClassFunction getFunction(int i) {
            return functions.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            if (view == null) {

            }

            ClassFunction function = functions.get(i);

            return view;
        }
    }

}
