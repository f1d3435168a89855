/*
 * Click handler for one row of the class switcher popup. The row's tag holds its index, set in
 * showClassSwitcher, which selects that pager page with smooth scrolling and then closes the
 * popup.
 */
package com.sytalor.im.classes;

import android.view.View;

class ClassItemClickListener implements View.OnClickListener {
    final ClassListFragment classListFragment;

    ClassItemClickListener(ClassListFragment classListFragment) {
        this.classListFragment = classListFragment;
    }

    @Override
    public void onClick(View view) {
        int index = (int) view.getTag();
        classListFragment.pager.setCurrentItem(index, true);
        classListFragment.dismissPopup();
    }
}
