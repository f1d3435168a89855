/*
 * Runs one-time data migrations when the app version changes, called from App.checkVersionUpgrade
 * with the stored and the current version codes. The steps are cumulative ranges applied in order,
 * so an upgrade from 9 to 13 runs all three blocks.
 */
package com.sytalor.im.base;

import android.content.Context;
import android.text.TextUtils;

import com.sytalor.im.db.ImDao;
import com.sytalor.im.db.MessageDao;
import com.sytalor.im.db.NoticeDao;
import com.sytalor.im.util.UserPrefs;

/**
 * 升级的时候数据迁移
 */
public class VersionMigrator {

    /**
     * 升级数据
     * @param newVersion 当前版本
     * @param oldVersion 上一版本
     *
     */
    public static void upgradeData(int newVersion,int oldVersion,Context context)
    {
        // -1 is what checkVersionUpgrade passes when no version was stored, so a fresh install
        // skips migration.
        if(oldVersion == -1)//默认状态，正常升级
        	return;
        if(oldVersion == newVersion)//如果升级前和升级后的版本相同，不需要转移
        	return;

        /**
         * 这里需要将进行逐步的升级
         */
        if(oldVersion <= 9 && newVersion >=10)
        {
            // 清空数据表
            // 1.清空消息数据库，放弃消息转移
            MessageDao.clearMessages();
            // Resets class sync information along with clearing messages and notices.
            ImDao.resetClassSyncInfo();
            // 5.清空最近通知
            NoticeDao.clearNotices();
        }
        // The port preference, once stored as a string, is rewritten as an int.
        if(oldVersion <= 10 && newVersion >=11)
        {
            // 端口号由字符串改为整数保存
            try
            {
                // If the value was already stored as an int, reading it as a string throws
                // ClassCastException, and the catch below resets the port to 5222.
                String port = UserPrefs.getStringPrefOrDefault("xmpp_port", "5222");
                UserPrefs.removePref("xmpp_port");
                // The "is_first" preference is also dropped here.
                UserPrefs.removePref("is_first");
                if(!TextUtils.isEmpty(port)) {
                    int nPort = 5222;
                    try {
                        // A non-numeric string leaves nPort at 5222, so "abc" is stored as 5222.
                        nPort = Integer.parseInt(port);
                    }catch (NumberFormatException e){}
                    UserPrefs.putIntPref("xmpp_port",nPort);
                }

            }
            catch (ClassCastException ex)
            {
                UserPrefs.removePref("xmpp_port");
                UserPrefs.putIntPref("xmpp_port",5222);
            }
        }
        if(oldVersion <= 12 && newVersion >=13)
        {
            // Deletes cached .dat files for upgrades that cross into version 13.
            CacheStore.clearDatFiles();
        }
    }

}
