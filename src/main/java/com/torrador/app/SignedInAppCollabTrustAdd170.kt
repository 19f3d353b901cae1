package com.torrador.app

import com.torrador.app.messaging.CollabTrustViewModel
import com.torrador.app.song.ArtistSummary
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Takes an ArtistSummary object; the descriptor path com/torrador/app/song must match that class's
 * package.
 */
private class SignedInAppCollabTrustAdd170(receiver: Any?) : FunctionReferenceImpl(1, receiver, CollabTrustViewModel::class.java, "add", "add(Lcom/torrador/app/song/ArtistSummary;)V", 0), Function1<ArtistSummary, Any?> { override fun invoke(p0: ArtistSummary): Unit = (receiver as CollabTrustViewModel).add(p0) }
