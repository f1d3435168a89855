/*
 * Stores the class picked from the class list. Its button shows the picked name.
 */
package com.sytalor.im.ui;

import android.content.DialogInterface;

import com.sytalor.im.model.Org;

import java.util.List;

/**
 * 选择班级
 */
class ChooseClassClickListener implements DialogInterface.OnClickListener {
    final RegisterChooseOrgActivity activity;

    final List orgs;

    final String[] names;

    ChooseClassClickListener(RegisterChooseOrgActivity registerChooseOrgActivity, final List orgs,
            final String[] names) {
        super();
        this.activity = registerChooseOrgActivity;
        this.orgs = orgs;
        this.names = names;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Entries past the end of orgs, such as an extra trailing name, store -1. With 3 orgs and
        // 4 names, which = 3 gives classId -1.
        int orgId = which < orgs.size() ? ((Org)orgs.get(which)).getOrgId() : -1;
        activity.classButton.setText(names[which]);
        activity.classId = orgId;
        dialog.dismiss();
    }
}
