// Plain stand-in for FragNav's com.ncapdevi.fragnav.FragNavSwitchController, written from its
// callers.
package com.ncapdevi.fragnav

/** What a navigation strategy calls to have a tab switched. */
interface FragNavSwitchController {
    fun switchTab(index: Int, transactionOptions: FragNavTransactionOptions?)
}
