/*
 * Hosts the site in a WebView and connects it to the device. The start page is a notification URL,
 * the last saved page or the default, and every site URL carries an app_version query parameter.
 * Links the WebView should not load itself go to other apps, the print framework or a tagged
 * reload. The chrome client and handlePermissionResult share fileChooserCallback,
 * fileChooserParams, cameraImageUri and pendingPermissionRequest, so a page's file pick or camera
 * request can wait for a runtime permission answer. On Android 13+ the notification permission is
 * asked before location.
 */
package com.example.negbu

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.app.NotificationManager
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CancellationSignal
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.print.PageRange
import android.print.PrintAttributes
import android.print.PrintDocumentAdapter
import android.print.PrintManager
import android.provider.MediaStore
import android.util.Log
import android.webkit.CookieManager
import android.webkit.GeolocationPermissions
import android.webkit.JavascriptInterface
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.enableEdgeToEdge
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.net.toUri
import com.example.negbu.databinding.ActivityMainBinding
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class MainActivity : AppCompatActivity() {

    private lateinit var binding: ActivityMainBinding
    /**
     * Held from onShowFileChooser until a picker result or a permission refusal answers it. Each
     * path that answers it sets it back to null, so the next chooser call starts fresh.
     */
    private var fileChooserCallback: ValueCallback<Array<Uri>>? = null
    /**
     * Kept so handlePermissionResult can still tell, after the permission dialog returns, whether
     * the page asked for a camera capture.
     */
    private var fileChooserParams: WebChromeClient.FileChooserParams? = null
    /**
     * Content URI of the file handed to the camera as its output. While it is set, the launcher
     * result uses it instead of the returned intent's data.
     */
    private var cameraImageUri: Uri? = null
    /**
     * True while a print job runs. The back handler refuses to navigate during that time, and the
     * print adapter's onFinish clears it.
     */
    private var isDownloading: Boolean = false
    /**
     * A camera request from a page that is waiting for the system permission dialog.
     * handlePermissionResult grants or denies it and then clears it.
     */
    private var pendingPermissionRequest: PermissionRequest? = null
    /**
     * Stays null until the token task succeeds. A page that reads it earlier gets null.
     */
    private var nativeFCMToken: String? = null
    companion object {
        private val defaultUrl = "https://negbu.com/"
        /**
         * Key under which onPageFinished saves the last site URL in the "MyPrefs" preferences, and
         * onCreate reads it back.
         */
        private val urlKey = "lastLoadedUrl"
    }
    private val requestNotificationPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted: Boolean ->
        if (isGranted) {
            Log.d("FCM_Permission", "Bildiriş üçün icazə verildi.")
            // A second fetch after the grant. It only overwrites nativeFCMToken if it succeeds.
            getAndStoreFcmToken() // İcazə verildikdən sonra tokeni də götür
        } else {
            Log.w("FCM_Permission", "Bildiriş üçün icazə rədd edildi.")
        }
        checkLocationPermission() // Asked only now, as a second question while one is open gets no answer.
    }

    /**
     * Shared by the camera, storage and location requests. Every answer goes through
     * handlePermissionResult, which branches on which permission keys the result map holds.
     */
    private val requestPermissionLauncher = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->
        handlePermissionResult(permissions)
    }

    /**
     * Serves both the camera capture from openCamera and the picker from openFileChooser, and
     * turns either result into the array the page's callback expects.
     */
    private val fileChooserLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        val data = result.data
        val resultCode = result.resultCode

        // A cancelled or failed result passes null to the page. An OK camera result yields a
        // one-item array with cameraImageUri. A picked file yields its data URI, and only the
        // first one is used.
        val results = if (resultCode == Activity.RESULT_OK) {
            when {
                cameraImageUri != null -> arrayOf(cameraImageUri!!)
                data?.data != null -> arrayOf(data.data!!)
                else -> null
            }
        } else null

        // Null tells the WebView that nothing was chosen, so the page's input stays empty.
        fileChooserCallback?.onReceiveValue(results)
        fileChooserCallback = null
        // Cleared so that a later picker result is not mistaken for a camera result.
        cameraImageUri = null
    }
    /**
     * Registered as "AndroidNative", so page script can call getNativeFCMToken.
     */
    inner class WebAppInterface {
        @JavascriptInterface
        fun getNativeFCMToken(): String? {
            Log.d("WebAppInterface", "JavaScript tərəfindən 'getNativeFCMToken' çağırıldı.")
            return nativeFCMToken
        }
    }
    /**
     * The order of setup matters. Firebase is initialised before getAndStoreFcmToken uses
     * FirebaseMessaging, cookies are configured before the first loadUrl, and the start URL is
     * tagged with the app version before it loads.
     */
    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        FirebaseApp.initializeApp(this)
        askNotificationPermission()
        // Fetched at once, whatever the notification permission answer turns out to be.
        getAndStoreFcmToken()
        binding.webView.apply {
            settings.apply {
                javaScriptEnabled = true
                addJavascriptInterface(WebAppInterface(), "AndroidNative")
                domStorageEnabled = true // Local storage-i aktivləşdir
                loadsImagesAutomatically = true
                mixedContentMode = WebSettings.MIXED_CONTENT_ALWAYS_ALLOW
                // Every load goes to the network rather than the HTTP cache.
                cacheMode = WebSettings.LOAD_NO_CACHE
                setSupportZoom(true)
                builtInZoomControls = true
                // Pinch zoom works without showing the on-screen zoom buttons.
                displayZoomControls = false
                allowFileAccess = true
                mediaPlaybackRequiresUserGesture = false // Media oynatma üçün istifadəçi jestini tələb etmə


                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // Stops the WebView from darkening the page on its own. The setting exists
                    // only from Android 10.
                    forceDark = WebSettings.FORCE_DARK_OFF
                }
            }
            // Chrome DevTools üçün uzak hata ayıklamayı etkinleştir
            WebView.setWebContentsDebuggingEnabled(true)
        }


        // On Android 13+ a missing notification permission is asked first; its answer asks for location.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU || checkPermission(Manifest.permission.POST_NOTIFICATIONS)) {
            checkLocationPermission()
        }
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true) // Çərəzləri qəbul et

        // Üçüncü tərəf çərəzlərini qəbul et
        // WebView-in üçüncü tərəf çərəzlərini qəbul etməsi üçün bu parametr təyin edilir.
        cookieManager.setAcceptThirdPartyCookies(binding.webView, true)

        cookieManager.flush() // Dəyişiklikləri dərhal tətbiq et

        // get versiya
        val appVersion = getAppVersion()
        Log.d("MainActivity", "Tətbiq Versiyası: $appVersion")
