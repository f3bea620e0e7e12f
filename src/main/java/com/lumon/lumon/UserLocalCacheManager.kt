/*
 * A singleton that sums and deletes files under the internal cache folder and the external one.
 * listOfNotNull drops the external folder when the Context returns null for it.
 */
package com.lumon.lumon

import android.content.Context

import java.io.File

/**
 * Measures and empties the app's cache folders, the internal one and the external one when it
 * exists.
 */
class UserLocalCacheManager private constructor() {

    // Bytes of every file below the cache folders.
    fun getTotalCacheSize(context: Context): Long {
        // walk also descends into subfolders, and only files are summed, so folders add 0 bytes.
        return cacheDirs(context).sumOf { dir -> dir.walk().filter { it.isFile }.sumOf { it.length() } }
    }

    // Deletes what the cache folders hold; the folders themselves stay.
    fun clearAllCache(context: Context) {
        cacheDirs(context).forEach { dir -> dir.listFiles()?.forEach { it.deleteRecursively() } }
    }

    private fun cacheDirs(context: Context): List<File> {
        return listOfNotNull(context.cacheDir, context.externalCacheDir)
    }

    companion object {
        private val instance = UserLocalCacheManager()

        fun getInstance(): UserLocalCacheManager = instance
    }
}
