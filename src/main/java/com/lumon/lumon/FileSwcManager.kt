/*
 * Runs a two-step upload on a fresh thread. First comes a GET to the auth server with the bucket
 * and path as URL-encoded query params, whose whole body is taken as the target URL. Then the full
 * file is sent with a PUT to that URL. Both steps need HTTP 200; any other code, or an exception,
 * ends in onFailure.
 */
package com.lumon.lumon

import android.content.Context

import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * Uploads files through the auth server: it asks authServerUrl for an upload URL for the bucket
 * and path, then PUTs the file's bytes there.
 */
class FileSwcManager(private val authServerUrl: String?) {
    private var bucket: String? = null

    fun setBucket(bucket: String) {
        this.bucket = bucket
    }

    // Runs on a new thread, and every outcome, a missing file or a refused request included, ends
    // in the callback.
    fun upload(localPath: String?, path: String?, context: Context, callback: FileSwcCallback) {
        // Reads the bucket once on the caller's thread, so a setBucket made after upload starts
        // does not change this upload.
        val bucket = bucket
        Thread {
            try {
                val file = File(localPath ?: "")
                if (!file.isFile) {
                    callback.onFailure("file not found: $localPath")
                    return@Thread
                }
                // A null bucket or path is sent as an empty string. For example, path "a b/c" goes
                // out as a+b%2Fc.
                val query = "bucket=" + URLEncoder.encode(bucket ?: "", "utf-8") + "&path=" + URLEncoder.encode(path ?: "", "utf-8")
                val sign = URL("$authServerUrl?$query").openConnection() as HttpURLConnection
                if (sign.responseCode != HttpURLConnection.HTTP_OK) {
                    callback.onFailure("sign refused: " + sign.responseCode)
                    return@Thread
                }
                val put = URL(sign.inputStream.bufferedReader().use { it.readText() }).openConnection() as HttpURLConnection
                put.requestMethod = "PUT"
                put.doOutput = true
                // readBytes loads the whole file into memory before anything is written.
                put.outputStream.use { it.write(file.readBytes()) }
                if (put.responseCode != HttpURLConnection.HTTP_OK) {
                    callback.onFailure("upload refused: " + put.responseCode)
                    return@Thread
                }
                callback.onSuccess()
            } catch (e: Exception) {
                callback.onFailure(e.message ?: e.toString())
            }
        }.start()
    }
}
