/*
 * Builds one StickersFragment page per sticker folder and gives each page that folder's URLs plus
 * the current post callback.
 */
package cmoney.com.boringchan.view.chat

import android.liqi.com.library.cmoney.client.model.Stickers

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

class StickersPageAdapter(manager: FragmentManager, private val mTextureFolderData: ArrayList<Stickers>) : FragmentPagerAdapter(manager) {

    private var mCallBack:((imageUrl:String) -> Unit)? = null

    override fun getItem(position: Int): Fragment {
        val stickersUrls = mTextureFolderData[position].stickerUrls
        val textureFragment = StickersFragment()
        textureFragment.setStickerData(stickersUrls, mCallBack)
        return textureFragment
    }

    override fun getCount(): Int {
        return mTextureFolderData.size
    }

    /**
     * getItem reads mCallBack only when it creates a page, so the callback must be set before the
     * pager builds its pages, or those pages keep the old one.
     */
    fun setPostStickerCallBack(callback:(imageUrl:String) -> Unit){
        mCallBack = callback
    }
}
