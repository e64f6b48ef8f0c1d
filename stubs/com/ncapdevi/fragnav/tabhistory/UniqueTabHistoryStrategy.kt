// Plain stand-in for FragNav's com.ncapdevi.fragnav.tabhistory.UniqueTabHistoryStrategy, written
// from its callers.
package com.ncapdevi.fragnav.tabhistory

import com.ncapdevi.fragnav.FragNavSwitchController

/**
 * The tab history strategy: tab switches it asks for go through [switchController]. It asks for
 * one only when going back out of a tab, which no caller does, so it holds the controller only.
 */
class UniqueTabHistoryStrategy(val switchController: FragNavSwitchController)
