/*
 * Handles a pick from the school/organisation list. A listed org stores its id, enables the group
 * step and keeps the class step disabled, with both reset to -2. The extra entry past the org list
 * means a custom school. It sets school, group and class to -1, disables both lower buttons and
 * labels them with otherLabel.
 */
package com.sytalor.im.ui;

import android.content.DialogInterface;

import com.sytalor.im.R;
import com.sytalor.im.model.Org;

import java.util.List;

/**
 * 选择学校/机构
 */
class ChooseSchoolClickListener implements DialogInterface.OnClickListener {
    final RegisterChooseOrgActivity activity;

    final List orgs;

    final String[] names;

    ChooseSchoolClickListener(RegisterChooseOrgActivity registerChooseOrgActivity, final List orgs, final String[] names) {
        super();
        this.activity = registerChooseOrgActivity;
        this.orgs = orgs;
        this.names = names;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // names can have one or more entries beyond orgs, and any index at or past orgs.size()
        // takes the custom branch.
        if (which < orgs.size()) {
            int orgId = ((Org)orgs.get(which)).getOrgId();
            activity.schoolButton.setText(names[which]);
            activity.schoolId = orgId;
            // 请选择年级/讨论组可用 禁用班级
            activity.groupButton.setEnabled(true);
            activity.groupButton.setText(activity.getResources().getString(R.string.org_group));
            // The group resets to -2 so that a pick from an earlier school doesn't survive.
            activity.groupId = -2;
            activity.classButton.setEnabled(false);
            activity.classButton.setText(activity.getResources().getString(R.string.org_class));
            activity.classId = -2;
        } else { // 其他
            activity.schoolButton.setText(names[which]);
            // 自定义学校
            activity.schoolId = -1;
            // 禁用年级/讨论组/班级
            activity.groupButton.setEnabled(false);
            // With a custom school, no group or class can be listed, so both take otherLabel and
            // the -1 custom value.
            activity.groupButton.setText(activity.otherLabel);
            activity.groupId = -1;
            activity.classButton.setEnabled(false);
            activity.classButton.setText(activity.otherLabel);
            activity.classId = -1;
        }
        dialog.dismiss();
    }
}
