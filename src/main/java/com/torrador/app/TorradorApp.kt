/*
 * Sets up process-wide state when the app starts and supplies Coil's shared image loader. onCreate
 * calls init on each persisted store and starts Connectivity with the application context, before
 * any activity is created. Coil calls newImageLoader to build its singleton loader. That loader
 * picks an animated-image decoder by API level, caps memory use, and keeps a disk cache in app
 * storage.
 */
package com.torrador.app

import android.app.Application
import android.content.Context
import android.os.Build
import coil3.ImageLoader
import coil3.SingletonImageLoader
import coil3.disk.DiskCache
import coil3.gif.AnimatedImageDecoder
import coil3.gif.GifDecoder
import coil3.memory.MemoryCache
import coil3.request.crossfade
import com.torrador.app.changelog.SeenReleaseStore
import com.torrador.app.data.Connectivity
import com.torrador.app.data.remote.SupabaseModule
import com.torrador.app.messaging.HiddenChatsStore
import com.torrador.app.messaging.PinnedChatsStore
import com.torrador.app.messaging.SeenRequestsStore
import com.torrador.app.playback.AutoplayStore
import com.torrador.app.playback.PendingPlays
import com.torrador.app.playback.TimeDisplayStore
import com.torrador.app.ui.components.HapticsStore
import okio.Path.Companion.toOkioPath

class TorradorApp : Application(), SingletonImageLoader.Factory {

    override fun onCreate() {
        // Application.onCreate runs before any activity is created, so these stores are set up by
        // the time MainActivity runs.
        super.onCreate()
        // Load the persisted stores and start connectivity tracking.
        SupabaseModule.init(this)
        TimeDisplayStore.init(this)
        SeenReleaseStore.init(this)
        Connectivity.start(this)
        PendingPlays.init(this)
        AutoplayStore.init(this)
        HapticsStore.init(this)
        SeenRequestsStore.init(this)
        HiddenChatsStore.init(this)
        PinnedChatsStore.init(this)
    }

    /**
     * The memory cache may use up to 25% of the memory Coil allows the app. Crossfade fades each
     * loaded image in.
     */
    override fun newImageLoader(context: Context): ImageLoader = ImageLoader.Builder(context)
        .components {
            // AnimatedImageDecoder needs API 28; older devices use GifDecoder.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                add(AnimatedImageDecoder.Factory())
            } else {
                add(GifDecoder.Factory())
            }
        }
        .memoryCache { MemoryCache.Builder().maxSizePercent(context, 0.25).build() }
        // 96 MB disk cache under filesDir.
        .diskCache {
            // The cache lives under filesDir rather than cacheDir, so the system does not clear it
            // to free space. Its cap is 96 × 1024 × 1024 = 100,663,296 bytes.
            DiskCache.Builder()
                .directory(context.filesDir.resolve("image_cache").toOkioPath())
                .maxSizeBytes(96L * 1024 * 1024)
                .build()
        }
        .crossfade(true)
        .build()
}
