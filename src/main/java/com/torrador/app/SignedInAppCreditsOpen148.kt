package com.torrador.app

import com.torrador.app.song.CreditsViewModel
import com.torrador.app.song.SongWithArtist
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The descriptor names com/torrador/app/song/SongWithArtist; moving that class means updating this
 * string too.
 */
private class SignedInAppCreditsOpen148(receiver: Any?) : FunctionReferenceImpl(1, receiver, CreditsViewModel::class.java, "open", "open(Lcom/torrador/app/song/SongWithArtist;)V", 0), Function1<SongWithArtist, Any?> { override fun invoke(p0: SongWithArtist): Unit = (receiver as CreditsViewModel).open(p0) }
