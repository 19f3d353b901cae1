package com.torrador.app.ui.player

import com.torrador.app.playback.TimeDisplayStore

// Screen-coupled effect: function-type delegation to TimeDisplayStore.toggle.
internal fun timeDisplayToggle(store: TimeDisplayStore): () -> Unit = store::toggle
