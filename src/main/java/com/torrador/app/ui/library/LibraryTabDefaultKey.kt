package com.torrador.app.ui.library

/** Tipo de contenido por defecto de `items`: equivale a `contentType = { null }`. */
internal object LibraryTabDefaultKey : Function1<Any?, Nothing?> {
    /**
     * Ignores its argument, so every row shares the same null type.
     */
    override fun invoke(it: Any?): Nothing? = null
}
