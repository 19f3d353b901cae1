/*
 * Returns null for any item, so all items share one content type.
 */
package com.torrador.app.ui.artist

object OverviewSectionDefaultContentType : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
