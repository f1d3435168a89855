/*
 * Handles a pick in the class popup: it stores the row, closes the popup and switches the feed
 * through setCurrentClass.
 */
package com.sytalor.im.classes;

import android.view.View;
import android.widget.AdapterView;

import com.sytalor.im.model.IMClass;

class ItemClickListener implements AdapterView.OnItemClickListener {
    final ClassStateFragment fragment;

    ItemClickListener(ClassStateFragment fragment) {
        this.fragment = fragment;
    }

    @SuppressWarnings("deprecation")
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	fragment.selectedPosition = position;
        fragment.popupWindow.dismiss();
        Object sel = fragment.popupAdapter.getItem(position);
        // Row 0 yields null from ClassPopupAdapter, which setCurrentClass treats as the
        // all-classes feed.
        if (sel == null) {
            //全部班级
        	fragment.setCurrentClass(null);
        } else {
        	fragment.setCurrentClass((IMClass) sel);
        }
    }
}
