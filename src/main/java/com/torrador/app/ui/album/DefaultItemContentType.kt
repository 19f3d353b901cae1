/*
 * Content-type function that returns null for every item it gets.
 */
package com.torrador.app.ui.album

object DefaultItemContentType : Function1<Any?, Nothing?> {

    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
