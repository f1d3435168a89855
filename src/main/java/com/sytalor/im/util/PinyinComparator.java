/*
 * Orders users by name pinyin, alphabetically and ignoring case, for ContactIndexer.sortUsers.
 * Every user's pinyin must be non-null, or compare throws NullPointerException.
 */
package com.sytalor.im.util;

import com.sytalor.im.model.User;

import java.util.Comparator;

/**
 * 名字拼音比较
 * 
 */
class PinyinComparator implements Comparator {

    PinyinComparator(final ContactIndexer owner) {
        this.indexer = owner;
    }

    final ContactIndexer indexer;

    @Override
    public int compare(final Object lhs, final Object rhs) {
        return compareByPinyin((User) lhs, (User) rhs);
    }

    public int compareByPinyin(final User o1, final User o2) {
        return o1.getNamePinyin().compareToIgnoreCase(o2.getNamePinyin());
    }
}
