/*
 * Checks a server for a newer app version and, if one exists, takes the user from a prompt dialog
 * through downloading and installing the package. checkUpdate fetches an UpdateBean on an IO
 * thread and compares its version with the installed versionName using checkVersion. On the main
 * thread it shows the prompt, and confirming calls goDownloadApk. That creates a DownApk, which
 * streams the file to disk and posts progress to a download dialog through a main-thread Handler.
 * The singleton holds one update subscription and one download, and onDestroy releases both.
 */
package com.dortefen.ercar.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.support.v4.app.ActivityCompat
import android.support.v4.content.FileProvider
import android.text.TextUtils
import android.util.Log

import com.dortefen.xinche.bean.UpdateBean
import com.dortefen.xinche.dialog.DownLoadDialog
import com.dortefen.xinche.dialog.NormalDialog
import com.dortefen.xinche.net.CheApi
import com.dortefen.xinche.utils.FileUtils
import com.dortefen.xinche.utils.UrlUtils

import net.dortefen.kt.client.ServiceCache
import net.dortefen.kt.client.ServiceClient

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

object AppUpdateTool {

    /**
     * Kept so onDestroy can dispose the pending check.
     */
    private var updateDisposable: Disposable? = null

    private var downApk: DownApk? = null

    /**
     * Errors are only logged, so a failed check shows the user nothing.
     */
    fun checkUpdate(act: Activity, channelId: String, version: String) {
        updateDisposable = ServiceCache.getService(CheApi::class.java).checkUpdate(channelId, version)
               .subscribeOn(Schedulers.io())
               .observeOn(AndroidSchedulers.mainThread())
               .subscribe(Consumer<UpdateBean> {
                   if (checkVersion(getCurrentVersion(act), it.version)) {
                       showUpdateDialog(act, it)
                   }
               }, Consumer<Throwable> {
                   Log.e(">>", it.message)
               })
    }

    /**
     * An is_necessary of "0" makes the update optional: back press or an outside touch can dismiss
     * the dialog, and it gets a left cancel button. Any other value removes the left button and
     * blocks dismissal, so confirming the download is the only way out.
     */
    internal fun showUpdateDialog(act: Activity, data: UpdateBean) {
        val dialog = NormalDialog(act).setMessage(data.log)
                .setCancelable("0" == data.is_necessary)
                .setCanceledOnTouchOutside("0" == data.is_necessary)
                .setRightButtonState("确定", DialogInterface.OnClickListener{ _, _ ->
                    goDownloadApk(act, data.download_url)
                })
        if ("0" == data.is_necessary) {
            dialog.setLeftButtonState("取消", null)
        } else {
            dialog.setLeftButtonState(null, null)
        }
        dialog.show()
    }

    /**
     * The previous download is cancelled before it is replaced, so only one DownApk writes to the
     * apk path at a time. The Handler is created here, on the click listener's thread, which is
     * the main thread. Later posts from OkHttp's callback threads therefore reach the UI.
     */
    internal fun goDownloadApk(act: Activity, url: String) {
        val dialog = DownLoadDialog(act).setMessage("准备下载安装包")
        dialog.show()

        downApk?.cancel()
        downApk = DownApk(url, FileUtils.getApkFilePath(), Handler(), dialog)
        downApk!!.down(act)
    }

    /**
     * Returns true only when the server version is newer, comparing dot-separated integer segments
     * from left to right. For example, current "1.2" against "1.10" gives true because 10 > 2, and
     * current "1.2" against "1.2.1" gives true at index 2, where current runs out of segments.
     * Current "1.2.3" against "1.2" gives false because the loop ends without a higher segment.
     */
    internal fun checkVersion(curVersion: String, netVersion: String) : Boolean {
        if (curVersion == netVersion || !curVersion.contains(".") || !netVersion.contains(".")) {
            return false
        } else {
            val cur = curVersion.split(".")
            val net = netVersion.split(".")
            for ((i, it) in net.withIndex()) {
                if (cur.size <= i) {
                    return true
                }
                if (it.toInt().compareTo(cur[i].toInt()) > 0) {
                    return true
                } else if (it.toInt().compareTo(cur[i].toInt()) < 0) {
                    // A lower server segment means the server is older, so later segments are
                    // ignored.
                    break
                }
            }
        }
        return false
    }

