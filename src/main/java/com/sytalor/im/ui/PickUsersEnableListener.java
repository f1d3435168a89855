/*
 * Keeps the confirm button on the pick-users screen in step with the adapter by copying each
 * hasSelection flag onto its enabled state.
 */
package com.sytalor.im.ui;

import com.sytalor.im.adapter.ContactExpandableAdapter;

class PickUsersEnableListener implements ContactExpandableAdapter.OnSelectionChangedListener {
    private final PublishStatePickUsersActivity activity;

    PickUsersEnableListener(PublishStatePickUsersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSelectionChanged(boolean hasSelection) {
        activity.confirmButton.setEnabled(hasSelection);
    }
}
