package com.selmemex.mobilesdk.ui

import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ExploreTest {
    private val ui = ConsentUi()

    @After
    fun close() = ui.close()

    @Test
    fun explore() {
        ui.initialize()
        ui.open()
        println("EVENTS ${ui.events}")
        println("TEXTS ${ui.texts()}")
        ui.tap("What we use your data for")
        println("TEXTS2 ${ui.texts()}")
        ui.tap("Use limited data to select advertising")
        println("TEXTS3 ${ui.texts()}")
        fun dump(fm: androidx.fragment.app.FragmentManager, indent: String) {
            fm.fragments.forEach { f ->
                println("$indent${f.javaClass.simpleName} added=${f.isAdded} hidden=${f.isHidden} view=${f.view != null} state=${f.lifecycle.currentState} shown=${f.view?.isShown} w=${f.view?.width} h=${f.view?.height}")
                if (f.isAdded) dump(f.childFragmentManager, "$indent  ")
            }
        }
        dump(ui.activity.supportFragmentManager, "")
        val pp = ui.activity.supportFragmentManager.fragments.first { it is com.selmemex.mobilesdk.ui.fragment.PurposesParentScreen }
        val pd = pp.childFragmentManager.fragments.first { it is com.selmemex.mobilesdk.ui.fragment.PurposeDetailsScreen }
        val rv = pd.requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(com.selmemex.mobilesdk.R.id.pmNewList)
        println("RV adapter=${rv.adapter} count=${rv.adapter?.itemCount} lm=${rv.layoutManager} children=${rv.childCount} h=${rv.height}")
    }
}
