/*
 * Tapping a class checkbox reads the IMClass stored in the view's tag and passes it to the
 * adapter's toggleSelectAll.
 */
package com.sytalor.im.adapter;

import android.view.View;

import com.sytalor.im.model.IMClass;

final class ClassSelectClickListener implements View.OnClickListener {
    final ContactExpandableAdapter adapter;
    ClassSelectClickListener(ContactExpandableAdapter adapter){
        this.adapter = adapter;
    }
    @Override
    public void onClick(View v) {
        adapter.toggleSelectAll((IMClass) v.getTag());
    }
}
