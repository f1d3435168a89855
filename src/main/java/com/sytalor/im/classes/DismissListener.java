/*
 * Returns the title arrow to the down icon whenever the class popup is dismissed, including by an
 * outside touch.
 */
package com.sytalor.im.classes;

import android.widget.PopupWindow;

import com.sytalor.im.R;

class DismissListener implements PopupWindow.OnDismissListener {
    final ClassStateFragment fragment;

    DismissListener(ClassStateFragment fragment) {
        this.fragment = fragment;
    }

    @SuppressWarnings("deprecation")
    public void onDismiss() {
        fragment.titleView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.icon_arrows_down, 0);
    }
}
