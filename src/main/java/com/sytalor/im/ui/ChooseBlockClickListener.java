/*
 * Handles a pick from the district/street list on the organisation registration screen. It stores
 * the chosen region, then resets and disables the school, group and class levels below it. It then
 * fills the school choices for that district from the local database, or through OrgListTask when
 * the database has none. Each pick therefore starts the lower levels from scratch.
 */
package com.sytalor.im.ui;

import android.content.DialogInterface;

import com.sytalor.im.R;
import com.sytalor.im.db.OrgDao;
import com.sytalor.im.model.Org;
import com.sytalor.im.model.Region;

import java.util.List;

/**
 * 选择区/街道
 */
class ChooseBlockClickListener implements DialogInterface.OnClickListener {
    final RegisterChooseOrgActivity activity;

    final List regions;

    final String[] names;

    ChooseBlockClickListener(RegisterChooseOrgActivity registerChooseOrgActivity, final List regions, final String[] names) {
        super();
        this.activity = registerChooseOrgActivity;
        this.regions = regions;
        this.names = names;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which indexes regions and names in parallel, so both lists must share length and order.
        int regionId = ((Region)regions.get(which)).getRegionId();
        activity.blockButton.setText(names[which]);
        activity.blockId = regionId;
        // 禁用学校/单位
        activity.schoolButton.setEnabled(false);
        activity.schoolButton.setText(activity.getResources().getString(R.string.org_school));
        // Org levels use -2 for "not chosen yet". This keeps it apart from -1, which the school,
        // group and class listeners set for the custom "other" entry.
        activity.schoolId = -2;
        // 禁用班级
        activity.groupButton.setEnabled(false);
        activity.groupButton.setText(activity.getResources().getString(R.string.org_group));
        activity.groupId = -2;
        activity.classButton.setEnabled(false);
        activity.classButton.setText(activity.getResources().getString(R.string.org_class));
        activity.classId = -2;

        // Orgs come from the local database first. OrgListTask runs only when that result is null
        // or empty.
        List<Org> orgs = OrgDao.listByRegion(activity.blockId, 1);
        if (orgs != null && !orgs.isEmpty()) {
            activity.setOrgs(activity.blockId, orgs);
        } else {
            // The task gets the blockId that was just stored, so its result belongs to this pick.
            activity.new OrgListTask(activity.blockId).execute(0);
        }
        // Dismiss runs last, after the org lookup has been started.
        dialog.dismiss();
    }
}
