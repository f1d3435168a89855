/*
 * Hides the class tab's guide overlay and stores the class_guide flag as true, so
 * ClassTabFragment.showGuide keeps it hidden on later views.
 */
package com.sytalor.im.classes;

import android.view.View;

import com.sytalor.im.util.UserPrefs;

class GuideDismissListener
        implements View.OnClickListener {
    final ClassTabFragment fragment;

    GuideDismissListener(ClassTabFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.guideLayer.setVisibility(View.GONE);
        UserPrefs.putBooleanPref("class_guide", true);
    }
}
