/*
 * Runs the update flow against a local HTTP server that answers the check and serves a 20000-byte
 * APK, then drives the dialog buttons. Each test registers its handlers in launch before starting
 * the server and the activity, so the server is already up when the check arrives. The helpers
 * wait on the main looper for answers from the download thread.
 */
package com.lanlatra.novel.modules.index.ui

import android.app.AlertDialog
import android.content.Intent
import com.lanlatra.novel.R
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpHandler
import com.sun.net.httpserver.HttpServer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import java.io.File
import java.net.InetSocketAddress
import java.net.URL
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
class UpdateTest {

    private val updateUrl = URL(RuntimeEnvironment.getApplication().getString(R.string.update_url))

    /**
     * Listens on the port of the app's update_url, so the app's own check request reaches this
     * server.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", updateUrl.port), 0)

    /**
     * Counts check requests, letting a test know when the check has been answered.
     */
    private val checks = AtomicInteger()

    private val apk = ByteArray(20000) { it.toByte() }

    /**
     * Frees the port, since every test binds the same one.
     */
    @After
    fun stopServer() = server.stop(0)

    private fun send(exchange: HttpExchange, status: Int, body: ByteArray) {
        // Sends the exact body length as Content-Length, which the download uses as its total.
        exchange.sendResponseHeaders(status, body.size.toLong())
        exchange.responseBody.use { it.write(body) }
    }

    private fun launch(versionCode: Int, force: Boolean = false, apkHandler: HttpHandler = HttpHandler { send(it, 200, apk) }): MainActivity {
        // Resolved against updateUrl, so it keeps the same host and port and only the path becomes
        // /test.apk.
        val apkUrl = URL(updateUrl, "/test.apk")
        server.createContext(updateUrl.path) {
            checks.incrementAndGet()
            send(it, 200, """{"versionCode":$versionCode,"versionName":"9.9","content":"Fixes","url":"$apkUrl","force":$force}""".toByteArray())
        }
        server.createContext(apkUrl.path, apkHandler)
        server.start()
        return Robolectric.buildActivity(MainActivity::class.java).setup().get()
    }

    private fun awaitDialog(): AlertDialog {
        idleUntil(5000) { ShadowAlertDialog.getLatestAlertDialog() != null }
        // If no dialog has appeared within five seconds, this cast of null fails the test.
        return ShadowAlertDialog.getLatestAlertDialog() as AlertDialog
    }

    private fun message(dialog: AlertDialog) = shadowOf(dialog).message.toString()

    private fun installedFile(activity: MainActivity): File {
        // A finished download shows as an ACTION_VIEW intent for the APK, and its data path is the
        // saved file.
        idleUntil(5000) { shadowOf(activity).peekNextStartedActivity() != null }
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("application/vnd.android.package-archive", intent.type)
        return File(intent.data!!.path!!)
    }

    @Test
    fun newerVersionOpensDialogAndUpdateInstallsTheDownload() {
        val activity = launch(2)
        val dialog = awaitDialog()
        assertEquals("New version 9.9", shadowOf(dialog).title.toString())
        assertEquals("Fixes", message(dialog))

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertArrayEquals(apk, installedFile(activity).readBytes())
        assertFalse(dialog.isShowing)
    }

    @Test
    fun failedDownloadShowsTheErrorAndUpdateTriesAgain() {
        val downloads = AtomicInteger()
        // The first APK request gets a 404, and every later one gets the full file.
        val activity = launch(2) { if (downloads.incrementAndGet() == 1) send(it, 404, ByteArray(0)) else send(it, 200, apk) }
        val dialog = awaitDialog()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idleUntil(5000) { message(dialog).startsWith("Download failed") }
        // The text carries the IOException message that a non-200 status raises.
        assertEquals("Download failed: HTTP 404", message(dialog))

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertArrayEquals(apk, installedFile(activity).readBytes())
    }

    @Test
    fun versionNotNewerOpensNothing() {
        launch(1)
        idleUntil(5000) { checks.get() == 1 }
        // Idles a full second after the check, so a late dialog post would still land before the
        // assert.
        idleUntil(1000) { false }
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun forcedUpdateDownloadsWithoutAClick() {
        assertArrayEquals(apk, installedFile(launch(2, force = true)).readBytes())
    }

    @Test
    fun cancelStopsTheDownloadAndDeletesThePartFile() {
        val release = CountDownLatch(1)
        // Sends 1000 of the 20000 bytes, then holds back the rest until release or five seconds,
        // keeping the download mid-stream.
        val activity = launch(2) {
            it.sendResponseHeaders(200, apk.size.toLong())
            it.responseBody.use { body ->
                body.write(apk, 0, 1000)
                body.flush()
                release.await(5, TimeUnit.SECONDS)
                body.write(apk, 1000, apk.size - 1000)
            }
        }
        val dialog = awaitDialog()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // 1000 of 20000 bytes is 5%.
        idleUntil(5000) { message(dialog) == "Downloading 5%" }
        // The one file is the .part file being written.
        assertEquals(1, activity.cacheDir.list()!!.size)

        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idleUntil(0) { true }
        // Releasing the server lets the blocked read return, so the loop sees the cancel and
        // deletes the part file.
        release.countDown()
        idleUntil(5000) { activity.cacheDir.list()!!.isEmpty() }
        assertEquals(0, activity.cacheDir.list()!!.size)
        assertFalse(dialog.isShowing)
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
