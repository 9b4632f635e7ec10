/*
 * Runs MainActivity under Robolectric and checks what it does from outside: what the WebView
 * loads, which intents and toasts it starts, what the JavaScript bridge returns and which
 * notifications remain. Every test starts the activity through start(), then reads shadows of the
 * WebView, the activity and system services. Permission screens are answered one at a time by
 * answer(), so a test must answer requests in the order the activity makes them. idleUntil waits
 * for work that finishes off the main thread.
 */
package com.example.negbu

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.Manifest.permission.CAMERA
import android.Manifest.permission.POST_NOTIFICATIONS
import android.Manifest.permission.READ_MEDIA_IMAGES
import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.provider.MediaStore
import android.webkit.CookieManager
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.FileProvider
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Granted by default so that start leaves no request open. With none granted, the activity
     * first asks for notifications alone. With only notifications granted, it asks for both
     * location permissions together.
     */
    private val startPermissions = listOf(POST_NOTIFICATIONS, ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
    private var controller: ActivityController<MainActivity>? = null

    // Libraries keep static state across tests: Firebase's instances and token store, and FileProvider's
    // cached roots, which point at the previous test's files directory.
    @Before
    fun resetLibraryStatics() {
        FirebaseApp.clearInstancesForTest()
        // clearStoreForTest is not public, so it is reached by reflection and called on a null
        // receiver, as a static method.
        FirebaseMessaging::class.java.getDeclaredMethod("clearStoreForTest").apply { isAccessible = true }.invoke(null)
        (FileProvider::class.java.getDeclaredField("sCache").apply { isAccessible = true }.get(null) as MutableMap<*, *>).clear()
    }

    /**
     * Permissions are granted before building because setup() runs create, start and resume. By
     * the time it returns, the first page load and any permission request have already happened.
     */
    private fun start(intent: Intent? = null, granted: List<String> = startPermissions): MainActivity {
        shadowOf(app).grantPermissions(*granted.toTypedArray())
        val built = if (intent == null) Robolectric.buildActivity(MainActivity::class.java)
        else Robolectric.buildActivity(MainActivity::class.java, intent)
        controller = built.setup()
        return built.get()
    }

    private val MainActivity.webView: WebView get() = findViewById<WebView>(R.id.webView)!!
    private fun loaded(activity: MainActivity) = shadowOf(activity.webView).lastLoadedUrl
    /**
     * This is the object MainActivity registered on the WebView under the name the page script
     * uses.
     */
    private fun bridge(activity: MainActivity) =
        shadowOf(activity.webView).getJavascriptInterface("AndroidNative") as MainActivity.WebAppInterface

    /**
     * Sleeps in real time because the token fetch completes on other threads, then idles the
     * paused main looper so that callbacks posted there run. After 10 seconds it returns without
     * failing, and the caller's assertion reports the failure.
     */
    private fun idleUntil(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    // Answers the open permission question as the system's screen would, granting only `granted`.
    private fun answer(activity: Activity, vararg granted: String): Array<String> {
        // Takes the oldest pending start-for-result intent, which must be a permission request.
        // The call throws if nothing is pending.
        val request = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.action)
        val names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)!!
        // Granting in the shadow as well keeps later permission checks in step with the result
        // delivered below.
        shadowOf(app).grantPermissions(*granted)
        // Gives one code per requested name, in order. For example, names [CAMERA,
        // READ_MEDIA_IMAGES] with READ_MEDIA_IMAGES granted give [DENIED, GRANTED].
        val results = names.map { if (it in granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED }
        // The result returns through the same request intent, so it reaches the callback that
        // launched the request.
        shadowOf(activity).receiveResult(
            request, Activity.RESULT_OK,
            Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results.toIntArray())
        )
        return names
    }

    private fun postNotification(id: Int) = app.getSystemService(NotificationManager::class.java)!!
        .notify(id, Notification.Builder(app, "test").setSmallIcon(R.mipmap.ic_launcher).build())

    private fun notificationShown(id: Int) =
        shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(id) != null

    @Test
    fun startSetsUpWebViewLoadsHomePageAndAsksForPermissions() {
        val activity = start(granted = emptyList())
        val settings = activity.webView.settings
        assertTrue(settings.javaScriptEnabled && settings.domStorageEnabled && settings.builtInZoomControls)
        // The home page gets app_version added as a query parameter.
        assertEquals("https://negbu.com/?app_version=1.0", loaded(activity))
        // The first request asks for notifications only; answering it lets the activity go on.
        assertArrayEquals(arrayOf(POST_NOTIFICATIONS), answer(activity, POST_NOTIFICATIONS))
        assertNull(bridge(activity).getNativeFCMToken())
    }

    @Test
    fun notificationOpensItsPageAtStartAndWhileRunningAndIsCancelled() {
        postNotification(7)
        val opening = Intent(app, MainActivity::class.java)
            .putExtra("open_url", "https://negbu.com/elan/5?q=a").putExtra("notification_id_to_cancel", 7)
        val activity = start(opening)
        // This URL already has a query, so app_version follows with &.
        assertEquals("https://negbu.com/elan/5?q=a&app_version=1.0", loaded(activity))
        assertFalse(notificationShown(7))

        postNotification(8)
        // A notification tap while the activity is running arrives as a new intent.
        controller!!.newIntent(
            Intent(app, MainActivity::class.java)
                .putExtra("open_url", "https://m.negbu.com/elan/6").putExtra("notification_id_to_cancel", 8)
        )
        // A subdomain of the site is accepted too. This URL has no query, so app_version follows
        // with ?.
        assertEquals("https://m.negbu.com/elan/6?app_version=1.0", loaded(activity))
        assertFalse(notificationShown(8))
    }

    @Test
    fun notificationUrlOffTheSiteIsIgnored() {
        // A host that only begins with the site's host is not taken, so the home page loads
        // instead.
        val activity = start(Intent(app, MainActivity::class.java).putExtra("open_url", "https://negbu.com.evil.example/"))
        assertEquals("https://negbu.com/?app_version=1.0", loaded(activity))
        // The site's host inside the path of another host is refused as well, and the loaded page
        // stays as it was.
        controller!!.newIntent(Intent(app, MainActivity::class.java).putExtra("open_url", "https://evil.example/negbu.com"))
        assertEquals("https://negbu.com/?app_version=1.0", loaded(activity))
    }

    @Test
    fun finishedSitePageIsRememberedAndOpensTheNextStart() {
        val activity = start()
        val prefs = app.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)
        val client = shadowOf(activity.webView).webViewClient
        client.onPageFinished(activity.webView, "https://negbu.com/elan/9?app_version=0.9&q=a")
        // The site URL is stored exactly as finished, old app_version included; the off-site page
        // below leaves it unchanged.
        assertEquals("https://negbu.com/elan/9?app_version=0.9&q=a", prefs.getString("lastLoadedUrl", null))
        client.onPageFinished(activity.webView, "https://example.org/")
        assertEquals("https://negbu.com/elan/9?app_version=0.9&q=a", prefs.getString("lastLoadedUrl", null))
        // A fresh start reopens the stored page with the old app_version removed and the current
        // one appended: app_version=0.9&q=a becomes q=a&app_version=1.0.
        assertEquals("https://negbu.com/elan/9?q=a&app_version=1.0", loaded(start()))
    }

    @Test
    fun bridgeReturnsThePushTokenFetchedAtStart() {
        // Writes a cached registration into Firebase's token store, under a key built from the
        // default sender id, so that the fetch at start has a token to return.
        val senderId = app.getString(R.string.gcm_defaultSenderId)
        val registration = JSONObject().put("token", "token-from-host").put("appVersion", "1")
            .put("timestamp", System.currentTimeMillis())
        app.getSharedPreferences("com.google.android.gms.appid", Context.MODE_PRIVATE).edit()
            .putString("|T|$senderId|*", registration.toString()).commit()
        File(app.noBackupFilesDir, "com.google.android.gms.appid-no-backup").createNewFile()
        val bridge = bridge(start())
        idleUntil { bridge.getNativeFCMToken() != null }
        assertEquals("token-from-host", bridge.getNativeFCMToken())
    }

    @Test
    fun bridgeReturnsNullWhenNoTokenCanBeFetched() {
        val bridge = bridge(start())
        // With nothing stored, the fetch fails and the activity logs under this tag, which marks
        // the end of the fetch; single() also requires exactly one line.
        idleUntil { ShadowLog.getLogsForTag("FCM_Token").isNotEmpty() }
        assertEquals("Native token alına bilmədi.", ShadowLog.getLogsForTag("FCM_Token").single().msg)
        assertNull(bridge.getNativeFCMToken())
    }

    /**
     * Builds a main-frame GET request made by a user gesture and passes it to the activity's
     * client. True means the activity handled the link itself; false means the WebView loads it.
     */
    private fun route(activity: MainActivity, url: String): Boolean {
        val request = object : WebResourceRequest {
            override fun getUrl(): Uri = Uri.parse(url)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        return shadowOf(activity.webView).webViewClient.shouldOverrideUrlLoading(activity.webView, request)
    }

    @Test
    fun linksAreRoutedToTheRightPlace() {
        val activity = start()
        // The APK link on the site is handed to another app as a view intent, with a toast.
        assertTrue(route(activity, "https://negbu.com/files/negbu.apk"))
        assertEquals("https://negbu.com/files/negbu.apk", shadowOf(activity).nextStartedActivity.dataString)
        assertEquals("Yükləmə başlayır...", ShadowToast.getTextOfLatestToast())

        // This link form is opened with its intent pinned to the maps package.
        assertTrue(route(activity, "http://googleusercontent.com/maps.google.com/?q=Baku"))
        assertEquals("com.google.android.apps.maps", shadowOf(activity).nextStartedActivity.`package`)

        // A site link is loaded by the activity with app_version added and counts as handled; any
        // other web address is left to the WebView.
        assertTrue(route(activity, "https://negbu.com/elan/3"))
        assertEquals("https://negbu.com/elan/3?app_version=1.0", loaded(activity))
        assertFalse(route(activity, "https://example.org/page"))
    }

    @Test
    fun otherSchemesOpenTheirAppTheStoreOrTheFallback() {
        val activity = start()
        assertTrue(route(activity, "geo:40.4,49.8"))
        assertEquals("geo:40.4,49.8", shadowOf(activity).nextStartedActivity.dataString)
        // An intent: URI is parsed into an intent. The one started carries the browsable category
        // and no component, so the named activity is not targeted directly.
        assertTrue(route(activity, "intent://scan/#Intent;scheme=zxing;component=com.example.scanner/.ScanActivity;end"))
        val opened = shadowOf(activity).nextStartedActivity
        assertTrue(opened.hasCategory(Intent.CATEGORY_BROWSABLE) && opened.component == null)

        // From here on, starting an activity fails when no app resolves the intent, so the
        // not-found branches run, such as the toast for tel:.
        shadowOf(app).checkActivities(true)
        assertTrue(route(activity, "tel:+994501234567"))
        assertEquals("Zəng etmək üçün tətbiq tapılmadı.", ShadowToast.getTextOfLatestToast())

        // Makes the store link resolvable, so the app scheme with no app installed falls back to
        // that store page.
        val store = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze"))
        shadowOf(app.packageManager).addResolveInfoForIntent(store, appInfo("com.android.vending"))
        assertTrue(route(activity, "waze://?ll=40.4,49.8"))
        assertEquals(store.data, shadowOf(activity).nextStartedActivity.data)
        assertEquals("Waze tətbiqi tapılmadı. Play Store açılır...", ShadowToast.getTextOfLatestToast())

        val fallback = "https://negbu.com/scan"
        // The named package is not installed, so the activity loads the intent's
        // browser_fallback_url in the WebView.
        assertTrue(route(activity, "intent://scan/#Intent;scheme=zxing;package=com.example.scanner;S.browser_fallback_url=${Uri.encode(fallback)};end"))
        assertEquals(fallback, loaded(activity))
    }

    @Test
    @org.robolectric.annotation.Config(shadows = [PrintingWebView::class, KeepingPrintManager::class])
    fun printLinkStartsPrintJobAndHoldsBackUntilItEnds() {
        val activity = start()
        assertTrue(route(activity, "https://negbu.com/hesabat/print"))
        assertEquals("Sənəd PDF kimi yüklənir...", ShadowToast.getTextOfLatestToast())
        // While the print job runs, back only shows a toast and the activity stays open.
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals("Sənəd yüklənir, zəhmət olmasa gözləyin.", ShadowToast.getTextOfLatestToast())
        assertFalse(activity.isFinishing)

        // Ending the adapter given to the print manager releases the hold, so back goes through
        // WebView history again.
        KeepingPrintManager.adapter!!.onFinish()
        shadowOf(activity.webView).setCanGoBack(true)
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(1, shadowOf(activity.webView).goBackInvocations)
    }

    /**
     * Gives the package manager an activity in this package to resolve an intent to.
     */
    private fun appInfo(packageName: String) = ResolveInfo().apply {
        activityInfo = ActivityInfo().apply { this.packageName = packageName; name = "$packageName.Main" }
    }

    /**
     * A page permission request that records whether it was granted or denied; its origin defaults
     * to the site.
     */
    private class PageRequest(private val wanted: String, private val from: String = "https://negbu.com/") : PermissionRequest() {
        var granted: Array<String>? = null
        var denied = false
        override fun getOrigin(): Uri = Uri.parse(from)
        override fun getResources() = arrayOf(wanted)
        override fun grant(resources: Array<String>?) { granted = resources }
        override fun deny() { denied = true }
    }

    @Test
    fun pageCameraFollowsCameraPermission() {
        val activity = start()
        val chrome = shadowOf(activity.webView).webChromeClient
        val video = PermissionRequest.RESOURCE_VIDEO_CAPTURE

        // The page's first camera request triggers a system request for CAMERA, and refusing that
        // denies the page.
        val refused = PageRequest(video).also { chrome.onPermissionRequest(it) }
        assertArrayEquals(arrayOf(CAMERA), answer(activity))
        assertTrue(refused.denied)

        val allowed = PageRequest(video).also { chrome.onPermissionRequest(it) }
        answer(activity, CAMERA)
        assertArrayEquals(arrayOf(video), allowed.granted)

        // With CAMERA held, a new request is granted at once, without asking the system.
        val held = PageRequest(video).also { chrome.onPermissionRequest(it) }
        assertArrayEquals(arrayOf(video), held.granted)
        // A different origin is denied even with CAMERA held, and so is a request for audio.
        assertTrue(PageRequest(video, "https://example.org/").also { chrome.onPermissionRequest(it) }.denied)
        assertTrue(PageRequest(PermissionRequest.RESOURCE_AUDIO_CAPTURE).also { chrome.onPermissionRequest(it) }.denied)

        var allowedOrigin: Boolean? = null
        // Geolocation is allowed for the site's origin and refused for others.
        chrome.onGeolocationPermissionsShowPrompt("https://negbu.com") { _, allow, _ -> allowedOrigin = allow }
        assertEquals(true, allowedOrigin)
        chrome.onGeolocationPermissionsShowPrompt("https://example.org/") { _, allow, _ -> allowedOrigin = allow }
        assertEquals(false, allowedOrigin)
    }

    @Test
    fun locationAnswerShowsItsToast() {
        val activity = start(granted = listOf(POST_NOTIFICATIONS))
        // Both location permissions are asked together. Refusing them shows one toast; granting
        // them in a second activity shows another.
        assertArrayEquals(arrayOf(ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION), answer(activity))
        assertEquals("Məkan icazəsi tələb olunur.", ShadowToast.getTextOfLatestToast())
        answer(start(granted = listOf(POST_NOTIFICATIONS)), ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION)
        assertEquals("Məkan icazəsi verildi.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun backGoesBackInHistoryElseAsksToLeave() {
        val activity = start()
        val webView = shadowOf(activity.webView)
        // With history, back goes back in the WebView instead of leaving.
        webView.setCanGoBack(true)
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(1, webView.goBackInvocations)

        webView.setCanGoBack(false)
        // Without history, back opens a dialog. A button click reaches its listener through a
        // posted message, so the looper is idled before the check.
        activity.onBackPressedDispatcher.onBackPressed()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // The negative button keeps the activity open; the positive one below finishes it.
        assertFalse(activity.isFinishing)
        activity.onBackPressedDispatcher.onBackPressed()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun cookiesAreAccepted() {
        start()
        assertTrue(CookieManager.getInstance().acceptCookie())
    }

    /**
     * File chooser settings asking for images. The capture flag chooses between the camera and a
     * picker, and createIntent supplies the GET_CONTENT intent that the picker wraps in a chooser.
     */
    private class ChooserParams(private val capture: Boolean) : WebChromeClient.FileChooserParams() {
        override fun getMode() = MODE_OPEN
        override fun getAcceptTypes() = arrayOf("image/*")
        override fun isCaptureEnabled() = capture
        override fun getTitle(): CharSequence? = null
        override fun getFilenameHint(): String? = null
        override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT)
    }

    /**
     * A call with null received means the upload was cancelled or refused.
     */
    private class Upload {
        var called = false
        var received: Array<Uri>? = null
        val callback = ValueCallback<Array<Uri>> { called = true; received = it }
    }

    private fun upload(activity: MainActivity, capture: Boolean) = Upload().also {
        shadowOf(activity.webView).webChromeClient.onShowFileChooser(activity.webView, it.callback, ChooserParams(capture))
    }

    private fun registerCameraApp() = shadowOf(app.packageManager)
        .addResolveInfoForIntent(Intent(MediaStore.ACTION_IMAGE_CAPTURE), appInfo("com.example.camera"))

    /**
     * Checks that the picker is a chooser around GET_CONTENT and returns it, so that a test can
     * deliver a result to it.
     */
    private fun assertPickerStarted(activity: MainActivity): Intent {
        val chooser = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        @Suppress("DEPRECATION")
        assertEquals(Intent.ACTION_GET_CONTENT, (chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT))!!.action)
        return chooser
    }

    /**
     * Returns the camera intent with its output URI, a content URI under the app's FileProvider
     * authority where the photo is to be written.
     */
    private fun assertCameraStarted(activity: MainActivity): Pair<Intent, Uri> {
        val capture = shadowOf(activity).nextStartedActivityForResult.intent
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.action)
        @Suppress("DEPRECATION")
        val output = capture.getParcelableExtra<Uri>(MediaStore.EXTRA_OUTPUT)!!
        assertEquals("content", output.scheme)
        assertEquals("com.example.negbu.provider", output.authority)
        return capture to output
    }

    @Test
    fun uploadPicksAnImageOrGetsNothingOnCancel() {
        // Camera and image permissions are already held, so no request comes between the upload
        // and the picker.
        val activity = start(granted = startPermissions + listOf(CAMERA, READ_MEDIA_IMAGES))
        val picked = Uri.parse("content://media/external/images/media/1")
        val first = upload(activity, capture = false)
        shadowOf(activity).receiveResult(assertPickerStarted(activity), Activity.RESULT_OK, Intent().setData(picked))
        assertArrayEquals(arrayOf(picked), first.received)

        val second = upload(activity, capture = false)
        // Cancelling still calls the callback, with null, so the page's chooser gets an answer.
        shadowOf(activity).receiveResult(assertPickerStarted(activity), Activity.RESULT_CANCELED, null)
        assertTrue(second.called)
        assertNull(second.received)
    }

    @Test
    fun uploadWithCaptureTakesAPhoto() {
        registerCameraApp()
        val activity = start(granted = startPermissions + listOf(CAMERA, READ_MEDIA_IMAGES))
        val upload = upload(activity, capture = true)
        val (capture, output) = assertCameraStarted(activity)
        // The camera returns no data, and the page gets the output URI that was given to it.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, null)
        assertArrayEquals(arrayOf(output), upload.received)
    }

    @Test
    fun uploadAsksForPermissionsThenGoesOnAsAnswered() {
        registerCameraApp()
        val activity = start()
        // Without CAMERA and READ_MEDIA_IMAGES, the upload first asks for both in one request.
        upload(activity, capture = true)
        assertArrayEquals(arrayOf(CAMERA, READ_MEDIA_IMAGES), answer(activity, CAMERA, READ_MEDIA_IMAGES))
        assertCameraStarted(activity)

        // Withdraws the grants that answer made, so the next upload asks again.
        shadowOf(app).denyPermissions(CAMERA, READ_MEDIA_IMAGES)
        upload(activity, capture = true)
        // With only READ_MEDIA_IMAGES granted, the upload goes on with the picker instead of the
        // camera.
        answer(activity, READ_MEDIA_IMAGES)
        assertPickerStarted(activity)

        shadowOf(app).denyPermissions(CAMERA, READ_MEDIA_IMAGES)
        val refused = upload(activity, capture = true)
        // With both refused, the callback gets null and a toast is shown.
        answer(activity)
        assertTrue(refused.called)
        assertNull(refused.received)
        assertEquals("Yaddaş icazəsi tələb olunur.", ShadowToast.getTextOfLatestToast())
    }
}
