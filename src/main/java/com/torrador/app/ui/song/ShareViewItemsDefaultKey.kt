/*
 * Key function that maps any item to null.
 */
package com.torrador.app.ui.song

object ShareViewItemsDefaultKey : Function1<Any?, Nothing?> {
    override fun invoke(item: Any?): Nothing? {
        return null
    }
}
