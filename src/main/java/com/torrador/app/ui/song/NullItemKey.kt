package com.torrador.app.ui.song

// Default per-item content type: every row shares the same null type.
internal object NullItemKey : (Any?) -> Any? {
    /**
     * The item is ignored, so every row reports the same null content type.
     */
    override fun invoke(p1: Any?): Any? = null
}
