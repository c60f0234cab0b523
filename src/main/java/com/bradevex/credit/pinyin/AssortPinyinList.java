package com.bradevex.credit.pinyin;

import com.bradevex.credit.entity.PhoneInfo;

import net.sourceforge.pinyin4j.PinyinHelper;

/**
 * Contacts grouped by the first letter of their names.
 */
public class AssortPinyinList {

    private final HashList<String, PhoneInfo> hashList = new HashList<String, PhoneInfo>() {
        @Override
        public String getKey(PhoneInfo value) {
            return getFirstChar(value);
        }
    };

    public HashList<String, PhoneInfo> getHashList() {
        return hashList;
    }

    /**
     * The contact's group key: the upper-case first letter of its name, a Chinese character giving
     * the first letter of its pinyin; "#" for anything else (digits, symbols, no name).
     */
    public String getFirstChar(PhoneInfo value) {
        String name = value.getName() == null ? "" : value.getName().trim();
        if (name.length() == 0) {
            return "#";
        }
        char first = name.charAt(0);
        String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(first);
        if (pinyin != null && pinyin.length > 0 && pinyin[0].length() > 0) {
            first = pinyin[0].charAt(0);
        }
        first = Character.toUpperCase(first);
        if (first >= 'A' && first <= 'Z') {
            return String.valueOf(first);
        }
        return "#";
    }
}
