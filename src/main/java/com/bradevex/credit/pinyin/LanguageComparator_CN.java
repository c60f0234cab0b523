package com.bradevex.credit.pinyin;

import net.sourceforge.pinyin4j.PinyinHelper;

import java.util.Comparator;

/**
 * Orders strings by their pinyin, letters ignoring case, with "#" after everything else.
 */
public class LanguageComparator_CN implements Comparator<String> {

    @Override
    public int compare(String lhs, String rhs) {
        boolean lhsOther = "#".equals(lhs);
        boolean rhsOther = "#".equals(rhs);
        if (lhsOther || rhsOther) {
            return lhsOther == rhsOther ? 0 : (lhsOther ? 1 : -1);
        }
        return toPinyin(lhs).compareToIgnoreCase(toPinyin(rhs));
    }

    /**
     * Each Chinese character becomes its first pinyin reading; other characters stay as they are.
     */
    private String toPinyin(String text) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c);
            if (pinyin != null && pinyin.length > 0) {
                sb.append(pinyin[0]);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
}
