package com.bradevex.credit.pinyin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Values grouped under keys, groups kept in key order: group i is the list of the i-th key.
 * Keys are in insertion order until sortKeyComparator sorts them.
 */
public abstract class HashList<K, V> {

    private final List<K> keys = new ArrayList<K>();
    private final HashMap<K, List<V>> groups = new HashMap<K, List<V>>();

    /**
     * The key a value is filed under.
     */
    public abstract K getKey(V value);

    /**
     * Files the value at the end of its key's group, opening the group if it is new.
     */
    public void add(V value) {
        K key = getKey(value);
        List<V> group = groups.get(key);
        if (group == null) {
            group = new ArrayList<V>();
            groups.put(key, group);
            keys.add(key);
        }
        group.add(value);
    }

    public void sortKeyComparator(Comparator<? super K> comparator) {
        Collections.sort(keys, comparator);
    }

    public V getValueIndex(int group, int child) {
        return getValueListIndex(group).get(child);
    }

    public List<V> getValueListIndex(int group) {
        return groups.get(keys.get(group));
    }

    /**
     * The number of groups.
     */
    public int size() {
        return keys.size();
    }
}
