package com.selmemex.mobilesdk.ui.activity

import androidx.appcompat.app.AppCompatActivity
import com.selmemex.mobilesdk.Error
import com.selmemex.mobilesdk.SdkCore
import com.selmemex.mobilesdk.events.LREvent
import com.selmemex.mobilesdk.lrcallbacks.LRCompletionHandlerCallback
import com.selmemex.mobilesdk.model.EventOrigin
import kotlinx.coroutines.CoroutineScope

internal class ParentHomeScreen : AppCompatActivity() {

    // Accepts all from the manager and reports the click and the finished user action.
    private val acceptAllBlock: suspend CoroutineScope.() -> Unit = {
        SdkCore.acceptAll(
            object : LRCompletionHandlerCallback {
                // Both events fire whatever success and error hold, and the click event always
                // comes before USER_ACTION_COMPLETE.
                override fun invoke(success: Boolean, error: Error?) {
                    SdkCore.emitEvent(LREvent.ACCEPT_ALL_BUTTON_CLICKED)
                    SdkCore.emitEvent(LREvent.USER_ACTION_COMPLETE)
                }
            },
            EventOrigin.MANAGER
        )
    }

    // Denies all from the manager and reports the click and the finished user action.
    private val denyAllBlock: suspend CoroutineScope.() -> Unit = {
        SdkCore.denyAll(
            object : LRCompletionHandlerCallback {
                // As with accept-all, success and error are not read; the deny click is reported
                // first, then the completed user action.
                override fun invoke(success: Boolean, error: Error?) {
                    SdkCore.emitEvent(LREvent.DENY_ALL_BUTTON_CLICKED)
                    SdkCore.emitEvent(LREvent.USER_ACTION_COMPLETE)
                }
            },
            EventOrigin.MANAGER
        )
    }

}
