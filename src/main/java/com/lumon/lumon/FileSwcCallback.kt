/*
 * Outcome hooks for an upload; a failure comes with a readable reason.
 */
package com.lumon.lumon

/**
 * Hears how a FileSwcManager upload ended. It is called on the upload's own thread.
 */
interface FileSwcCallback {
    fun onSuccess()

    fun onFailure(message: String)
}
