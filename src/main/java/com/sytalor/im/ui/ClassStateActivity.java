/*
 * Hosts ClassStateFragment in content_frame for the class named by the class_id and class_name
 * intent extras.
 */
package com.sytalor.im.ui;

import android.os.Bundle;
import android.text.TextUtils;

import com.sytalor.im.R;
import com.sytalor.im.classes.ClassStateFragment;

/**
 * 班级动态界面的Activity
 */
public class ClassStateActivity extends BaseActivity {

    ClassStateFragment classFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_frame);
        String classId = getIntent().getStringExtra("class_id");
        String title = getIntent().getStringExtra("class_name");
        // Closes at once when no class id is given, without adding a fragment.
        if (TextUtils.isEmpty(classId)) {
            finish();
        } else {
            classFragment = new ClassStateFragment();
            classFragment.setClassIdAndTitle(classId, title);
            getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, classFragment).commit();
        }
    }

    @Override
    public void onBackPressed() {
        // Finishes with the same slide-right exit animation as the settings screen.
        finish();
        overridePendingTransition(R.anim.stay, R.anim.push_right_out);
    }

}
