/*
 * Sends article detail, like, reply and new-post requests through mobileOceanWeb and passes each
 * Result to the caller's suspend callback instead of returning it. Reply and new-post first turn
 * the first attached image's Uri into a compressed temporary File with dealImageFile, which
 * records that file's path in photoPathDao. A missing or unreadable image never stops a request,
 * which is then sent without a file.
 */
package com.privovio.community.source.remote.service.mobile.ocean

import android.content.Context
import android.graphics.BitmapFactory
import android.net.Uri
import com.privovio.backend2.base.model.request.MemberApiParam
import com.privovio.backend2.mobileocean.service.MobileOceanWeb
import com.privovio.backend2.mobileocean.service.api.createarticle.requestbody.ArticleAppendClubParam
import com.privovio.backend2.mobileocean.service.api.createarticle.requestbody.ArticleAppendParam
import com.privovio.backend2.mobileocean.service.api.createarticle.requestbody.ArticleStockTag
import com.privovio.backend2.mobileocean.service.api.createarticle.requestbody.StockTag
import com.privovio.backend2.mobileocean.service.api.createarticle.responsebody.CreateArticleResponse
import com.privovio.backend2.mobileocean.service.api.getsinglearticle.GetSingleArticleResponse
import com.privovio.backend2.mobileocean.service.api.likearticle.LikeArticleResponse
import com.privovio.backend2.mobileocean.service.api.replyarticle.ReplyArticleResponse
import com.privovio.community.source.local.photo.PhotoPath
import com.privovio.community.source.local.photo.PhotoPathDao
import com.privovio.community.utils.storage.ImageFileHelper
import com.privovio.community.variable.forum.post.message.Image
import com.privovio.community.variable.newpost.NewPostNormal
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

class RemoteOceanMobileDataSource(
	private val context: Context,
	private val photoPathDao: PhotoPathDao,
	private val mobileOceanWeb: MobileOceanWeb,
	private val imageFileHelper: ImageFileHelper = ImageFileHelper(),
	private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : OceanDataSourceV0 {

	companion object {
		/**
		 * These decode options are shared by every image decode. Only the source density is set;
		 * all other fields keep their BitmapFactory defaults.
		 */
		private val XXHIGH_DENSITY_PHOTO: BitmapFactory.Options = BitmapFactory.Options().apply {
			inDensity = 640
		}
	}

	override suspend fun fetchDetail(
		apiParam: MemberApiParam,
		id: Long,
		block: suspend (Result<GetSingleArticleResponse>) -> Unit
	) {
		// The callback gets both success and failure results; nothing is thrown or filtered here.
		val response = mobileOceanWeb.getSingleArticle(apiParam, id)
		block.invoke(response)
	}

	override suspend fun likeArticle(
		apiParam: MemberApiParam,
		id: Long,
		block: suspend (Result<LikeArticleResponse>) -> Unit
	) {
		val response: Result<LikeArticleResponse> = mobileOceanWeb.likeArticle(apiParam, id)
		block.invoke(response)
	}

	override suspend fun replyArticle(
		apiParam: MemberApiParam,
		id: Long,
		text: String,
		images: List<Image>?,
		block: suspend (Result<ReplyArticleResponse>) -> Unit
	) {
		// 只上傳第一張圖片
		val imageUri = images?.firstOrNull()?.filePath
		// Any failure from dealImageFile, including an empty or null image list, becomes null, so
		// the reply is still posted as text only.
		val imageFile = dealImageFile(imageUri).getOrNull()

		val response = mobileOceanWeb.replyArticle(
			apiParam = apiParam,
			insertImage = "",
			postId = id,
			content = text,
			isSuspiciousRumor = false,
			file = imageFile
		)

		block.invoke(response)
	}

	/**
	 * Unlike replyArticle, the whole body, including the callback, runs on ioDispatcher.
	 */
	override suspend fun newPost(
		apiParam: MemberApiParam,
		data: NewPostNormal,
		block: suspend (Result<CreateArticleResponse>) -> Unit
	) = withContext(ioDispatcher) {
		val imageUri = data.images?.firstOrNull()?.filePath
		val imageFile = dealImageFile(imageUri).getOrNull()

		val response = mobileOceanWeb.createArticle(
			apiParam = apiParam,
			text = data.content,
			alertContent = null,
			appendClub = ArticleAppendClubParam(
				id = data.clubChannelId,
				isChecked = data.isUseClubToPost
			),
			appendParam = ArticleAppendParam(
				appendStocks = data.mentionTags?.map {
					ArticleStockTag(
						id = it.stockKey,
						type = StockTag.getType(it.bullBear.value)
					)
				},
				appendImages = imageFile?.let {
					listOf(imageFile)
				},
				appendVideos = null,
				appendAudio = null,
				appendGroups = null
			)
		)
		block.invoke(response)
	}

	/**
	 * This returns a failure when the Uri is null, when the stream cannot be opened, when decoding
	 * gives no bitmap, or when compression gives no file. Exceptions from openInputStream,
	 * decoding or the DAO are not caught here and reach the caller.
	 */
	private suspend fun dealImageFile(imageUri: Uri?): Result<File> = withContext(ioDispatcher) {
		imageUri?.let { uri ->
			// 開啟 InputStream
			context.contentResolver.openInputStream(uri)?.use { inputStream ->
				// 將圖片解碼為Bitmap後，再壓縮成File
				val earlyImage = BitmapFactory.decodeStream(
					inputStream,
					null,
					XXHIGH_DENSITY_PHOTO
				)
				earlyImage?.let { bitmap ->
					// 取得壓縮率
					val quality = imageFileHelper.getImageQuality(bitmap.byteCount)
					// Each written file's absolute path is stored through photoPathDao before the
					// file is returned. A null from compression skips the insert.
					imageFileHelper.getCompressImageFile(
						context = context,
						bitmap = bitmap,
						fileName = "temp_${System.currentTimeMillis()}",
						imageQuality = quality
					)?.also { tempFile ->
						// 儲存於資料庫
						photoPathDao.insertPath(PhotoPath(tempFile.absolutePath))
					}
				}
			}?.let { file ->
				Result.success(file)
			} ?: Result.failure(
				IllegalArgumentException("MultipartBody.Part is null")
			)
		} ?: Result.failure(
			IllegalArgumentException("imageUri is null.")
		)
	}
}
