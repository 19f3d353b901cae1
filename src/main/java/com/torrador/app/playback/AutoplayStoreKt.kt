@file:JvmName("AutoplayStoreKt")

package com.torrador.app.playback

/** Autoplay batch size. */
const val AUTOPLAY_BATCH = 5
