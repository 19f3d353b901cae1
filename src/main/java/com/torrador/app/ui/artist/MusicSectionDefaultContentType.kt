/*
 * Returns null for any item, so every item shares one content type.
 */
package com.torrador.app.ui.artist

object MusicSectionDefaultContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
