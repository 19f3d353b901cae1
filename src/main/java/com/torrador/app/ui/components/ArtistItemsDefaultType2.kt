package com.torrador.app.ui.components

// Default content type: no item has one.
private object ArtistItemsDefaultType2 : (Any?) -> Nothing? {
    /**
     * Returns null for every item, whatever its value.
     */
    override fun invoke(it: Any?) = null
}
