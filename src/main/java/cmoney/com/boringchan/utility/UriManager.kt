/*
 * Reads the display name and modified date of a content Uri into an ImageInfo, and deletes content
 * by Uri. Both methods are no-ops for a null Uri and are marked for worker threads.
 */
package cmoney.com.boringchan.utility

import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import android.provider.OpenableColumns

import androidx.annotation.WorkerThread

import cmoney.com.boringchan.view.stock_detail.editImage.ImageInfo

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object UriManager {
    @WorkerThread
    suspend fun getImageInfoFromUri(uri: Uri?, context: Context): ImageInfo? {
        return uri?.let {
            val projection =
                arrayOf(OpenableColumns.DISPLAY_NAME, MediaStore.Images.ImageColumns.DATE_MODIFIED)
            val cursor = context.contentResolver.query(
                uri,
                projection,
                null,
                null,
                null
            )
            // use closes the cursor on every path out, including the early null and the non-local
            // return below. A null cursor falls through to the trailing null.
            cursor?.use { c ->
                if (c.count == 0) {
                    return@let null
                }

                c.moveToFirst()
                // getColumnIndex returns -1 if the provider lacks the column.
                val fileNameColumnIndex = c.getColumnIndex(projection[0])
                val fileName = c.getString(fileNameColumnIndex)

                // DATE_MODIFIED is seconds since the epoch, so it is multiplied by 1000 into
                // milliseconds; for example, 60 becomes 60000. A missing or non-numeric value
                // yields an empty date string.
                val dateSecond =
                    c.getString(c.getColumnIndex(projection[1]))?.toLongOrNull()?.times(1000)
                val imageDate =
                    dateSecond?.let {
                        SimpleDateFormat("yyyy/MM/dd", Locale.TAIWAN).format(
                            Date(
                                it
                            )
                        )
                    } ?: ""
                return ImageInfo(
                    uri = uri,
                    date = imageDate,
                    fileName = fileName
                )
            }
            null
        }
    }

    @WorkerThread
    fun deleteFileByUri(uri: Uri?, context: Context) {
        uri?.let {
            // The row count returned by delete is ignored.
            context.contentResolver.delete(uri, null, null)
        }
    }
}
