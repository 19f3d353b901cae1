/*
 * A function that returns null for any item, whatever its value.
 */
package com.torrador.app.ui.song

private object ShareViewKeyDefault : (Any?) -> Any? {
    override fun invoke(p1: Any?): Any? = null
}
