package example

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.fentato.AmazonTAMModule
import com.fentato.SelmeMexModule
import com.fentato.SelmeMexPackage
import com.selmemex.mobilesdk.R
import com.selmemex.mobilesdk.__tcfapi
import com.selmemex.mobilesdk.lrcallbacks.tcfcommands.TcDataCallback
import com.selmemex.mobilesdk.model.tcfcommands.TCData
import com.selmemex.mobilesdk.ui.activity.ParentHomeScreen
import consentserver.ConsentServer
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The React Native host's part, with Robolectric as the Android host: it creates the React
 * context, asks the package for its modules, calls their methods with promises that print what
 * they are settled with, and prints each event emitted to JavaScript. The consent server
 * replacement is started for the SDK, and stopped to show a failed initialize. The consent UI is
 * opened three times: accept all, deny all, and one vendor turned on in manage preferences.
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

        // The consent UI: each choice reaches JavaScript as onUserActionComplete (printed above).
        consentUi(selmeMex) { click(R.id.pmHomeAcceptAllButton) }
        __tcfapi("getTCData", 2, object : TcDataCallback {
            override fun invoke(t: TCData?, success: Boolean) = println("getTCData: $success $t")
        }, null)
        consentUi(selmeMex) { click(R.id.pmHomeDenyAllButton) }
        consentUi(selmeMex) {
            click(R.id.pmHomeManagePreferencesButton)
            click(R.id.pmVendorTab)
            // Turns one vendor on in the vendor list, then saves.
            val name = findViewById<View>(R.id.pmVlRecyclerView).find("Lumen Measurement*")!!
            (name.parent as View).findViewById<View>(R.id.swItem).performClick()
            click(R.id.pmHomeSaveAndExitButton)
        }

        server.stop()
        selmeMex.initialize(promise("initialize with the server stopped"))
        waitForSettled()
    }

    /**
     * presentUserInterface, then the ParentHomeScreen it started, run as the system runs it; [use]
     * makes a choice, which closes it.
     */
    private fun consentUi(selmeMex: SelmeMexModule, use: ParentHomeScreen.() -> Unit) {
        selmeMex.presentUserInterface(promise("presentUserInterface"))
        val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        val controller = Robolectric.buildActivity(ParentHomeScreen::class.java, intent).setup()
        controller.get().use()
        waitFor { controller.get().isFinishing }
        controller.pause().stop().destroy()
    }

    private fun ParentHomeScreen.click(id: Int) {
        findViewById<View>(id).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The view under this one that shows [text]. */
    private fun View.find(text: String): View? = when (this) {
        is TextView -> takeIf { it.text.toString() == text }
        is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).find(text) }
        else -> null
    }

    // The SDK answers on the main thread: run its looper until the last promise is settled.
    private fun waitForSettled() {
        val before = settled
        waitFor { settled != before }
    }

    private fun waitFor(done: () -> Boolean) {
        while (!done()) {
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
