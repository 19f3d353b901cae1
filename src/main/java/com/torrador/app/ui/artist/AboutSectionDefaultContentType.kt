package com.torrador.app.ui.artist

/** Default lazy-list item content type: none. */
object AboutSectionDefaultContentType : (Any?) -> Nothing? {
    /**
     * Every item gets null, so all items share one content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
