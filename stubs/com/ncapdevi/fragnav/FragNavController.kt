// Plain stand-in for FragNav's com.ncapdevi.fragnav.FragNavController: a small working
// replacement written from its callers (PurposesParentScreen, VendorsParentScreen).
package com.ncapdevi.fragnav

import android.os.Bundle
import androidx.annotation.IdRes
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import com.ncapdevi.fragnav.tabhistory.UniqueTabHistoryStrategy
import java.util.Stack

/**
 * Keeps one fragment stack per tab in the container [containerId] of [fragmentManager]. A tab's
 * root fragment is asked of [rootFragmentListener] the first time the tab is shown; the fragment
 * of the tab left is hidden ([fragmentHideStrategy] other than 0) or detached (0). Each switch is
 * committed at once, so the fragment shown is in place when switchTab returns.
 */
class FragNavController(
    private val fragmentManager: FragmentManager,
    @IdRes private val containerId: Int
) {

    interface RootFragmentListener {
        fun getNumberOfRootFragments(): Int
        fun getRootFragment(index: Int): Fragment
    }

    var rootFragmentListener: RootFragmentListener? = null
    var defaultTransactionOptions: FragNavTransactionOptions? = null
    var fragmentHideStrategy: Int = 0
    var navigationStrategy: UniqueTabHistoryStrategy? = null

    private val stacks = mutableMapOf<Int, Stack<Fragment>>()
    private var currentTab = -1

    /** The fragment on top of the current tab's stack. */
    val currentFrag: Fragment?
        get() = stacks[currentTab]?.lastOrNull()

    /**
     * Starts on tab [index]. No FragNav state is ever saved into [savedInstanceState], so there
     * is none to restore.
     */
    fun initialize(index: Int, savedInstanceState: Bundle?) {
        stacks.clear()
        currentTab = -1
        switchTab(index)
    }

    /** The options carry nothing; every switch is the same plain, immediate transaction. */
    fun switchTab(index: Int, transactionOptions: FragNavTransactionOptions? = defaultTransactionOptions) {
        val listener = checkNotNull(rootFragmentListener) { "rootFragmentListener is not set" }
        require(index in 0 until listener.getNumberOfRootFragments()) { "No tab $index" }
        if (index == currentTab) return
        val transaction = fragmentManager.beginTransaction()
        currentFrag?.let { if (fragmentHideStrategy == 0) transaction.detach(it) else transaction.hide(it) }
        val stack = stacks.getOrPut(index) { Stack() }
        if (stack.isEmpty()) {
            transaction.add(containerId, stack.push(listener.getRootFragment(index)))
        } else if (fragmentHideStrategy == 0) {
            transaction.attach(stack.peek())
        } else {
            transaction.show(stack.peek())
        }
        transaction.commitNow()
        currentTab = index
    }

    /** The stack of tab [index]; null until the tab has been shown. */
    fun getStack(index: Int): Stack<Fragment>? = stacks[index]
}
