package com.selmemex.mobilesdk.presentation.disclosure.listeners

/** Purpose details rows: a show/hide row tapped (list 1 or 2) and the back arrow. */
interface ShowHideListener {
    fun onShowHideList(listIndex: Int)

    fun onBackClick()
}
