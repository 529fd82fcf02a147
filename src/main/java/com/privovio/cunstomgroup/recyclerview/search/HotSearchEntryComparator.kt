/*
 * Orders hot search entries by ascending rank: rank 1 sorts before rank 3, and equal ranks compare
 * as 0.
 */
package com.privovio.cunstomgroup.recyclerview.search

import java.util.Comparator

/**
 * 熱門搜尋比較器，用來排序用
 */
public class HotSearchEntryComparator : Comparator<HotSearchEntry> {
    override fun compare(item1: HotSearchEntry, item2: HotSearchEntry): Int {
        return if(item1.rank > item2.rank) {
            1
        }else if(item1.rank == item2.rank){
            0
        }else{
            -1
        }
    }
}
