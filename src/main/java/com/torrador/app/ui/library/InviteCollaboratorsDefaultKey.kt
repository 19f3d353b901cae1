package com.torrador.app.ui.library

/** Tipo de contenido por defecto de `items`: equivale a `contentType = { null }`. */
internal object InviteCollaboratorsDefaultKey : Function1<Any?, Nothing?> {
    /**
     * Ignores its argument, so every item ends up with the same null type.
     */
    override fun invoke(it: Any?): Nothing? = null
}
