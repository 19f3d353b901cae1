/*
 * Returns null for every item, whatever value is passed in.
 */
package com.torrador.app.ui.library

object NullLambda3 : (Any?) -> Nothing? {
    override fun invoke(item: Any?): Nothing? = null
}
