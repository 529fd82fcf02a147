/*
 * Decides whether the community section has anything newer than the user last saw. When the view
 * model is created, it fetches the newest video from the play list and the newest posts for three
 * tags. Both checks compare against one stored timestamp in SharedPreferenceManager. When a
 * fetched time is greater, they set isNewPost to true and overwrite that timestamp, so whichever
 * finishes later compares against the other's result. The video check is an Rx subscription kept
 * in the inherited disposable, and the post check is a coroutine in viewModelScope.
 */
package cmoney.com.boringchan.viewModel

import android.liqi.com.library.cmoney.client.service.MediaService
import android.liqi.com.library.cmoney.client.service.UserService
import android.util.Log

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import cmoney.com.boringchan.utility.SharedPreferenceManager

import com.privovio.backend2.base.model.request.MemberApiParam
import com.privovio.community.di.COMMUNITY_WRITING_REPOSITORY
import com.privovio.community.model.writing.WritingRepository
import com.github.kittinunf.result.Result
import com.google.firebase.crashlytics.FirebaseCrashlytics

import io.reactivex.rxkotlin.addTo

import kotlinx.coroutines.launch

import org.koin.core.KoinComponent

/**
 * 檢查社團是有有新的文章
 */
class CommunityNotifiedViewModel : BaseViewModel(), KoinComponent {

    /**
     * 新影片的時間
     */
    private val _liveLatestVideoTime = MutableLiveData<Long>()

    /**
     * 新文章的時間
     */
    private val _liveLatestPostTime = MutableLiveData<Long>()

    /**
     * 是否有新文章了
     */
    private val _isNewPost = MutableLiveData<Boolean>()
    val isNewPost: LiveData<Boolean> = _isNewPost


    private val writingProRepository: WritingRepository =
        getKoin().get(qualifier = COMMUNITY_WRITING_REPOSITORY)

    private val sharedPreferenceManager = SharedPreferenceManager.instance

    /**
     * Both requests start as soon as the view model is built, so isNewPost may turn true at any
     * time after creation.
     */
    init {
        fetchIfThereIsNewPost()
    }

    private fun fetchIfThereIsNewPost() {
        fetchVideoPlayList()

        fetchNoteIdByTag()
    }

    /**
     * 取得影片會更新
     */
    private fun fetchVideoPlayList() {

        // Unlike fetchNoteIdByTag, a missing guid or token skips the video check entirely instead
        // of sending empty strings.
        val guid = UserService.instance.guid ?: return
        val authToken = UserService.instance.authToken ?: return

        val disposable = MediaService.instance.getPlayList(
                guid, authToken, 0, 1
        ).subscribe { result ->
            when (result) {
                is Result.Success -> {
                    // An empty play list is skipped; the request asks for one item at index 0, so
                    // only the newest video is compared.
                    result.value.firstOrNull()?.let {
                        val time: Long = it.createTime
                        // A strictly greater time is required, so a video whose time equals the
                        // stored one does not count as new.
                        if (time > sharedPreferenceManager.getLastArticleVideoTimeByGuid()) {
                            _isNewPost.value = true
                            sharedPreferenceManager.setLastArticleVideoTimeByGuid(time)
                        }
                    }
                }
                is Result.Failure -> {
                    // A failed request only records the error, and isNewPost keeps its previous
                    // value.
                    FirebaseCrashlytics.getInstance().recordException(result.error)
                }
            }
        }
        disposable.addTo(this.disposable)
    }

    /**
     * 取得文章是否更新(by tag id)
     */
    private fun fetchNoteIdByTag() {

        // Missing credentials fall back to empty strings here, so the post request is still sent.
        val guid = UserService.instance.guid ?: ""
        val authToken = UserService.instance.authToken ?: ""

        viewModelScope.launch {
            val result = writingProRepository.fetchWritingPost(apiParam = MemberApiParam(9, guid, authToken),
                    noteId = 0L,
                    fetchCount = 3,
                    tags = listOf("28555", "38852", "13717"))
            if (result.isSuccess) {
                // Nothing is compared if the three tags return no posts; getOrThrow cannot
                // fail here because isSuccess was checked.
                val list = result.getOrThrow()
                if (list.isEmpty()) return@launch
                // Milliseconds are divided by 1000 with integer division before comparing, so
                // 5,999 ms becomes 5, and only the first post of the list is used.
                val time: Long = list.first().createTime.timeInMillis / 1000
                val localLatestTime = sharedPreferenceManager.getLastArticleVideoTimeByGuid()
                Log.d(TAG, "local time = $localLatestTime post time = $time")

                if (time > localLatestTime) {
                    // viewModelScope runs on the main dispatcher, so the LiveData can be set
                    // directly through value.
                    _isNewPost.value = true
                    sharedPreferenceManager.setLastArticleVideoTimeByGuid(time)
                }
                Log.d(TAG, list.first().toString())
            }
        }

    }

    /**
     * 尚有新文章或影片
     */
    fun checkIsRemainNew() {

        // A null cached time counts as 0L and then cannot exceed a stored time of 0 or more.
        val latestPostTime = _liveLatestPostTime.value ?: 0L
        val latestVideoTime = _liveLatestVideoTime.value ?: 0L
        val localLatestTime = sharedPreferenceManager.getLastArticleVideoTimeByGuid()

        val remainNewVideo = latestVideoTime > localLatestTime

        val remainNewPost = latestPostTime > localLatestTime

        // This equals remainNewPost || remainNewVideo, and because the result replaces isNewPost
        // it can turn an earlier true back to false.
        val checkIsRemainNew = !(!remainNewPost && !remainNewVideo)
        Log.d(TAG, "checkIsRemainNew = $checkIsRemainNew")
        _isNewPost.value = checkIsRemainNew
    }

}
