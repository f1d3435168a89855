/*
 * Static helpers that persist lists as serialized .dat files under the base directory from
 * CacheManager, and supply the web cache directory. Class and parent states use one file per class
 * id, upload states one per user id, and news items a single shared file. Each load casts whatever
 * FileUtil.readObject returns to the expected list type, so a file must be read with the same
 * element type it was saved with.
 */
package com.sytalor.im.base;

import com.sytalor.im.model.ClassState;
import com.sytalor.im.model.NewsItemBean;
import com.sytalor.im.model.UploadClassStateItem;
import com.sytalor.im.sdk.base.CacheManager;
import com.sytalor.im.sdk.image3.FileUtil;

import java.util.ArrayList;

/**
 * APP 之内全局存储文件
 */
public class CacheStore extends CacheManager {
    /**
     * 网页缓存目录, created on first call
     */
    public static String getWebCacheDir() {
        // Subdirectory under the base directory; ensureDir runs before the path is returned so
        // callers can write into it at once.
        String dir = getBaseDir() + "web_cache/";
        ensureDir(dir);
        return dir;
    }

    /**
     * 获取班级和孩子状态对象
     */
	    public static ArrayList<ClassState> loadClassStates(String classId)
	    {
	    	// The class id is joined with no separator: id "42" gives baseDir +
	    	// "42class_state.dat".
	    	return (ArrayList<ClassState>)FileUtil.readObject(getBaseDir()+classId+"class_state.dat");
	    }
    /**
     * 设置班级和孩子对象
     */
	    public static void saveClassStates(String classId,ArrayList<ClassState> states)
	    {
	        // Must build the same path as loadClassStates; change both together.
	        FileUtil.saveObject(getBaseDir()+classId+"class_state.dat",states);
	    }
    /**
     * 获取班级和老师状态
     */
	    public static ArrayList<ClassState> loadParentStates(String classId)
	    {
	    	// One file per class, kept apart from the class states: id "42" gives baseDir +
	    	// "42parent_state.dat".
	    	return (ArrayList<ClassState>)FileUtil.readObject(getBaseDir()+classId+"parent_state.dat");
	    }
    /**
     * 设置班级和老师对象
     */
	    public static void saveParentStates(String classId,ArrayList<ClassState> states)
	    {
	        // Must match loadParentStates' path.
	        FileUtil.saveObject(getBaseDir()+classId+"parent_state.dat",states);
	    }

	    /**
	     * 获取重要通知状态对象
	     */
	    public static ArrayList<NewsItemBean> loadNewsItems()
	    {
	    	// One file for all users and classes.
	    	return (ArrayList<NewsItemBean>)FileUtil.readObject(getBaseDir()+"news_item.dat");
	    }
	    /**
	     * 设置通知状态对象
	     */
	    public static void saveNewsItems(ArrayList<NewsItemBean> newsItems)
	    {
	        FileUtil.saveObject(getBaseDir()+"news_item.dat",newsItems);
	    }

    /**
     * 获取班级上传状态列表(已废弃)
     */
    @Deprecated
	    public static ArrayList<UploadClassStateItem> loadUploadClassStates()
	    {
	    	// Returns null whatever files exist; the per-user variant below reads the stored file.
	    	return null;
	    }

	    /**
	     * 获取班级上传状态列表根据(已废弃)
	     */
	    @Deprecated
	    public static ArrayList<UploadClassStateItem> loadUploadClassState(String currentUserId)
	    {
	        // Uses an underscore separator: user "7" gives baseDir + "7_upload_class_state.dat".
	        return (ArrayList<UploadClassStateItem>)FileUtil.readObject(getBaseDir()+currentUserId+"_upload_class_state.dat");
	    }
    /**
     * 设置班级上传状态列表(已废弃)
     */
    @Deprecated
	    public static void saveUploadClassStates(ArrayList<UploadClassStateItem> states)
	    {}
	    /**
	     * 根据用户id设置班级上传状态列表(已废弃)
	     */
    @Deprecated
    public static void saveUploadClassState(ArrayList<UploadClassStateItem> state,String currentUserId)
    {
    	// Same path as loadUploadClassState, so a list saved here is read back there.
    	FileUtil.saveObject(getBaseDir()+currentUserId+"_upload_class_state.dat",state);
    }
}
