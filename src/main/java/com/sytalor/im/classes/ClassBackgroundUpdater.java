/*
 * Background task that writes the default header name bg_class_header_11 for the fragment's class
 * into the local database. It matches the value ClassInfoFragment has just set in memory.
 */
package com.sytalor.im.classes;

import com.sytalor.im.db.ImDao;
import com.sytalor.im.sdk.base.BaseTask;

class ClassBackgroundUpdater extends BaseTask {
    final ClassInfoFragment classInfoHolder;

    ClassBackgroundUpdater(ClassInfoFragment fragmentHolder) {
        this.classInfoHolder = fragmentHolder;
    }

    @Override
    public void execute() {
        ImDao.updateClassImage(classInfoHolder.classInfo.getClassId(), "bg_class_header_11", false);
    }
}
