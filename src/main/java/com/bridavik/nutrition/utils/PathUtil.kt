/*
 * Resolves a Uri to a file path in stages. A file Uri is answered directly. Document Uris from the
 * external storage, downloads and media providers are turned into a path or a MediaStore query.
 * Any content Uri still unresolved is queried for its "_data" column and, failing that, copied
 * into the app's cache. dataColumn performs every query and turns an exception, a missing column
 * or an empty result into null, which sends getPath on to its next stage.
 */
package com.bridavik.nutrition.utils

import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore

import java.io.File

/** Turns a picked image's Uri into a path on the file system. */
object PathUtil {
    /**
     * A file Uri gives its own path; a document or content Uri the MediaStore "_data" column. A
     * content Uri without that column is copied into the cache and the copy's path returned.
     */
    fun getPath(context: Context, uri: Uri): String? {
        if ("file".equals(uri.scheme, ignoreCase = true)) return uri.path

        if (DocumentsContract.isDocumentUri(context, uri)) {
            val docId = DocumentsContract.getDocumentId(uri)
            // A document id has the form type:rest, so "image:42" splits into ["image", "42"] and
            // "primary:DCIM/a.jpg" into ["primary", "DCIM/a.jpg"].
            val split = docId.split(":")
            // A branch whose checks fail returns nothing and falls through to the generic content
            // handling below. Examples are a storage volume other than primary, or a downloads id
            // that is not a number.
            when (uri.authority) {
                "com.android.externalstorage.documents" ->
                    if ("primary".equals(split[0], ignoreCase = true) && split.size > 1)
                        return Environment.getExternalStorageDirectory().toString() + "/" + split[1]
                "com.android.providers.downloads.documents" ->
                    docId.toLongOrNull()?.let {
                        val downloads = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), it)
                        dataColumn(context, downloads, null, null)?.let { path -> return path }
                    }
                "com.android.providers.media.documents" -> {
                    // The type prefix picks the MediaStore table and the rest of the id is matched
                    // against _id, so "image:42" queries the images table for _id = 42.
                    val contentUri = when (split[0]) {
                        "image" -> MediaStore.Images.Media.EXTERNAL_CONTENT_URI
                        "video" -> MediaStore.Video.Media.EXTERNAL_CONTENT_URI
                        "audio" -> MediaStore.Audio.Media.EXTERNAL_CONTENT_URI
                        else -> null
                    }
                    if (contentUri != null && split.size > 1)
                        dataColumn(context, contentUri, "_id=?", arrayOf(split[1]))?.let { return it }
                }
            }
        }

        if ("content".equals(uri.scheme, ignoreCase = true))
            // Content Uris end here with the "_data" path when the provider has one, or else with
            // the path of a cached copy. The result is null only when openInputStream gives no
            // stream.
            return dataColumn(context, uri, null, null) ?: copyToCache(context, uri)
        // Any other scheme gives the Uri's own path, which may be null.
        return uri.path
    }

    private fun dataColumn(context: Context, uri: Uri, selection: String?, args: Array<String>?): String? =
        try {
            context.contentResolver.query(uri, arrayOf("_data"), selection, args, null)?.use { cursor ->
                val index = cursor.getColumnIndex("_data")
                // getColumnIndex gives -1 when the provider has no "_data" column, and an empty
                // cursor fails moveToFirst; both cases yield null.
                if (index >= 0 && cursor.moveToFirst()) cursor.getString(index) else null
            }
        } catch (e: Exception) {
            null
        }

    private fun copyToCache(context: Context, uri: Uri): String? {
        val input = context.contentResolver.openInputStream(uri) ?: return null
        // The millisecond timestamp gives each pick its own file name in cacheDir; nothing here
        // deletes these copies.
        val file = File(context.cacheDir, "picked_${System.currentTimeMillis()}")
        // use closes both streams even if copying throws. Exceptions from opening or copying are
        // not caught here and reach the caller.
        input.use { source -> file.outputStream().use { source.copyTo(it) } }
        return file.path
    }
}
