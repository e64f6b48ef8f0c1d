package example

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import android.os.Looper
import com.fentato.AmazonTAMModule
import com.fentato.SelmeMexModule
import com.fentato.SelmeMexPackage
import com.selmemex.mobilesdk.Error
import com.selmemex.mobilesdk.SdkCore
import com.selmemex.mobilesdk.__tcfapi
import com.selmemex.mobilesdk.events.LREvent
import com.selmemex.mobilesdk.lrcallbacks.LRCompletionHandlerCallback
import com.selmemex.mobilesdk.lrcallbacks.tcfcommands.TcDataCallback
import com.selmemex.mobilesdk.model.EventOrigin
import com.selmemex.mobilesdk.model.tcfcommands.TCData
import consentserver.ConsentServer
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The React Native host's part, with Robolectric as the Android host: it creates the React
 * context, asks the package for its modules, calls their methods with promises that print what
 * they are settled with, and prints each event emitted to JavaScript. The consent server
 * replacement is started for the SDK, and stopped to show a failed initialize.
 *
 *     mvn -B -q test -Dtest=Example -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner::class)
class Example {

    @Test
    fun run() {
        val context = ReactApplicationContext(RuntimeEnvironment.getApplication())
        context.setJSCallListener { module, method, args ->
            println("JS <- $module.$method(${args.joinToString()})")
        }
        val modules = SelmeMexPackage().createNativeModules(context).associateBy { it.name }
        println("modules: ${modules.keys}")

        bannerBids(modules["AmazonTAM"] as AmazonTAMModule)
        consent(modules["SelmeMex"] as SelmeMexModule)
    }

    private fun consent(selmeMex: SelmeMexModule) {
        val server = ConsentServer.start()
        selmeMex.initialize(promise("initialize"))
        waitForSettled()

        // What the consent UI's "accept all" button does (ParentHomeScreen's acceptAllBlock).
        runBlocking {
            SdkCore.acceptAll(object : LRCompletionHandlerCallback {
                override fun invoke(success: Boolean, error: Error?) {
                    SdkCore.emitEvent(LREvent.ACCEPT_ALL_BUTTON_CLICKED)
                    SdkCore.emitEvent(LREvent.USER_ACTION_COMPLETE)
                }
            }, EventOrigin.MANAGER)
        }
        __tcfapi("getTCData", 2, object : TcDataCallback {
            override fun invoke(t: TCData?, success: Boolean) = println("getTCData: $success $t")
        }, null)

        server.stop()
        selmeMex.initialize(promise("initialize with the server stopped"))
        waitForSettled()
    }

    // The SDK answers on the main thread: run its looper until the last promise is settled.
    private fun waitForSettled() {
        val before = settled
        while (settled == before) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private fun bannerBids(amazonTAM: AmazonTAMModule) {
        amazonTAM.requestBannerAd(320, 50, "5ab6a4ae-4aa5-43f4-9da4-e30755f2b295", promise("banner 320x50"))
        amazonTAM.requestBannerAd(300, 250, "8e7b1f2c-3d4e-4f5a-9b6c-7d8e9f0a1b2c", promise("banner 300x250"))
        amazonTAM.requestBannerAd(320, 50, "", promise("banner without slot id"))
    }

    private var settled = 0

    /** A JavaScript promise: prints what it is settled with. */
    private fun promise(label: String) = object : Promise {
        override fun resolve(value: Any?) {
            settled++
            println("$label: resolved $value")
        }

        override fun reject(code: String, message: String) {
            settled++
            println("$label: rejected $code: $message")
        }
    }
}
