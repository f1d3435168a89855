/*
 * When run, hides the tip view of the given LetterListView by setting it to GONE.
 */
package com.sytalor.im.view;

import android.view.View;

class HideLetterRunnable implements Runnable {
    final LetterListView listView;

    HideLetterRunnable(LetterListView listView){
        this.listView = listView;
    }

    @Override
    public void run() {
        listView.tipView.setVisibility(View.GONE);
    }
}
