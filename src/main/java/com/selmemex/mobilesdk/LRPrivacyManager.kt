package com.selmemex.mobilesdk

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import com.selmemex.mobilesdk.core.SdkConfigProvider
import com.selmemex.mobilesdk.events.LREvent
import com.selmemex.mobilesdk.events.LRPrivacyManagerCallback
import com.selmemex.mobilesdk.lrcallbacks.LRCompletionHandlerCallback
import com.selmemex.mobilesdk.lrcallbacks.tcfcommands.TcDataCallback
import com.selmemex.mobilesdk.model.CoreTCStringData
import com.selmemex.mobilesdk.model.tcfcommands.TCData
import com.selmemex.mobilesdk.ui.activity.ParentHomeScreen
import kotlinx.coroutines.launch

/**
 * The SDK's entry point for the app. The SDK key and the consent server's address come from the
 * app's manifest meta-data.
 */
object LRPrivacyManager {
    private const val META_SDK_KEY = "com.selmemex.mobilesdk.SDK_KEY"
    private const val META_SERVER_URL = "com.selmemex.mobilesdk.SERVER_URL"

    // Set once initialize has succeeded; the consent UI is started from it.
    private var readyContext: Context? = null

    /**
     * Loads the configuration and the vendor list, restores the stored consent and starts the
     * start-up and sync jobs; the callback then hears true, or false with the error.
     */
    fun initialize(context: Context, callback: LRCompletionHandlerCallback) {
        val app = context.applicationContext ?: context
        readyContext = null
        val metaData = app.packageManager.getApplicationInfo(app.packageName, PackageManager.GET_META_DATA).metaData
        val sdkKey = metaData?.getString(META_SDK_KEY)
        val serverUrl = metaData?.getString(META_SERVER_URL)
        if (sdkKey.isNullOrEmpty() || serverUrl.isNullOrEmpty()) {
            fail(callback, Error("No SDK key or server URL is set: add the meta-data $META_SDK_KEY and $META_SERVER_URL to the app's manifest."))
            return
        }
        SdkCore.setUp(app, sdkKey, serverUrl)
        SdkCore.scope.launch {
            if (!SdkCore.initSdk()) {
                fail(callback, Error("The configuration for the SDK key and the vendor list could not be loaded from $serverUrl."))
                return@launch
            }
            StartupCoroutine.run(SdkCore.scope)
            SyncPipelineCoroutine.run(SdkCore.scope)
            readyContext = app
            callback.invoke(true, null)
        }
    }

    fun setLRPrivacyManagerCallback(callback: LRPrivacyManagerCallback) {
        SdkCore.privacyManagerCallback = callback
    }

    fun setConsentStringUpdateCallback(callback: LRConsentStringUpdateCallback) {
        SdkCore.consentStringUpdateCallback = callback
    }

    /**
     * Starts the consent UI; before initialize has succeeded the callback hears the error. While
     * the UI is open it is not started again: USERINTERFACE_ALREADY_PRESENTED fires instead.
     */
    fun presentUserInterface(callback: LRCompletionHandlerCallback) {
        val context = readyContext
        if (context == null) {
            fail(callback, Error("The SDK is not initialized: call initialize first."))
            return
        }
        if (ParentHomeScreen.isShown) {
            SdkCore.emitEvent(LREvent.USERINTERFACE_ALREADY_PRESENTED)
            callback.invoke(true, null)
            return
        }
        context.startActivity(Intent(context, ParentHomeScreen::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        callback.invoke(true, null)
    }

    /** The stored consent; every set is empty while none is stored. */
    fun getConsentData(): CoreTCStringData = SdkConfigProvider.consentData() ?: CoreTCStringData(
        null, null, null, null, null, null, null, null, null, null,
        emptySet(), emptySet(), emptySet(), null, null, emptySet(), emptySet(), emptySet()
    )

    private fun fail(callback: LRCompletionHandlerCallback, error: Error) {
        SdkCore.privacyManagerCallback?.didReceiveError(error)
        callback.invoke(false, error)
    }
}

/**
 * The TCF command API. "getTCData" (version 2) answers with the stored TC string and what it
 * holds; with none stored, or for other commands, the callback hears null and false.
 */
fun __tcfapi(command: String, version: Int, callback: TcDataCallback, parameter: Any?) {
    val tcString = SdkCore.storedTcString()
    val data = if (command == "getTCData" && version == 2) tcString?.let { SdkCore.decode(it) } else null
    if (tcString != null && data != null) callback.invoke(TCData(tcString, data), true) else callback.invoke(null, false)
}
