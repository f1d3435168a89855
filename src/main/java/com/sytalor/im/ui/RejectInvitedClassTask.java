package com.sytalor.im.ui;

import com.sytalor.im.classapi.ClassApi;
import com.sytalor.im.model.InvitedMsg;
import com.sytalor.im.sdk.base.BaseTask;
import com.sytalor.im.sdk.base.SdkException;

class RejectInvitedClassTask extends BaseTask {
    final RegisterFinishWizardActivity.InvitedClassAdapter adapter;

    final InvitedMsg invite;

    RejectInvitedClassTask(RegisterFinishWizardActivity.InvitedClassAdapter invitedClassAdapter, InvitedMsg invitedMsg) {
        super();
        this.adapter = invitedClassAdapter;
        this.invite = invitedMsg;
    }

    @Override
    public void execute() {
        try {
            // Calls refuseInvite. An SdkException is logged, and the invite is then kept
            // and no refusal toast is shown.
            ClassApi.refuseInvite(invite.classId);
        } catch (SdkException e) {
            e.printStackTrace();
            return;
        }
        adapter.activity.runOnUiThread(new RejectInvitedToastRunnable(this));
    }
}
