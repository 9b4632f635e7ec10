package com.example.negbu

import android.os.Bundle
import android.os.CancellationSignal
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintJob
import android.print.PrintManager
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

// Robolectric has no print service to end a print; this one keeps the adapter so that a test can end it.
@Implements(PrintManager::class)
class KeepingPrintManager {
    @Implementation
    fun print(printJobName: String, documentAdapter: PrintDocumentAdapter, attributes: PrintAttributes?): PrintJob? {
        adapter = documentAdapter
        return null
    }

    companion object {
        var adapter: PrintDocumentAdapter? = null
    }
}
