/*
 * Builds a fast-scroll index for a contact list sorted by name pinyin. sortUsers orders the list
 * with PinyinComparator. buildIndex then records, for each new uppercase initial, its list
 * position and a display title. getPositionByTitle and getTitleByPosition read those two maps, and
 * return -1 or null until buildIndex has run. One shared instance holds the index until
 * resetInstance drops it.
 */
package com.sytalor.im.util;

import android.text.TextUtils;
import android.util.SparseArray;

import com.sytalor.im.model.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * 联系人排序分类帮助类
 * 
 */
public class ContactIndexer {

    private static ContactIndexer instance = null;

    // 将联系人名字首字母和对应的位置存储
    private HashMap<String, Integer> pinyinIndex;
    /**
     * Maps a list position to the title shown there: the first character of the user name, or the
     * initial when the name is empty.
     */
    private SparseArray<String> positionTitles;

    private ContactIndexer() {
    }

    public static ContactIndexer getInstance() {
        if (instance == null) {
            instance = new ContactIndexer();
        }
        return instance;
    }

    /** 联系人改变重置 */
    public static void resetInstance() {
        instance = null;
    }

    /**
     * 根据排序后的列表构建索引
     * 
     * @param sortedUsers
     *            已经根据用户名拼音已经排序后的列表
     */
    public void buildIndex(ArrayList<User> sortedUsers, int offset) {
        pinyinIndex = new HashMap<String, Integer>();
        positionTitles = new SparseArray<String>();
        // "↑" stands for the top of the list and for pinyin that does not start with an ASCII
        // letter; a first user with such pinyin replaces this 0 with offset.
        pinyinIndex.put("↑", 0);
        positionTitles.put(0, "↑");
        for (int i = 0; i < sortedUsers.size(); i++) {
            // 比较当前项与前一项的首字母是否相同，如果相同，则该数据已经在索引中，如不相同，则该数据第一次出现，需要新加入到索引中
            User user = sortedUsers.get(i);
            String pinyin = pinyinInitial(user.getNamePinyin());
            // pinyinInitial never returns "@", so the first user always starts a group.
            String pre = "@";
            if ((i - 1) >= 0) {
                User previousUser = sortedUsers.get(i - 1);
                pre = pinyinInitial(previousUser.getNamePinyin());
            }
            if (!pre.equals(pinyin)) {
                // offset shifts positions for rows above the users; e.g. offset 1 with pinyin an,
                // bo, bei gives A→1 and B→2.
                int value = i + offset;
                // If an initial appears again after a different one, this later position replaces
                // the earlier one here, while positionTitles keeps both.
                pinyinIndex.put(pinyin, value);
                String title = firstLetter(user.getUserName());
                if (title == null) {
                    title = pinyin;
                }
                positionTitles.put(value, title);
            }
        }
    }

    /**
     * 根据索引获得位置
     */
    public int getPositionByTitle(String indexTitle) {
        if (pinyinIndex == null) {
            return -1;
        }

        Integer position = pinyinIndex.get(indexTitle);
        return position == null ? -1 : position;
    }

    /**
     * 根据位置获得索引
     */
    public String getTitleByPosition(int position) {
        return positionTitles == null ? null : positionTitles.get(position);
    }

    /**
     * 根据名字拼音进行排序
     * 
     * @param users
     *            待排序联系人
     * @return 排序后的同一列表
     */
    public ArrayList<User> sortUsers(ArrayList<User> users) {
        // Sorts the given list in place and hands back the same object.
        Collections.sort(users, new PinyinComparator(this));
        return users;
    }

    private String firstLetter(String name) {
        return TextUtils.isEmpty(name) ? null : String.valueOf(name.charAt(0));
    }

    /**
     * 返回拼音的大写首字母，首字符不是字母时返回↑
     * 
     * @return the initial
     */
    private String pinyinInitial(String pinyin) {
        if (pinyin == null) {
            return "↑";
        }

        // E.g. " li" gives "L", while "张" or "3d" gives "↑".
        pinyin = pinyin.trim();
        if (pinyin.length() == 0) {
            return "↑";
        }

        char firstChar = pinyin.charAt(0);
        if ((firstChar >= 'a' && firstChar <= 'z') || (firstChar >= 'A' && firstChar <= 'Z')) {
            return String.valueOf(firstChar).toUpperCase();
        } else {
            return "↑";
        }
    }
}
