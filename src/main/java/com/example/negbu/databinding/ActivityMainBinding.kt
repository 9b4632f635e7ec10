/*
 * Inflates activity_main and returns its views: the root swipe-refresh layout, exposed as both
 * root and main, and the WebView found by its id.
 */
package com.example.negbu.databinding

import android.view.LayoutInflater
import android.webkit.WebView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.example.negbu.R

// The binding that view binding would generate for res/layout/activity_main.xml.
class ActivityMainBinding private constructor(
    val root: SwipeRefreshLayout,
    val main: SwipeRefreshLayout,
    val webView: WebView
) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityMainBinding {
            val root = inflater.inflate(R.layout.activity_main, null, false) as SwipeRefreshLayout
            // The !! throws here if the inflated layout has no view with the webView id.
            return ActivityMainBinding(root, root, root.findViewById<WebView>(R.id.webView)!!)
        }
    }
}
