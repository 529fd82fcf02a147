/*
 * Declares the Room database that holds the four community tables and builds one file per host app
 * id.
 */
package com.privovio.community.source.local.db

import android.app.Application
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.privovio.community.source.local.labelstock.StockTagCache
import com.privovio.community.source.local.labelstock.StockTagHistory
import com.privovio.community.source.local.labelstock.TagHistoryDao
import com.privovio.community.source.local.photo.PhotoPath
import com.privovio.community.source.local.photo.PhotoPathDao
import com.privovio.community.utils.CommunitySharedPreferences

/**
 * The community's local data: temporary photos, tagged stocks and the lists kept offline.
 */
@Database(
    entities = [PhotoPath::class, StockTagHistory::class, StockTagCache::class, CachedPost::class],
    version = 1,
    exportSchema = false
)
/**
 * The schema is version 1 with no migrations supplied, so Room cannot open an existing file after
 * an entity changes unless the version is raised and a migration is added.
 */
abstract class CommunityDatabase : RoomDatabase() {
    abstract fun pathDao(): PhotoPathDao

    /**
     * Serves both the tag history and the stock cache tables, as LabelStockLocalDataSource uses it
     * for getHistory, getCache and replaceCache.
     */
    abstract fun tagHistoryDao(): TagHistoryDao

    abstract fun cachedPostDao(): CachedPostDao

    /**
     * Each call builds a new instance. Because the file name embeds appId, hosts with different
     * app ids never share data.
     */
    companion object {
        /** One database file per app id of the host. */
        fun get(sharedPreferences: CommunitySharedPreferences, application: Application): CommunityDatabase =
            Room.databaseBuilder(
                application,
                CommunityDatabase::class.java,
                "community_${sharedPreferences.appId}.db"
            ).build()
    }
}
