/*
 * Gives the app one disk cache for audio and data source factories that read through it. get
 * builds the SimpleCache on first call, in an audio folder under the app cache directory, and
 * returns that same instance afterwards; dataSourceFactory calls get itself, so either may be
 * called first.
 */
package com.torrador.app.playback

import android.content.Context
import androidx.media3.common.util.UnstableApi
import androidx.media3.database.StandaloneDatabaseProvider
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.datasource.cache.CacheDataSource
import androidx.media3.datasource.cache.LeastRecentlyUsedCacheEvictor
import androidx.media3.datasource.cache.SimpleCache
import java.io.File

/**
 * Shared on-disk audio cache. A single [SimpleCache] instance backed by a
 * fixed-size LRU directory under the app cache folder.
 */
@UnstableApi
internal object AudioCache {

    /**
     * Past 536,870,912 bytes the evictor drops least recently used content.
     */
    private const val MAX_BYTES = 512L * 1024 * 1024 // 512 MB
    private const val DIRECTORY = "audio"

    @Volatile
    private var cache: SimpleCache? = null

    @Synchronized
    fun get(context: Context): SimpleCache {
        val existing = cache
        if (existing != null) return existing
        // Only one SimpleCache may use a folder, hence the lock.
        val created = SimpleCache(
            File(context.applicationContext.cacheDir, DIRECTORY),
            LeastRecentlyUsedCacheEvictor(MAX_BYTES),
            StandaloneDatabaseProvider(context.applicationContext),
        )
        cache = created
        return created
    }

    fun dataSourceFactory(context: Context): DataSource.Factory =
        CacheDataSource.Factory()
            .setCache(get(context))
            .setUpstreamDataSourceFactory(DefaultDataSource.Factory(context))
            .setFlags(CacheDataSource.FLAG_IGNORE_CACHE_ON_ERROR)
}
