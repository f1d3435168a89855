/*
 * Handles a pick from the city list during organisation registration. It stores the city, enables
 * the district button with its prompt text, and resets the district to -1. It also disables the
 * school, group and class levels and resets them to -2, so that a new city always needs a new
 * district and school.
 */
package com.sytalor.im.ui;

import android.content.DialogInterface;

import com.sytalor.im.R;
import com.sytalor.im.model.Region;

import java.util.List;

/**
 * 选择城市
 */
class ChooseCityClickListener implements DialogInterface.OnClickListener {
    final RegisterChooseOrgActivity activity;

    final List regions;

    final String[] names;

    ChooseCityClickListener(RegisterChooseOrgActivity registerChooseOrgActivity, final List regions, final String[] names) {
        super();
        this.activity = registerChooseOrgActivity;
        this.regions = regions;
        this.names = names;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which indexes regions and names together; the two must line up entry for entry.
        int regionId = ((Region)regions.get(which)).getRegionId();
        activity.cityButton.setText(names[which]);
        activity.cityId = regionId;
        // 请选择区/街道可用
        activity.blockButton.setEnabled(true);
        activity.blockButton.setText(activity.getResources().getString(R.string.region_block));
        // Region levels mark an unchosen but enabled step with -1, not with the -2 used by the org
        // levels.
        activity.blockId = -1;
        // 禁用学校/单位
        activity.schoolButton.setEnabled(false);
        activity.schoolButton.setText(activity.getResources().getString(R.string.org_school));
        activity.schoolId = -2;
        // 禁用班级
        activity.groupButton.setEnabled(false);
        activity.groupButton.setText(activity.getResources().getString(R.string.org_group));
        activity.groupId = -2;
        activity.classButton.setEnabled(false);
        activity.classButton.setText(activity.getResources().getString(R.string.org_class));
        activity.classId = -2;
        // Nothing is loaded here; school choices only load after a district is picked.
        dialog.dismiss();
    }
}
