/*
 * Callback for a search result row, covering a tap on the stock and a tap on its left icon.
 */
package com.privovio.cunstomgroup.recyclerview.search

public interface IClickSearchEntry {
    /**
     * 按下股票時觸發
     */
    public fun onClick(name:String, key:String, marketType:Int)

    /**
     * 按下股票左方圖示時觸發
     */
    public fun onImageClick(status: Status, key:String,name:String,marketType: Int)
}
