/*
 * Click listener whose onClick does nothing, so the view it is set on takes taps without any
 * action.
 */
package com.sytalor.im.view;

import android.view.View;

class NoOpClickListener implements View.OnClickListener {
    final MediaController controller;

    NoOpClickListener(MediaController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View v) {

    }
}
