package com.selmemex.mobilesdk

import android.content.pm.PackageManager
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.ServerSocket

/** Runs the main looper (where the SDK's coroutines resume) until [done] holds. */
fun awaitMain(done: () -> Boolean) {
    val end = System.currentTimeMillis() + 20_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        Thread.sleep(5)
    }
}

/** Points the manifest's server setting at a port nothing listens on. */
fun pointAtClosedPort() {
    val port = ServerSocket(0).use { it.localPort }
    val app = RuntimeEnvironment.getApplication()
    shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo.metaData
        .putString("com.selmemex.mobilesdk.SERVER_URL", "http://127.0.0.1:$port/")
    check(app.packageManager.getApplicationInfo(app.packageName, PackageManager.GET_META_DATA).metaData
        .getString("com.selmemex.mobilesdk.SERVER_URL")!!.endsWith(":$port/"))
}
