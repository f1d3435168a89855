/*
 * Handles each broadcast delivered to this receiver by first starting the IM process service. When
 * the broadcast is a connectivity change and the network is available, it starts the class-state
 * upload if the repository lookup returns non-null. It then announces the network change to the
 * rest of the app.
 */
package com.sytalor.im.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.util.Log;

import com.sytalor.im.base.App;
import com.sytalor.im.connection.ImConnectionManager;
import com.sytalor.im.connection.UploadClassStateRepository;
import com.sytalor.im.imservice.UploadClassStateService;
import com.sytalor.im.sdk.image3.NetworkUtil;
import com.sytalor.im.util.ActivityNavigator;

public class JPushMsgReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (App.debugEnabled) {
            Log.i("IMAPP", "MsgReceiver:" + intent.getAction());
        }
        // This call comes before the action check, so any broadcast starts the service, not only
        // connectivity ones.
        ImConnectionManager.startIMProcessService(context);
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            if (NetworkUtil.isNetworkAvailable()) {
                Log.i("IMAPP", "网络已连接上");
                // Only a null result skips the upload; a non-null but empty result still starts
                // it.
                if (UploadClassStateRepository.findAll() != null) {
                    ActivityNavigator.startUploadClassStateType(UploadClassStateService.TYPE_NETWORK_CHANGED);
                }
                // This is reached only while the network is available, whether or not the upload
                // was started.
                ActivityNavigator.broadcastNetworkChanged();
            }
        }
    }
}
