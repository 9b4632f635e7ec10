package com.example.negbu

import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.webkit.WebView
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowWebView

// The device's WebView gives a print adapter; Robolectric's gives none. This one does nothing.
@Implements(WebView::class)
class PrintingWebView : ShadowWebView() {
    @Implementation
    fun createPrintDocumentAdapter(documentName: String): PrintDocumentAdapter = object : PrintDocumentAdapter() {
        override fun onLayout(
            oldAttributes: PrintAttributes?, newAttributes: PrintAttributes?, cancellationSignal: CancellationSignal?,
            callback: LayoutResultCallback?, extras: Bundle?
        ) = Unit

        override fun onWrite(
            pages: Array<out PageRange>?, destination: ParcelFileDescriptor?, cancellationSignal: CancellationSignal?,
            callback: WriteResultCallback?
        ) = Unit
    }
}
