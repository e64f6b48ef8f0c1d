package com.selmemex.mobilesdk.ui

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.fentato.SelmeMexModule
import com.fentato.SelmeMexPackage
import com.selmemex.mobilesdk.Error
import com.selmemex.mobilesdk.LRPrivacyManager
import com.selmemex.mobilesdk.R
import com.selmemex.mobilesdk.awaitMain
import com.selmemex.mobilesdk.events.LREvent
import com.selmemex.mobilesdk.events.LRPrivacyManagerCallback
import com.selmemex.mobilesdk.ui.activity.ParentHomeScreen
import consentserver.ConsentServer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * The consent UI as the app runs it: the server replacement, the SDK initialized through the
 * React Native module, and ParentHomeScreen opened from presentUserInterface. Records the SDK's
 * events and the payloads JavaScript gets.
 */
internal class ConsentUi {
    val app = RuntimeEnvironment.getApplication()
    val events = mutableListOf<LREvent>()
    val payloads = mutableListOf<String>()
    /** What the module's promises were settled with. */
    val settled = mutableListOf<String>()
    private val server = ConsentServer.start()
    private val context = ReactApplicationContext(app).apply {
        setJSCallListener { _, _, args -> if (args[0] == "onUserActionComplete") payloads += args[1].toString() }
    }
    val module = SelmeMexPackage().createNativeModules(context).single { it.name == "SelmeMex" } as SelmeMexModule
    private var controller: ActivityController<ParentHomeScreen>? = null
    val activity: ParentHomeScreen get() = controller!!.get()

    fun initialize() {
        module.initialize(promise)
        awaitMain { settled.isNotEmpty() }
        // Records each event, then hands it on to the module as before.
        LRPrivacyManager.setLRPrivacyManagerCallback(object : LRPrivacyManagerCallback {
            override fun eventFired(event: LREvent) {
                events += event
                module.eventFired(event)
            }

            override fun didReceiveError(error: Error) = module.didReceiveError(error)
        })
    }

    /** presentUserInterface, then the activity it started, set up as the system would. */
    fun open(): ParentHomeScreen {
        module.presentUserInterface(promise)
        val intent = shadowOf(app).nextStartedActivity
        controller = Robolectric.buildActivity(ParentHomeScreen::class.java, intent).setup()
        return activity
    }

    fun click(id: Int) {
        activity.findViewById<View>(id).performClick()
        idle()
    }

    fun idle() = shadowOf(android.os.Looper.getMainLooper()).idle()

    /** Every text shown under [root], depth first. */
    fun texts(root: View = activity.window.decorView): List<String> = when {
        !root.isShown -> emptyList()
        root is TextView -> listOf(root.text.toString())
        root is ViewGroup -> (0 until root.childCount).flatMap { texts(root.getChildAt(it)) }
        else -> emptyList()
    }

    /** The shown view with this text. */
    fun view(text: String, root: View = activity.window.decorView): View? = when {
        !root.isShown -> null
        root is TextView && root.text.toString() == text -> root
        root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { view(text, root.getChildAt(it)) }
        else -> null
    }

    /** Taps the shown text: the click reaches the nearest view that listens, as a touch would. */
    fun tap(text: String, root: View = activity.window.decorView) {
        val view = checkNotNull(view(text, root)) { "no \"$text\" in ${texts(root)}" }
        generateSequence(view) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        idle()
    }

    fun back() {
        activity.onBackPressed()
        idle()
    }

    /** The added, shown fragment of type [T], at any depth. */
    inline fun <reified T : Fragment> fragment(): T =
        checkNotNull(shown(activity.supportFragmentManager).firstNotNullOfOrNull { it as? T }) {
            "no ${T::class.simpleName} shown"
        }

    fun shown(fm: FragmentManager): List<Fragment> =
        fm.fragments.filter { it.isAdded && !it.isHidden }.flatMap { listOf(it) + shown(it.childFragmentManager) }

    /** The switch in the row of the shown name [text] under [root]. */
    fun switchOf(text: String, root: View): SwitchCompat =
        (checkNotNull(view(text, root)) { "no \"$text\"" }.parent as View).findViewById(R.id.swItem)

    fun close() {
        controller?.let { if (!it.get().isDestroyed) it.pause().stop().destroy() }
        server.stop()
    }

    val promise = object : Promise {
        override fun resolve(value: Any?) {
            settled += "resolved $value"
        }

        override fun reject(code: String, message: String) {
            settled += "rejected $code"
        }
    }
}
