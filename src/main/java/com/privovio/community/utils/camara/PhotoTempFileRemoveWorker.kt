/*
 * Runs as a one-time WorkManager job that removes a temporary photo from disk and deletes its
 * database row. createPhotoDeleteWork packs the photo's path and timestamp into the request's
 * input data. doWork unpacks them and deletes the file if it exists. It then has the path DAO,
 * reached through a database taken from Koin, delete the matching PhotoPath. The job succeeds only
 * if the file is gone and exactly one row was deleted.
 */
package com.privovio.community.utils.camara

import android.content.Context

import androidx.work.Data
import androidx.work.OneTimeWorkRequest
import androidx.work.Worker
import androidx.work.WorkerParameters

import com.privovio.community.source.local.db.CommunityDatabase
import com.privovio.community.source.local.photo.PhotoPath

import java.io.File

import org.koin.core.KoinComponent
import org.koin.core.get

class PhotoTempFileRemoveWorker(
    appContext: Context,
    workerParams: WorkerParameters
) : Worker(appContext, workerParams), KoinComponent {

    companion object {
        private const val PHOTO_PATH_VALUE_TIME_KEY = "community_photo_path_value_time_key"
        private const val PHOTO_PATH_VALUE_PATH_KEY = "community_photo_path_value_path_key"

        /**
         * 建立把照片實體和資料庫資料刪除的work
         *
         * @param photoPath 要被刪除的照片
         * @return 此work
         */
        fun createPhotoDeleteWork(photoPath: PhotoPath): OneTimeWorkRequest {
            // The returned request does nothing until a caller enqueues it with WorkManager.
            return OneTimeWorkRequest.Builder(PhotoTempFileRemoveWorker::class.java)
                .setInputData(
                    createInputDataForUri(photoPath)
                )
                .build()
        }

        /**
         * 建立輸入資料
         *
         * @param photoPath 要被刪除的照片
         * @return 輸入資料
         */
        private fun createInputDataForUri(photoPath: PhotoPath): Data {
            val builder = Data.Builder()
            // The path goes in as a String and the time as a Long, matching the getString and
            // getLong reads in doWork.
            builder.putAll(
                mapOf(
                    PHOTO_PATH_VALUE_PATH_KEY to photoPath.path,
                    PHOTO_PATH_VALUE_TIME_KEY to photoPath.timeMillis
                )
            )
            return builder.build()
        }
    }

    override fun doWork(): Result {
        // If the path key is missing, the job fails without touching disk or database.
        return inputData.getString(PHOTO_PATH_VALUE_PATH_KEY)?.let {
            // Falls back to 0 if the time key is absent.
            val time = inputData.getLong(PHOTO_PATH_VALUE_TIME_KEY, 0L)

            //把path轉換成file
            val file = File(it)

            //如果file存在就刪除他,不能被刪除就回傳失敗
            if (file.exists()) {
                // Failing here skips the database delete, so a file that cannot be removed keeps
                // its row.
                if (!file.delete()) {
                    return Result.failure()
                }
            }

            //從資料庫做刪除,剛好刪除一筆才算成功
            if (deletePhotoDataBasePath(it, time) == 1)
                // A count of zero, or of more than one, makes the job fail.
                Result.success()
            else
                Result.failure()

        } ?: return Result.failure()
    }

    /**
     * 從資料庫刪除照片資料
     *
     * @param path 目標path
     * @param timeMillis 目標timemillis
     * @return 刪除個數
     */
    private fun deletePhotoDataBasePath(path: String, timeMillis: Long): Int {
        // The database is resolved from Koin each time this runs, so a CommunityDatabase binding
        // must be registered before the worker executes.
        val communityDatabase = get<CommunityDatabase>()
        return communityDatabase.pathDao().deletePath(
            PhotoPath(
                path = path,
                timeMillis = timeMillis
            )
        )
    }
}
