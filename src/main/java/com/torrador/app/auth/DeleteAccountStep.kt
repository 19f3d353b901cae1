/*
 * Ordered stages of the delete-account flow, from acknowledgement to completion.
 */
package com.torrador.app.auth

enum class DeleteAccountStep {
    ACKNOWLEDGE,
    ENTER_CODE,
    DONE,
}
