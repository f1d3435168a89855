/*
 * Click listener holding a feed adapter and one ClassState; each click starts a LoadTeacherTask
 * that may open the author's profile.
 */
package com.sytalor.im.adapter;

import android.view.View;

import com.sytalor.im.model.ClassState;

final class OpenTeacherInfoListener implements View.OnClickListener {

    final ClassFeedAdapter adapter;
    final ClassState state;

    OpenTeacherInfoListener(ClassFeedAdapter adapter, ClassState state) {
        this.adapter = adapter;
        this.state = state;
    }

    @Override
    public void onClick(View v) {
        new LoadTeacherTask(this).start();
    }
}
