package com.huawei.dsm.mail.contacts.util;

import android.text.TextUtils;

/**
 * <p>
 * Sort letters of a contact name, used for ordering and searching
 * </p>
 */
public class SortInfo implements Comparable<SortInfo> {
    private String mLetters = "";

    public char getFirstChar() {
        // An empty letter string yields char 255 instead of throwing.
        return TextUtils.isEmpty(mLetters) ? 255 : mLetters.charAt(0);
    }

    public SortInfo() {
        mLetters = "";
    }

    public void addNameLetters(String aLetters) {
        mLetters += aLetters;
    }

    /**
     * 
     * @param aSearchKey lower case String, this method will not change case sensitivity
     * @return true if the lower-cased letters contain the key
     */
    public boolean containsSearchKey(String aSearchKey) {
        // Only mLetters is lowered, so an upper-case key never matches and an empty key always
        // does.
        return -1 != mLetters.toLowerCase().indexOf(aSearchKey);
    }

    @Override
    public int compareTo(SortInfo aAnother) {
        // Ordering ignores case, so "ab" and "AB" compare equal.
        return mLetters.compareToIgnoreCase(aAnother.mLetters);
    }

    public String getLetters() {
        return mLetters;
    }
}
