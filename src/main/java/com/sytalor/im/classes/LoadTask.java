/*
 * Reads the class list for the popup and the cached states for the current feed, then hands them
 * to the fragment. For the all-classes feed it puts pending uploads in front. It marks dividers as
 * a refresh, then sends them as handler message 1, which ClassStateHandler turns into
 * showClassStates and showGuide.
 */
package com.sytalor.im.classes;

import android.os.Message;

import com.sytalor.im.base.CacheStore;
import com.sytalor.im.db.ImDao;
import com.sytalor.im.connection.UploadClassStateRepository;
import com.sytalor.im.model.ClassState;
import com.sytalor.im.model.UploadClassStateItem;
import com.sytalor.im.sdk.base.BaseTask;

import java.util.ArrayList;

class LoadTask extends BaseTask {
    final ClassStateFragment fragment;

    LoadTask(ClassStateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void execute() {
        fragment.classList = ImDao.getAllClasses();
        ArrayList<ClassState> items = null;
        if (fragment.currentClass == null) {
        	items = CacheStore.loadClassStates(ClassStateFragment.ALL_KEY);
        } else {
        	items = CacheStore.loadClassStates(fragment.currentClass.getClassId());
        }
        if (fragment.currentClass == null) {
            ArrayList<UploadClassStateItem> uploads = UploadClassStateRepository.findAll();
            if (uploads != null && !uploads.isEmpty()) {
            	if(items == null) {
            		items = new ArrayList<ClassState>(uploads.size());
            	}
                for (UploadClassStateItem item : uploads) {
                    // Null upload entries are logged and skipped instead of stopping the load.
                    if (item == null) {
                        new NullPointerException("UploadClassStateItem is null").printStackTrace();
                        continue;
                    }
                    // Inserting at index 0 puts later uploads before earlier ones and all of them
                    // before cached items.
                    items.addAll(0, item.convertToClassState());
                }
            }
            
        }  
        fragment.markDateDividers(items, false);
        Message message = fragment.handler.obtainMessage(1);
        message.obj = items;
        message.sendToTarget();
    }

}