    /**
     * Returns the installed versionName, or "" if the lookup throws; "" has no dot, so
     * checkVersion then returns false.
     */
    internal fun getCurrentVersion(context: Context) : String {
        var version = ""
        if (TextUtils.isEmpty(version)) {
            val packageManager = context.packageManager
            try {
                val packageInfo = packageManager.getPackageInfo(context.packageName, 0)
                version = packageInfo.versionName
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        return version
    }

    /**
     * Call this when the host is torn down, so no callback reaches a dead activity.
     */
    fun onDestroy() {
        updateDisposable?.dispose()
        updateDisposable = null

        downApk?.cancel()
        downApk = null
    }

    /**
     * One download attempt: the target file path, the handler for UI updates and the dialog that
     * shows progress.
     */
    class DownApk constructor(val url: String, val filePath: String, val mainHandler: Handler, val dialog: DownLoadDialog) {

        /**
         * Kept so cancel can abort the in-flight call.
         */
        private var mRequest: okhttp3.Call? = null

        fun cancel() {
            mRequest?.cancel()
            mRequest = null
        }

        fun down(act: Activity) {
            val client = ServiceClient.downHttpClient
            val request = okhttp3.Request.Builder().url(UrlUtils.nvl(url)).get().build()
            // enqueue runs the callbacks on OkHttp's threads, not on the main thread.
            mRequest = client.newCall(request).apply {
                enqueue(object: okhttp3.Callback{
                    override fun onFailure(call: okhttp3.Call, e: IOException) {
                        e.printStackTrace()
                        finishNotify(false, act)
                    }

                    override fun onResponse(call: okhttp3.Call, response: okhttp3.Response) {
                        handlerIO(response, act)
                    }
                })
            }
        }

        private fun handlerIO(response: okhttp3.Response?, act: Activity) {
            try {
                // A null or non-2xx response is closed and reported as a failure, and no file is
                // written.
                if (response != null && response.code() in 200..299) {
                    var inputStream: InputStream? = null
                    var outputStream: OutputStream? = null
                    try {
                        inputStream = response.body()!!.byteStream()
                        outputStream = FileOutputStream(filePath)
                        // The buffer is 1 MiB, but a read may return fewer bytes, so only len
                        // bytes are written.
                        val b = ByteArray(1024 * 1024)
                        var count = 0L
                        // contentLength is -1 when the server sends no length; upgradeNotify then
                        // skips progress updates.
                        val totalLen = response.body()!!.contentLength()
                        upgradeNotify(0L, totalLen)
                        var len = inputStream.read(b)
                        while (len != -1) {
                            outputStream.write(b, 0, len)
                            count += len.toLong()
                            upgradeNotify(count, totalLen)
                            len = inputStream.read(b)
                        }
                        finishNotify(true, act)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        finishNotify(false, act)
                    } finally {
                        if (inputStream != null) {
                            inputStream.close()
                        }
                        outputStream?.close()
                    }
                } else {
                    response?.close()
                    finishNotify(false, act)
                }
            } catch (e: Exception) {
                // Any failure outside the inner try, such as an error while closing a stream, is
                // also reported as a failed download.
                e.printStackTrace()
                finishNotify(false, act)
            }
        }

        private fun finishNotify(result: Boolean, act: Activity) {
            if (result) {
                dialog.dismiss()
                val intent = Intent(Intent.ACTION_VIEW)
                val type = "application/vnd.android.package-archive"
                // From API 24, a file Uri cannot be handed to another app, so the file is shared
                // through FileProvider with a read grant. Older versions pass the raw file Uri.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    // On API 26 and later, installing needs the user's permission to install
                    // unknown apps, so it is requested with code 1000 if not yet granted.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !act.packageManager.canRequestPackageInstalls()) {
                        ActivityCompat.requestPermissions(act, arrayOf(Manifest.permission.REQUEST_INSTALL_PACKAGES), 1000)
                    }
                    val fileUri = FileProvider.getUriForFile(dialog.activity, "com.dortefen.xinche.fileProvider", File(filePath))
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    intent.setDataAndType(fileUri, type)
                } else {
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    intent.setDataAndType(Uri.fromFile(File(filePath)), type)
                }
                dialog.activity.startActivity(intent)

            } else {
                // The failure message and the dialog's button are posted to the main thread
                // because this runs on OkHttp's thread.
                mainHandler.post {
                    dialog.setMessage("下载失败")
                    dialog.showBtn()
                }
            }
        }

        private fun upgradeNotify(loaded: Long, total: Long) {
            // Guards against division by zero and unknown lengths. For example, 512 of 2048 bytes
            // gives 25 percent, and integer division truncates fractions.
            if (total <= 0) return
            mainHandler.post {
                dialog.setProgress(loaded, total)
                dialog.setMessage("正在下载安装包" + loaded * 100 / total + "%")
            }
        }
    }

}
