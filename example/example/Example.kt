package example

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.fentato.AmazonTAMModule
import com.fentato.SelmeMexPackage
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The React Native host's part, with Robolectric as the Android host: it creates the React
 * context, asks the package for its modules, calls their methods with promises that print what
 * they are settled with, and prints each event emitted to JavaScript.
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
    }

    private fun bannerBids(amazonTAM: AmazonTAMModule) {
        amazonTAM.requestBannerAd(320, 50, "5ab6a4ae-4aa5-43f4-9da4-e30755f2b295", promise("banner 320x50"))
        amazonTAM.requestBannerAd(300, 250, "8e7b1f2c-3d4e-4f5a-9b6c-7d8e9f0a1b2c", promise("banner 300x250"))
        amazonTAM.requestBannerAd(320, 50, "", promise("banner without slot id"))
    }

    /** A JavaScript promise: prints what it is settled with. */
    private fun promise(label: String) = object : Promise {
        override fun resolve(value: Any?) = println("$label: resolved $value")
        override fun reject(code: String, message: String) = println("$label: rejected $code: $message")
    }
}
