/*
 * Feeds MyFirebaseMessagingService hand-built push intents and checks, through the shadow
 * notification manager, which notifications it posts. receive() passes each intent to handleIntent
 * on a new service, so Firebase's own parsing turns the gcm.notification extras into title and
 * body and keeps the other keys as data. Every test starts with this process marked as cached; one
 * test raises it to foreground.
 */
package com.example.negbu

import android.app.ActivityManager
import android.app.ActivityManager.RunningAppProcessInfo
import android.app.NotificationManager
import android.content.Intent
import android.os.Process
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class MyFirebaseMessagingServiceTest {
    private val notifications
        get() = shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java))

    /**
     * Replaces the running-process list with one entry for this process at the given importance,
     * which the foreground check reads.
     */
    private fun appImportance(importance: Int) =
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager::class.java))
            .setProcesses(listOf(RunningAppProcessInfo().also { it.pid = Process.myPid(); it.importance = importance }))

    // Robolectric's process counts as in the foreground; pushes mostly arrive while the app is closed.
    @Before
    fun appClosed() = appImportance(RunningAppProcessInfo.IMPORTANCE_CACHED)

    private fun receive(vararg extras: Pair<String, String>) {
        val intent = Intent("com.google.android.c2dm.intent.RECEIVE")
        extras.forEach { (key, value) -> intent.putExtra(key, value) }
        Robolectric.setupService(MyFirebaseMessagingService::class.java).handleIntent(intent)
    }

    @Test
    fun pushMessageShowsNotificationThatOpensItsPage() {
        receive(
            "gcm.notification.title" to "Yeni elan", "gcm.notification.body" to "Bax",
            "open_url" to "https://negbu.com/elan/7", "notification_id" to "7"
        )
        val notification = notifications.getNotification(7)
        assertEquals("negbu_channel_01", notification.channelId)
        // The tap intent opens MainActivity with the page URL and the id for cancelling, parsed
        // from the string 7 into an int.
        val tap = shadowOf(notification.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, tap.component!!.className)
        assertEquals("https://negbu.com/elan/7", tap.getStringExtra("open_url"))
        assertEquals(7, tap.getIntExtra("notification_id_to_cancel", -1))
    }

    @Test
    fun messageWithoutBodyShowsNothingAndBadIdFallsBackToTimeBasedId() {
        // Without a body, nothing is posted.
        receive("gcm.notification.title" to "Yeni elan", "notification_id" to "8")
        assertEquals(0, notifications.size())
        // A non-numeric id still posts one notification.
        receive("gcm.notification.title" to "Yeni elan", "gcm.notification.body" to "Bax", "notification_id" to "x")
        assertEquals(1, notifications.size())
    }

    @Test
    fun messageWhileAppIsOpenIsLeftToItsPage() {
        appImportance(RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
        // gcm.n.e marks a notification message. With the app in front, nothing is posted and one
        // line is logged instead.
        receive("gcm.n.e" to "1", "gcm.notification.title" to "Yeni elan", "gcm.notification.body" to "Bax", "notification_id" to "9")
        assertEquals(0, notifications.size())
        assertEquals(listOf("Tətbiq açıq ikən mesaj gəldi. `esas.php` (JS) idarə edəcək."), ShadowLog.getLogsForTag("FCM_Service").map { it.msg })
    }
}
