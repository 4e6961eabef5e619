// Small stand-in for the PRDownloader library, which no registry here serves.
package com.downloader

import android.content.Context
import android.os.Handler
import android.os.Looper

import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

import java.io.File
import java.io.IOException

object PRDownloader {
    internal val client: OkHttpClient by lazy { OkHttpClient() }

    /**
     * Only creates the shared OkHttp client here and ignores the context, whereas the library's
     * initialize sets up its own configuration and state from it.
     */
    fun initialize(context: Context) {
        client
    }

    fun download(url: String, dirPath: String, fileName: String) = DownloadRequestBuilder(url, dirPath, fileName)
}

interface OnDownloadListener {
    fun onDownloadComplete()
    fun onError(error: Error?)
}

class Error internal constructor(val responseCode: Int, val message: String?) {
    override fun toString() = when {
        responseCode != 0 -> "HTTP $responseCode" + (message?.takeIf { it.isNotBlank() }?.let { " $it" } ?: "")
        else -> message ?: "unknown error"
    }
}

class DownloadRequestBuilder internal constructor(private val url: String, private val dirPath: String, private val fileName: String) {
    fun build() = DownloadRequest(url, dirPath, fileName)
}

class DownloadRequest internal constructor(private val url: String, private val dirPath: String, private val fileName: String) {
    private val main = Handler(Looper.getMainLooper())

    /**
     * Returns nothing here, while the library's start returns an int download id; this request
     * also takes no progress, pause or cancel listeners, which the library's request does.
     */
    fun start(listener: OnDownloadListener) {
        val request = try {
            Request.Builder().url(url).build()
        } catch (e: IllegalArgumentException) {
            return report(listener, Error(0, e.message))
        }
        PRDownloader.client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                report(listener, Error(0, e.message ?: e.toString()))
            }

            override fun onResponse(call: Call, response: Response) {
                response.use {
                    if (!it.isSuccessful) return report(listener, Error(it.code(), it.message()))
                    val file = File(dirPath, fileName)
                    try {
                        File(dirPath).mkdirs()
                        file.outputStream().use { out -> it.body()!!.byteStream().copyTo(out) }
                        report(listener, null)
                    } catch (e: IOException) {
                        file.delete()
                        report(listener, Error(0, e.message ?: e.toString()))
                    }
                }
            }
        })
    }

    private fun report(listener: OnDownloadListener, error: Error?) {
        main.post { if (error == null) listener.onDownloadComplete() else listener.onError(error) }
    }
}
