/*
 * Launches MainActivity once under Robolectric, echoing logs to standard output, and prints the
 * URL its WebView loaded. An open_url system property becomes the same extra that a notification
 * tap carries.
 */
package com.example.negbu

import android.content.Intent
import android.webkit.WebView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

// Starts the app in Robolectric, its host here: mvn test -Dtest=StartApp [-Dopen_url=https://negbu.com/...]
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        ShadowLog.stream = System.out
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
        System.getProperty("open_url")?.let { intent.putExtra("open_url", it) }
        val activity = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        println("WebView loaded: " + shadowOf(activity.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
    }
}
