package com.sytalor.im.ui;

import android.content.DialogInterface;
import android.view.View;

/**
 * Applies a choice from a list dialog: which indexes choices, and the picked string fills both
 * roleSubText and roleSubName.
 */
class ClassTypeChoiceListener implements DialogInterface.OnClickListener {
    final ClassCreateApplyJoinActivity activity;
    final String[] choices;

    ClassTypeChoiceListener(ClassCreateApplyJoinActivity activity, String[] choices) {
        this.activity = activity;
        this.choices = choices;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.roleSubText.setText(choices[which]);
        activity.roleSubName = choices[which];
        // Picking a listed role clears any custom "other" entry and hides its input row, so stale
        // text is not submitted with it.
        activity.roleSubOther = "";
        activity.roleSubOtherText.setText("");
        activity.roleSubOtherLayout.setVisibility(View.GONE);
        dialog.dismiss();
    }
}
