// Plain stand-in for the AndroidPdfViewer renderer, which is not served here.
package com.github.barteksc.pdfviewer

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import java.io.File
import java.io.IOException

fun interface OnPageErrorListener {
    fun onPageError(page: Int, t: Throwable?)
}

class PDFView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private var file: File? = null
    var pageCount = 0
        private set
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.DKGRAY
        textSize = 16 * resources.displayMetrics.density
    }

    fun fromFile(file: File) = Configurator(file)

    /**
     * Paints only the file name and page count on white, unlike the library's view, which renders
     * the PDF pages themselves.
     */
    override fun onDraw(canvas: Canvas) {
        canvas.drawColor(Color.WHITE)
        val shown = file ?: return
        val x = paddingLeft + paint.textSize
        val y = paddingTop + paint.textSize * 2
        canvas.drawText(shown.name, x, y, paint)
        canvas.drawText(if (pageCount == 1) "1 page" else "$pageCount pages", x, y + paint.textSize * 1.5f, paint)
    }

    private fun show(shown: File?, pages: Int) {
        file = shown
        pageCount = pages
        invalidate()
    }

    inner class Configurator internal constructor(private val source: File) {
        private var pageErrorListener: OnPageErrorListener? = null

        /**
         * This and the next four settings ignore their argument and change nothing here, while the
         * library applies them to opening, paging and gestures.
         */
        fun password(password: String?): Configurator = this
        fun defaultPage(page: Int): Configurator = this
        fun enableSwipe(enable: Boolean): Configurator = this
        fun swipeHorizontal(horizontal: Boolean): Configurator = this
        fun enableDoubletap(enable: Boolean): Configurator = this
        fun onPageError(listener: OnPageErrorListener): Configurator = apply { pageErrorListener = listener }

        fun load() {
            val listener = pageErrorListener
            Thread {
                val result = try {
                    val text = String(source.readBytes(), Charsets.ISO_8859_1)
                    if (text.startsWith("%PDF-")) PAGE.findAll(text).count() else IOException("not a PDF: ${source.name}")
                } catch (e: IOException) {
                    e
                }
                post {
                    if (result is Int) show(source, result)
                    else {
                        show(null, 0)
                        listener?.onPageError(0, result as Throwable)
                    }
                }
            }.start()
        }
    }

    private companion object {
        val PAGE = Regex("/Type\\s*/Page(?!s)")
    }
}
