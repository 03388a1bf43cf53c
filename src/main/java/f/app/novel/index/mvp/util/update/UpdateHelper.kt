/*
 * Fetches a JSON update description and compares its versionCode with the installed one, asking
 * the listener for a dialog when it is higher. A download streams the APK into a .part file,
 * reports progress and renames the file once it is complete. Every callback is posted through one
 * main-thread handler, and the volatile cancelled flag is the only state that cancel() shares with
 * a running download.
 */
package f.app.novel.index.mvp.util.update

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import com.lanlatra.novel.modules.index.bean.UpdateBean
import f.app.novel.index.mvp.contract.ViewStateListener
import f.c.a.b.a
import f.c.a.d.b
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL
import kotlin.concurrent.thread

/**
 * Checks the update server for a newer version and downloads its APK. Both run on a background
 * thread and answer on the main thread.
 */
class UpdateHelper(private val context: Context, private val listener: ViewStateListener) {

    private val mainHandler = Handler(Looper.getMainLooper())

    @Volatile
    private var cancelled = false

    fun check(url: String) {
        thread {
            try {
                val json = JSONObject(URL(url).readText())
                val bean = UpdateBean(
                    json.getInt("versionCode"),
                    json.getString("versionName"),
                    json.getString("content"),
                    json.getString("url"),
                    json.getBoolean("force"),
                )
                val installed = context.packageManager.getPackageInfo(context.packageName, 0).longVersionCode
                // For example, a server versionCode of 2 against an installed 1 posts the dialog,
                // while an equal or lower one posts nothing; a forced update passes checkOnly as
                // false.
                if (bean.versionCode > installed) {
                    mainHandler.post { listener.showUpdateDialog(bean, !bean.force) }
                }
            } catch (e: Exception) {
                // Network, JSON and package errors all end here: the check is logged and no dialog
                // appears.
                Log.w(TAG, "Update check failed", e)
            }
        }
    }

    fun download(bean: UpdateBean, config: a, listener: b) {
        // Reset on each start, so a cancel from an earlier download does not stop this one.
        cancelled = false
        thread {
            val file = File(config.folder, "novel-${bean.versionName}.apk")
            // Bytes land in the .part file, and only a finished download is renamed to the APK
            // name.
            val part = File(config.folder, file.name + ".part")
            try {
                mainHandler.post { listener.start() }
                val connection = URL(bean.url).openConnection() as HttpURLConnection
                if (connection.responseCode != HttpURLConnection.HTTP_OK) {
                    throw IOException("HTTP ${connection.responseCode}")
                }
                // contentLength is -1 when the server sends no length, and that value goes to the
                // listener as it is.
                val total = connection.contentLength
                var read = 0
                connection.inputStream.use { input ->
                    part.outputStream().use { output ->
                        val buffer = ByteArray(DEFAULT_BUFFER_SIZE)
                        // The flag is checked between reads, so a cancel takes effect once the
                        // current read returns.
                        while (!cancelled) {
                            val count = input.read(buffer)
                            if (count < 0) break
                            output.write(buffer, 0, count)
                            read += count
                            // Copied into a val because read keeps growing before the posted
                            // lambda runs; for example, after 1000 of 20000 bytes the listener
                            // gets (1000, 20000).
                            val current = read
                            mainHandler.post { listener.o(current, total) }
                        }
                    }
                }
                if (cancelled) {
                    part.delete()
                    mainHandler.post { listener.cancel() }
                } else {
                    part.renameTo(file)
                    mainHandler.post { listener.m(file) }
                }
            } catch (e: IOException) {
                part.delete()
                mainHandler.post { listener.a(e) }
            }
        }
    }

    fun cancel() {
        cancelled = true
    }

    private companion object {
        const val TAG = "UpdateHelper"
    }
}
