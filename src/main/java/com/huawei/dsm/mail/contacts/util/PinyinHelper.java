package com.huawei.dsm.mail.contacts.util;

import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Sort letters of a name: Han characters as their pinyin, other letters upper-cased, in name
 * order ("William" gives "WILLIAM"). The first letter picks the name's A-Z section.
 */
public class PinyinHelper {

    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();
    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
    }

    /**
     * @param name a name, or null (which gives no letters)
     */
    public static SortInfo getSortKey(String name) {
        SortInfo info = new SortInfo();
        // A null name gives an empty SortInfo.
        if (name == null) {
            return info;
        }
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            String[] pinyin = null;
            try {
                // Characters are read one at a time. A character that is not Han gives null or an
                // empty array.
                pinyin = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                pinyin = null;
            }
            if (pinyin != null && pinyin.length > 0) {
                // A character with several readings uses its first one.
                info.addNameLetters(pinyin[0]);
            } else {
                // Other characters stay as they are, upper-cased, so "a1" gives "A" then "1", and
                // spaces stay too.
                info.addNameLetters(String.valueOf(Character.toUpperCase(c)));
            }
        }
        return info;
    }
}
