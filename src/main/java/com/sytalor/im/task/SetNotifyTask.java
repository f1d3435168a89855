/*
 * Changes a chat room's quiet setting on the server in the background and copies it into the local
 * room object and database. setNotify updates the ChatRoom and ImDao only when the server call
 * returns true. notifyCallback then reports either success with the updated room or failure.
 */
package com.sytalor.im.task;

import android.os.AsyncTask;

import com.sytalor.im.classapi.ClassApi;
import com.sytalor.im.db.ImDao;
import com.sytalor.im.model.ChatRoom;

public class SetNotifyTask extends AsyncTask<String, Integer, Boolean> {

    private ChatRoom room;
    private boolean notify;
    SetNotifyCallback callback;

    public SetNotifyTask(ChatRoom room, boolean notify) {
        this.room = room;
        this.notify = notify;
    }

    public void setCallback(SetNotifyCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return setNotify(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        notifyCallback(result);
    }


    protected Boolean setNotify(String... params) {
        boolean ret = ClassApi.setRoomQuiet(room.getClassId(),
                room.getRoomId(), notify);
        // When the server call returns false, local state is left untouched, so the room object
        // keeps its previous setting.
        if (ret) {
            room.setNotify(notify);
            ImDao.updateChatRoom(room);
        }
        return ret;
    }

    protected void notifyCallback(Boolean result) {
        // With no callback set, the result is dropped.
        if (this.callback != null)
            if (result) callback.onSuccess(room);
            else callback.onFailure();
    }

    public interface SetNotifyCallback {
        void onFailure();

        void onSuccess(ChatRoom room);
    }
}