// GetUrl intent

        val urlFromNotification = intent.getStringExtra("open_url")?.takeIf { isAppUrl(it) }
        // The same preferences file that onPageFinished writes the last page into.
        val sharedPreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)
        // Falls back to defaultUrl when no page has been saved yet.
        val lastSavedUrl = sharedPreferences.getString(urlKey, defaultUrl)!!

        // Precedence runs from a valid notification URL, to the saved URL if it passes isAppUrl,
        // to defaultUrl. For example, an open_url pointing at another host becomes null in takeIf,
        // so the saved page loads instead.
        val baseLoadUrl: String = if (urlFromNotification!= null) {
            Log.d("MainActivity", "Bildirişdən gələn URL tapıldı: $urlFromNotification")
            urlFromNotification
        } else {
            Log.d("MainActivity", "Bildiriş URL-i tapılmadı, son yadda saxlanan URL istifadə olunur.")

            if (isAppUrl(lastSavedUrl)) {
                lastSavedUrl
            } else {
                defaultUrl // Standart URL
            }
        }

        // app_version parametrini ilkin yükləmə üçün əlavə edin/yeniləyin
        val initialUrlToLoad = addOrUpdateAppVersionParam(baseLoadUrl, appVersion)
        binding.webView.loadUrl(initialUrlToLoad)
        Log.d("MainActivity", "Yüklənən ilkin/sonuncu URL: $initialUrlToLoad")

        binding.webView.webChromeClient = object : WebChromeClient() {
            override fun onGeolocationPermissionsShowPrompt(origin: String, callback: GeolocationPermissions.Callback) {
                // The third argument, false, keeps the WebView from remembering the answer, so
                // each request asks again.
                callback.invoke(origin, isAppUrl(origin), false) // Only the site's own pages get the location.
            }
            override fun onPermissionRequest(request: PermissionRequest) {
                val requestedResources = request.resources
                // Only the site's own pages get the camera.
                if (requestedResources.any { it == PermissionRequest.RESOURCE_VIDEO_CAPTURE } && isAppUrl(request.origin.toString())) {
                    if (checkPermission(Manifest.permission.CAMERA)) {
                        request.grant(requestedResources)
                    } else {
                        // The WebView request stays open while the system camera dialog shows.
                        // handlePermissionResult settles it afterwards.
                        pendingPermissionRequest = request // Sorğunu saxla
                        requestPermissionLauncher.launch(arrayOf(Manifest.permission.CAMERA))
                    }
                } else {
                    request.deny()
                }
            }
            override fun onShowFileChooser(
                webView: WebView,
                filePathCallback: ValueCallback<Array<Uri>>,
                fileChooserParams: FileChooserParams
            ): Boolean {
                fileChooserCallback = filePathCallback
                this@MainActivity.fileChooserParams = fileChooserParams
                // Camera is added only when the page asks for capture, and the storage permission
                // is always added.
                val permissionsToRequest = mutableListOf<String>()
                if (fileChooserParams.isCaptureEnabled) {
                    permissionsToRequest.add(Manifest.permission.CAMERA)
                }
                permissionsToRequest.add(getStoragePermission())
                if (!checkPermissions(permissionsToRequest.toTypedArray())) {
                    // The flow continues in handlePermissionResult, which opens the camera or
                    // picker, or answers null.
                    requestPermissionLauncher.launch(permissionsToRequest.toTypedArray())
                } else {
                    if (fileChooserParams.isCaptureEnabled && checkPermission(Manifest.permission.CAMERA)) {
                        openCamera()
                    } else {
                        openFileChooser()
                    }
                }
                // True tells the WebView that the activity will answer filePathCallback itself.
                return true
            }
        }

        binding.webView.webViewClient = object : WebViewClient() {

            // The checks run in order: .apk links, then non-http schemes, then print links, then
            // the map link prefix, then app_version tagging on site URLs. Anything else returns
            // false so the WebView loads it.
            override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean {
                val url = request.url.toString()
                Log.d("WebView", "Intercepted URL: $url")
                val parsedUri = url.toUri()
                val path = parsedUri.path


                if (path != null && path.endsWith(".apk")) {
                    try {
                        // The link goes to whatever app handles ACTION_VIEW for it. Both branches
                        // return true, so the WebView itself never loads the file.
                        val intent = Intent(Intent.ACTION_VIEW, url.toUri())
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(intent)
                        Toast.makeText(view.context, "Yükləmə başlayır...", Toast.LENGTH_SHORT).show()
                        return true
                    } catch (e: Exception) {
                        Log.e("WebView", ".apk linki açılmadı", e)
                        Toast.makeText(view.context, "Yükləmə linki açıla bilmədi.", Toast.LENGTH_SHORT).show()
                        return true
                    }
                }
                // http/https olmayan sxemlər (intent://, geo:, tel: və s.)
                if (!url.startsWith("http://") && !url.startsWith("https://")) {
                    try {
                        val intent = if (url.startsWith("intent://")) {
                            // Intent.parseUri throws URISyntaxException on a malformed link, and
                            // the generic catch below handles it.
                            val parsedIntent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME)
                            // A page's link may open only browsable activities, not a component that it names.
                            parsedIntent.addCategory(Intent.CATEGORY_BROWSABLE)
                            parsedIntent.component = null
                            // The selector is cleared as well, since it could otherwise pick a
                            // target in place of the cleared component.
                            parsedIntent.selector = null
                            val fallbackUrl = parsedIntent.getStringExtra("browser_fallback_url")
                            // The fallback is used only when no activity resolves. If an app
                            // resolves, it is launched and the fallback is ignored.
                            if (parsedIntent.resolveActivity(packageManager) == null && fallbackUrl != null) {
                                view.loadUrl(fallbackUrl)
                                return true
                            }
                            parsedIntent
                        } else {
                            // Schemes such as tel:, geo: or mailto: are handed to the system as
                            // plain view intents.
                            Intent(Intent.ACTION_VIEW, url.toUri())
                        }

                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(intent)
                        return true
                    } catch (e: ActivityNotFoundException) {
                        Log.e("WebView", "URL açıla bilmədi: $url", e)

                        // The first two branches return from the method inside the when. So
                        // toastMessage is only built for tel: and other schemes.
                        val toastMessage: String = when {
                            url.startsWith("waze://") -> {
                                try {
                                    // Play Store-da Waze tətbiqini aç
                                    val playStoreIntent = Intent(Intent.ACTION_VIEW, "market://details?id=com.waze".toUri())
                                    playStoreIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    startActivity(playStoreIntent)
                                    Toast.makeText(view.context, "Waze tətbiqi tapılmadı. Play Store açılır...", Toast.LENGTH_LONG).show()
                                } catch (playEx: Exception) {
                                    Log.e("WebViewError", "Play Store açılmadı", playEx)
                                }
                                return true
                            }
                            url.startsWith("geo:") -> {
                                try {
                                    // Play Store-da Google Maps tətbiqini aç
                                    val playStoreIntent = Intent(Intent.ACTION_VIEW, "market://details?id=com.google.android.apps.maps".toUri())
                                    playStoreIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                    startActivity(playStoreIntent)
                                    Toast.makeText(view.context, "Google Maps tətbiqi tapılmadı. Play Store açılır...", Toast.LENGTH_LONG).show()
                                } catch (playEx: Exception) {
                                    Log.e("WebViewError", "Play Store açılmadı", playEx)
                                }
                                return true
                            }
                            // Nömrə çeviricisi spesifik mesajı
                            url.startsWith("tel:") -> "Zəng etmək üçün tətbiq tapılmadı."
                            // Diğer tüm linkler üçün ümumi mesaj
                            else -> "Bu linki idarə etmək üçün tətbiq tapılmadı."
                        }


                        Toast.makeText(view.context, toastMessage, Toast.LENGTH_SHORT).show()

                        return true
                    } catch (e: Exception) {
                        Log.e("WebView", "URL açılarkən ümumi xəta: $url", e)
                        Toast.makeText(view.context, "Link açılarkən xəta baş verdi.", Toast.LENGTH_SHORT).show()
                        return true
                    }
                }

                // "/print" is matched case-sensitively, while "print.pdf" ignores case. Either way
                // the target URL is not loaded.
                if (url.endsWith("print.pdf", ignoreCase = true) || url.endsWith("/print")) {
                    isDownloading = true
                    // Prints the page the WebView is showing now, not the document at the clicked
                    // URL.
                    createWebPrintJob(view)
                    return true
                }
                if (url.startsWith("http://googleusercontent.com/maps.google.com/")) {
                    try {
                        val intent = Intent(Intent.ACTION_VIEW, url.toUri())
                        // Limits the intent to the maps app. If that app is missing, startActivity
                        // throws and the catch opens its store page.
                        intent.setPackage("com.google.android.apps.maps")
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        startActivity(intent)
                        return true
                    } catch (ex: Exception) {
                        // Play Store-dan Google Maps tətbiqini yükləmək üçün yönləndir:
                        try {
                            val playStoreIntent = Intent(Intent.ACTION_VIEW, "market://details?id=com.google.android.apps.maps".toUri())
                            playStoreIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                            startActivity(playStoreIntent)
                            Toast.makeText(view.context, "Google Maps tətbiqi tapılmadı. Play Store açılır...", Toast.LENGTH_LONG).show()
                        } catch (playEx: Exception) {
                            Log.e("WebViewError", "Play Store açılmadı", playEx)
                        }
                        return true // Yenə də true qaytararaq WebView-in yönləndirməsini bloklayırıq.
                    }
                }
                // A contains test, so any URL with the name anywhere in it is tagged.
                if (url.contains("negbu.com")) {
                    val currentAppVersion = getAppVersion()
                    val newUrl = addOrUpdateAppVersionParam(url, currentAppVersion)
                    // A parameter that is already present but not last also counts as a change.
                    // "?app_version=1.2&x=1" is reloaded as "?x=1&app_version=1.2".
                    if (newUrl != url) { // Əgər URL dəyişdirilibsə (yəni app_version əlavə edilibsə/yeniləndisə)
                        view.loadUrl(newUrl) // Dəyişdirilmiş URL-i yüklə
                        return true // WebView-in orijinal URL-i yükləməsini blokla
                    }
                }
                return false // Normal URL-lər üçün WebView-in öz yönləndirmə məntiqinə müdaxilə edilmir.
            }
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                // Writes cookies to storage after each page, so a session survives if the process
                // is killed.
                CookieManager.getInstance().flush() // Çərəzləri yadda saxla
                // URL-i SharedPreferences-də yadda saxla.
                if (isAppUrl(url)) {
                    val sharedPreferences = getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)
                    sharedPreferences.edit().putString(urlKey, url).apply()
                    Log.d("MainActivity", "URL yadda saxlanıldı: $url")
                }
            }
        }

        // The refresh gesture starts disabled, so the listener only runs once something enables it
        // again.
        binding.main.apply {
            isEnabled = false
            setOnRefreshListener {
                // Falls back to defaultUrl when the WebView has no URL yet.
                val currentWebViewUrl = binding.webView.url ?: defaultUrl // Cari WebView URL-ni al

                val appVersion = getAppVersion() // Tətbiqin versiyasını al
                val reloadUrlWithVersion = addOrUpdateAppVersionParam(currentWebViewUrl, appVersion) // Versiya parametrini əlavə et/yenilə

                binding.webView.loadUrl(reloadUrlWithVersion) // Yeni URL ilə WebView-ı yenilə
                // The spinner stops as soon as the load is issued and does not wait for the page
                // to finish.
                this.isRefreshing = false
            }
        }

        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                val webView = binding.webView
                // Back does nothing during a print job except show a notice, so the printed page
                // is not navigated away from.
                if (isDownloading) {
                    Toast.makeText(this@MainActivity, "Sənəd yüklənir, zəhmət olmasa gözləyin.", Toast.LENGTH_SHORT).show()
                    return
                }
                if (webView.canGoBack()) {
                    webView.goBack()
                } else {
                    // At the start of the WebView history, back asks before finishing instead of
                    // closing the activity at once.
                    AlertDialog.Builder(this@MainActivity)
                        .setTitle("Çıxış")
                        .setMessage("NegBu-dan çıxmaq istəyirsiniz?")
                        .setPositiveButton("Bəli") { _, _ -> finish() }
                        .setNegativeButton("Xeyr", null)
                        .show()
                }
            }
        })

        // -1 means the intent carries no notification to dismiss.
        val notificationIdToCancel = intent.getIntExtra("notification_id_to_cancel", -1)
        if (notificationIdToCancel != -1) {
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.cancel(notificationIdToCancel)
            Log.d("FCM_Cancel", "onCreate: Bildiriş ID $notificationIdToCancel ləğv edildi.")
        }

    }

    /**
     * The fetch runs asynchronously, and the listener fires later. A failed fetch leaves the
     * earlier token in place.
     */
    private fun getAndStoreFcmToken() {
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                nativeFCMToken = task.result // Əsas token dəyişəninə ata
                Log.d("FCM_Token", "Native token uğurla alındı və yadda saxlanıldı.")
            } else {
                Log.w("FCM_Token", "Native token alına bilmədi.", task.exception)
            }
        }
    }
    override fun onPause() {
        super.onPause()
        // Flushed here as well, because the activity may be killed after it pauses without
        // reaching onPageFinished again.
        CookieManager.getInstance().flush()
    }

    /**
     * Wraps the WebView's own adapter and forwards each step unchanged, so the only added
     * behaviour is clearing isDownloading in onFinish. The job is named from a timestamp and asks
     * for A4 at 600 dpi with no margins.
     */
    private fun createWebPrintJob(webView: WebView) {
        val printManager = getSystemService(Context.PRINT_SERVICE) as PrintManager
        val webPrintAdapter: PrintDocumentAdapter = webView.createPrintDocumentAdapter("NegBu")
        // The print framework calls onFinish once the document is saved or the print is cancelled.
        val printAdapter = object : PrintDocumentAdapter() {
            override fun onStart() = webPrintAdapter.onStart()
            override fun onLayout(
                oldAttributes: PrintAttributes?, newAttributes: PrintAttributes?, cancellationSignal: CancellationSignal?,
                callback: LayoutResultCallback?, extras: Bundle?
            ) = webPrintAdapter.onLayout(oldAttributes, newAttributes, cancellationSignal, callback, extras)
            override fun onWrite(
                pages: Array<out PageRange>?, destination: ParcelFileDescriptor?, cancellationSignal: CancellationSignal?,
                callback: WriteResultCallback?
            ) = webPrintAdapter.onWrite(pages, destination, cancellationSignal, callback)
            override fun onFinish() {
                webPrintAdapter.onFinish()
                isDownloading = false
            }
        }

        // The timestamp makes each job name distinct to the second.
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        val fileName = "NegBu_$timeStamp.pdf"

        val printAttributes = PrintAttributes.Builder()
            .setMediaSize(PrintAttributes.MediaSize.ISO_A4)
            .setResolution(PrintAttributes.Resolution("res1", "res1", 600, 600))
            .setMinMargins(PrintAttributes.Margins.NO_MARGINS)
            .build()

        // Set here too, so any caller blocks back navigation until onFinish runs.
        isDownloading = true

        // Opens the system print dialog. The adapter's callbacks run afterwards, and onFinish may
        // come much later.
        printManager.print(fileName, printAdapter, printAttributes)

        Toast.makeText(this, "Sənəd PDF kimi yüklənir...", Toast.LENGTH_LONG).show()
    }


    /**
     * Returns the package's versionName. It returns "Unknown" when that is null or when the
     * package lookup throws.
     */
    private fun getAppVersion(): String {
        var version = "Unknown"
        try {
            val packageInfo = packageManager.getPackageInfo(packageName, 0)
            version = packageInfo.versionName ?: "Unknown"
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
        }
        return version
    }

    /**
     * True only for http or https URLs whose host is the site's name or ends in "." plus that
     * name, compared in lower case. A host with extra letters before the name and no dot fails. So
     * do URLs with no host, such as tel: links.
     */
    private fun isAppUrl(url: String): Boolean {
        val uri = url.toUri()
        val scheme = uri.scheme?.lowercase(Locale.ROOT)
        val host = uri.host?.lowercase(Locale.ROOT) ?: return false
        return (scheme == "https" || scheme == "http") &&
            (host == "negbu.com" || host.endsWith(".negbu.com"))
    }

    /**
     * Rebuilds the query with every existing parameter except app_version, keeping repeated
     * values, and then appends app_version last. Example: "?a=1&app_version=0.9&b=2" with "1.2"
     * becomes "?a=1&b=2&app_version=1.2". The path and fragment come through buildUpon unchanged.
     */
    private fun addOrUpdateAppVersionParam(baseUrl: String, version: String): String {
        val uri = baseUrl.toUri()
        val builder = uri.buildUpon().clearQuery()
        val paramName = "app_version"

        val queryParams = uri.queryParameterNames
        for (param in queryParams) {
            if (param != paramName) {
                // getQueryParameters decodes each value and appendQueryParameter encodes it again,
                // so the rebuilt string can differ from the input in encoding alone.
                uri.getQueryParameters(param).forEach { builder.appendQueryParameter(param, it) }
            }
        }
        builder.appendQueryParameter(paramName, Uri.encode(version))
        return builder.build().toString()
    }

