/*
 * Checks that AssortPinyinList groups contacts by the pinyin or Latin first letter of their names,
 * case-folded. Names that don't begin with a letter fall under #, which LanguageComparator_CN
 * sorts after the letters.
 */
package com.bradevex.credit.pinyin;

import static org.junit.Assert.assertEquals;

import com.bradevex.credit.entity.PhoneInfo;

import org.junit.Test;

public class AssortPinyinListTest {

    private static PhoneInfo contact(String name) {
        PhoneInfo info = new PhoneInfo();
        info.setName(name);
        return info;
    }

    @Test
    public void contactsGroupByPinyinInitialWithOthersLast() {
        AssortPinyinList assort = new AssortPinyinList();
        for (String name : new String[]{"张三", "李四", "alice", "110", "赵六", "Bob"}) {
            assort.getHashList().add(contact(name));
        }
        // Keys are sorted before any group is read by index.
        assort.getHashList().sortKeyComparator(new LanguageComparator_CN());

        HashList<String, PhoneInfo> groups = assort.getHashList();
        assertEquals(5, groups.size());
        String[] keys = {"A", "B", "L", "Z", "#"};
        for (int i = 0; i < keys.length; i++) {
            assertEquals(keys[i], assort.getFirstChar(groups.getValueIndex(i, 0)));
        }
        // Group 3 is Z, holding 张三 and 赵六.
        assertEquals(2, groups.getValueListIndex(3).size());
        assertEquals("110", groups.getValueIndex(4, 0).getName());
    }
}
