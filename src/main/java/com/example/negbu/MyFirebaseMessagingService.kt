package com.example.negbu

import android.app.ActivityManager
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.os.PowerManager
import android.util.Log
import androidx.core.app.NotificationCompat
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import java.util.concurrent.TimeUnit

class MyFirebaseMessagingService : FirebaseMessagingService() {

    private val TAG = "FCM_Service"

    // Tətbiq açıq olanda mesajı esas.php (JS) idarə edir, burada yalnız qeyd edilir.
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)
        Log.d(TAG, "Tətbiq açıq ikən mesaj gəldi. `esas.php` (JS) idarə edəcək.")
    }

    // Bu funksiya sistem tərəfindən çağırılır və biz onu "oyandırma düyməsi" kimi istifadə edəcəyik.
    override fun handleIntent(intent: Intent) {
        // Firebase handles token refreshes, and messages while the app is open, which reach onMessageReceived.
        val appProcess = ActivityManager.RunningAppProcessInfo().also { ActivityManager.getMyMemoryState(it) }
        if (intent.action == "com.google.firebase.messaging.NEW_TOKEN" ||
            appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
            super.handleIntent(intent)
            return
        }
        // 1. Sistemə tətbiqi oyadan bir "söz" verək ki, Doze Modunda belə birazdan bloklanmasın.
        val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        val wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "NegBuApp::FCMWakeLockTag")
        // The timeout frees the lock after 5 seconds even if release is never reached.
        wakeLock.acquire(5000) // Bu sözü 5 saniyə üçün ver ki, bildirişi göstərək.

        try {
            // Returning here still runs the finally block, so the wake lock is released.
            val intentBundle = intent.extras ?: return

            val title = intentBundle.getString("gcm.notification.title")
            val body = intentBundle.getString("gcm.notification.body")

            // Backend-dən gələn xüsusi məlumatlarımız
            val openUrl = intentBundle.getString("open_url")
            val notificationIdStr = intentBundle.getString("notification_id")

            // Milliseconds since midnight UTC always fit in an Int, at most 86,399,999. For
            // example, 90,000,000 ms maps to 3,600,000. Two fallback ids match only when messages
            // arrive at the same time of day.
            val defaultUniqueId = (System.currentTimeMillis() % TimeUnit.HOURS.toMillis(24)).toInt()
            // A missing or non-numeric notification_id falls back to the time-based id.
            val notificationId = notificationIdStr?.toIntOrNull() ?: defaultUniqueId

            // 2. Biz məhz o bildirişi göstəririk.
            if (title != null && body != null) {
                Log.d(TAG, "Tətbiq bağlı ikən bildiriş gəldi. Göstərilir...")
                // A notification is shown only when both title and body are present.
                sendNotification(title, body, openUrl, notificationId)
            }

        } finally {
            // 3. İşimiz bitdi. "Sözümüzü" geri qaytaraq ki, telefonun enerjisi qənaət etsin.
            if (wakeLock.isHeld) {
                // The timed lock may already have expired, and releasing a lock that is not held
                // throws.
                wakeLock.release()
            }
        }
    }

    private fun sendNotification(title: String, messageBody: String, openUrl: String?, notificationId: Int) {
        val channelId = "negbu_channel_01"
        val channelName = "NegBu Bildirişləri"

        val intent = Intent(this, MainActivity::class.java).apply {
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            if (openUrl != null) {
                putExtra("open_url", openUrl)
                Log.d(TAG, "Bildirişə URL əlavə edildi: $openUrl")
            }
            // Bildirişin unikal ID-ni Intent-ə əlavə edirik.
            putExtra("notification_id_to_cancel", notificationId)
        }

        // PendingIntent-in kodunu unikal ID ilə eyniləşdiririk.
        // The request code is the notification id so each notification gets its own PendingIntent.
        // Matching ignores extras, so a shared code would return an existing immutable intent with
        // another message's URL.
        val pendingIntent = PendingIntent.getActivity(this, notificationId, intent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE)

        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val notificationBuilder = NotificationCompat.Builder(this, channelId)
            .setSmallIcon(R.mipmap.ic_launcher)
            .setContentTitle(title)
            .setContentText(messageBody)
            .setAutoCancel(true)
            .setSound(defaultSoundUri)
            .setContentIntent(pendingIntent)
            .setPriority(NotificationCompat.PRIORITY_HIGH)

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH)
            notificationManager.createNotificationChannel(channel)
        }

        // Bildirişi unikal ID ilə göstəririk.
        notificationManager.notify(notificationId, notificationBuilder.build())
    }
}
