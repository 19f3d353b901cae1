/*
 * Maps every item, including null, to a null key.
 */
package com.torrador.app.ui.backgrounds

object NullItemKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