//permission

    private fun checkPermission(permission: String) =
        ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED

    /**
     * True when every permission is granted, which also holds for an empty array.
     */
    private fun checkPermissions(permissions: Array<String>) =
        permissions.all { checkPermission(it) }

    private fun getStoragePermission() =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Manifest.permission.READ_MEDIA_IMAGES
        } else {
            Manifest.permission.READ_EXTERNAL_STORAGE
        }


    /**
     * The camera writes into a new file in app storage through a content URI. When no camera app
     * resolves, the page's callback gets null so it is not left open.
     */
    private fun openCamera() {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (intent.resolveActivity(packageManager) != null) {
            val photoFile = createImageFile()
            // getUriForFile throws IllegalArgumentException if no FileProvider with this authority
            // covers the pictures directory.
            cameraImageUri = FileProvider.getUriForFile(this, "${applicationContext.packageName}.provider", photoFile)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri)
            fileChooserLauncher.launch(intent)
        } else {
            Toast.makeText(this, "Kamera tətbiqi tapılmadı.", Toast.LENGTH_SHORT).show()
            fileChooserCallback?.onReceiveValue(null)
            fileChooserCallback = null
        }
    }

    /**
     * createTempFile adds random characters between prefix and suffix, so two captures in the same
     * second get different files. A null directory makes Java use its default temp directory.
     */
    private fun createImageFile(): File {
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(Date())
        val storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        return File.createTempFile("JPEG_${timeStamp}_", ".jpg", storageDir)
    }

    /**
     * Asks only for openable image content. The chooser lets the user pick which app supplies it.
     */
    private fun openFileChooser() {
        val intent = Intent(Intent.ACTION_GET_CONTENT)
        intent.addCategory(Intent.CATEGORY_OPENABLE)
        intent.type = "image/*"
        val chooserIntent = Intent.createChooser(intent, "Şəkil Seç")
        fileChooserLauncher.launch(chooserIntent)
    }

    /**
     * Both location permissions are requested when either is missing. The answer reaches
     * handlePermissionResult like the camera and storage answers do.
     */
    private fun checkLocationPermission() {
        if (!checkPermission(Manifest.permission.ACCESS_FINE_LOCATION) || !checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION)) {
            requestPermissionLauncher.launch(
                arrayOf(
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION
                )
            )
        }
    }

    /**
     * Runs when an intent reaches the activity while it is already open. setIntent makes later
     * getIntent calls see the new extras.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        setIntent(intent)
        Log.d("MainActivity", "onNewIntent çağırıldı.")

        val urlFromNotification = intent.getStringExtra("open_url")?.takeIf { isAppUrl(it) }
        val notificationIdToCancel = intent.getIntExtra("notification_id_to_cancel", -1)

        // The notification is cancelled only when a valid URL came with it. A bad or missing URL
        // leaves both the page and the notification as they are.
        if (urlFromNotification != null) {
            Log.d("MainActivity", "Bildirişdən gələn YENİ URL yüklənir: $urlFromNotification")
            // app_version parametrini bildirişədən gələn URL-ə əlavə et
            val appVersion = getAppVersion()
            val urlToLoad = addOrUpdateAppVersionParam(urlFromNotification, appVersion)

            // WebView-i yeni bildiriş linki ilə yenilə
            binding.webView.loadUrl(urlToLoad)
            // Burada URL-i SharedPreferences-də yadda saxlamağa ehtiyac yoxdur,
            // çünki onPageFinished onsuz da edəcək. Üstəlik, bu yeni linkin yadda saxlanmasını istəyirik.

            if (notificationIdToCancel != -1) {
                val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.cancel(notificationIdToCancel)
                Log.d("FCM_Cancel", "onNewIntent: Bildiriş ID $notificationIdToCancel ləğv edildi.")
            }
        }
    }
    /**
     * One handler serves the camera, storage and location answers. The map holds only the
     * requested keys, so a location answer leaves cameraGranted and storageGranted false.
     */
    private fun handlePermissionResult(permissions: Map<String, Boolean>) {
        var cameraGranted = false
        var storageGranted = false

        permissions.forEach { (permission, isGranted) ->
            when (permission) {
                Manifest.permission.CAMERA -> {
                    cameraGranted = isGranted
                    if (!isGranted) {
                        Toast.makeText(this, "Kamera icazəsi tələb olunur.", Toast.LENGTH_SHORT).show()
                    }
                }
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES -> {
                    storageGranted = isGranted
                    if (!isGranted) {
                        Toast.makeText(this, "Yaddaş icazəsi tələb olunur.", Toast.LENGTH_SHORT).show()
                    }
                }
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION -> {
                    if (isGranted) {
                        Toast.makeText(this, "Məkan icazəsi verildi.", Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(this, "Məkan icazəsi tələb olunur.", Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }

        // Cases: both granted opens the camera if capture was asked, or the picker otherwise.
        // Storage alone opens the picker. Camera alone or neither answers null. For example, a
        // capture request where camera is granted and storage denied ends with nothing chosen.
        if (fileChooserCallback != null) {
            if (cameraGranted || storageGranted) {
                if (cameraGranted && storageGranted) {
                    // If the params were never stored, this falls back to the picker.
                    val shouldUseCamera = fileChooserParams?.isCaptureEnabled ?: false

                    if (shouldUseCamera) {
                        openCamera()
                    } else {
                        openFileChooser()
                    }
                } else {
                    if (!cameraGranted) {
                        openFileChooser()
                    } else {
                        // Yalnız kamera icazəsi var: seçim ləğv edilir
                        fileChooserCallback?.onReceiveValue(null)
                        fileChooserCallback = null
                    }
                }
            } else {
                fileChooserCallback?.onReceiveValue(null)
                fileChooserCallback = null
            }
        }

        // A pending web camera request follows the camera answer alone. On a grant it receives
        // every resource it originally asked for.
        if (pendingPermissionRequest != null) {
            if (cameraGranted) {
                pendingPermissionRequest?.grant(pendingPermissionRequest?.resources)
                Log.d("PermissionRequest", "Kamera icazəsi verildi. Pending sorğu təsdiqləndi.")
            } else {
                pendingPermissionRequest?.deny()
                Log.d("PermissionRequest", "Kamera icazəsi rədd edildi. Pending sorğu ləğv edildi.")
            }
            pendingPermissionRequest = null // Pending requesti təmizlə
        }
    }



    /**
     * Below Android 13 nothing is asked here, and onCreate calls checkLocationPermission directly.
     */
    private fun askNotificationPermission() {
        // Bu, Android 13 (API seviyesi 33) ve üzeri içindir
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(
                    this, Manifest.permission.POST_NOTIFICATIONS
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                Log.d("FCM_Permission", "Bildiriş üçün icazə istənilir...")
                // İzin iste
                requestNotificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
            }
        }
    }
}
