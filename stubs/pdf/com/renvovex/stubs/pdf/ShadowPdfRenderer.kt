// Stand-in for the device's PDF renderer (android.graphics.pdf.PdfRenderer, pdfium on a device), which
// Robolectric does not simulate: shadows of PdfRenderer and its Page, registered in robolectric.properties,
// that read the document with Apache PDFBox. Page sizes are in points, as on a device; render draws the
// page with PDFBox over the bitmap's pixels, scaled to fill the bitmap (the app passes no clip or matrix).
package com.renvovex.stubs.pdf

import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.pdf.PdfRenderer
import android.os.ParcelFileDescriptor
import java.awt.image.BufferedImage
import java.io.FileInputStream
import java.nio.ByteBuffer
import org.apache.pdfbox.Loader
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.rendering.PDFRenderer
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadow.api.Shadow
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

@Implements(PdfRenderer::class)
class ShadowPdfRenderer {
    @RealObject
    private lateinit var realRenderer: PdfRenderer
    private lateinit var input: ParcelFileDescriptor
    internal lateinit var document: PDDocument

    @Implementation
    protected fun __constructor__(input: ParcelFileDescriptor) {
        this.input = input
        // Positional reads leave the descriptor's offset alone.
        val channel = FileInputStream(input.fileDescriptor).channel
        val bytes = ByteBuffer.allocate(channel.size().toInt())
        while (bytes.hasRemaining() && channel.read(bytes, bytes.position().toLong()) >= 0) Unit
        document = Loader.loadPDF(bytes.array())
    }

    @Implementation
    protected fun getPageCount(): Int = document.numberOfPages

    @Implementation
    protected fun openPage(index: Int): PdfRenderer.Page {
        require(index in 0 until document.numberOfPages) { "Invalid page index" }
        return ReflectionHelpers.callConstructor(PdfRenderer.Page::class.java,
            ClassParameter.from(PdfRenderer::class.java, realRenderer), ClassParameter.from(Int::class.javaPrimitiveType, index))
    }

    @Implementation
    protected fun close() {
        document.close()
        input.close()
    }
}

@Implements(PdfRenderer.Page::class)
class ShadowPdfRendererPage {
    private lateinit var renderer: ShadowPdfRenderer
    private var index = 0
    private var width = 0
    private var height = 0

    @Implementation
    protected fun __constructor__(owner: PdfRenderer, index: Int) {
        renderer = Shadow.extract(owner)
        this.index = index
        val page = renderer.document.getPage(index)
        val quarterTurn = page.rotation % 180 != 0
        width = (if (quarterTurn) page.cropBox.height else page.cropBox.width).toInt()
        height = (if (quarterTurn) page.cropBox.width else page.cropBox.height).toInt()
    }

    @Implementation
    protected fun getIndex(): Int = index

    @Implementation
    protected fun getWidth(): Int = width

    @Implementation
    protected fun getHeight(): Int = height

    @Implementation
    protected fun render(destination: Bitmap, destClip: Rect?, transform: Matrix?, renderMode: Int) {
        val w = destination.width
        val h = destination.height
        val pixels = IntArray(w * h)
        destination.getPixels(pixels, 0, w, 0, 0, w, h)
        // PDFBox clears the page to the background colour first, so it draws on a transparent layer
        // that then goes over the bitmap's pixels, as pdfium draws over the bitmap on a device.
        val layer = BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB)
        layer.createGraphics().apply { background = java.awt.Color(0, 0, 0, 0) }.also { graphics ->
            try {
                PDFRenderer(renderer.document).renderPageToGraphics(index, graphics, w.toFloat() / width, h.toFloat() / height)
            } finally {
                graphics.dispose()
            }
        }
        val image = BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB)
        image.setRGB(0, 0, w, h, pixels, 0, w)
        image.createGraphics().apply { drawImage(layer, 0, 0, null) }.dispose()
        image.getRGB(0, 0, w, h, pixels, 0, w)
        destination.setPixels(pixels, 0, w, 0, 0, w, h)
    }

    @Implementation
    protected fun close() = Unit
}
