package com.selmemex.mobilesdk.ui.disclosure

import android.view.View

// Shows or hides the purposes list of a disclosure item.
internal class ExpandToggleListener(
    private val holder: DisclosureAdapter.DisclosureViewHolder
) :
    View.OnClickListener {

    /**
     * Any state other than VISIBLE, including INVISIBLE, switches the list to VISIBLE.
     */
    override fun onClick(v: View?) {
        if (holder.purposesGroup.visibility == View.VISIBLE) {
            holder.purposesGroup.visibility = View.GONE
        } else {
            holder.purposesGroup.visibility = View.VISIBLE
        }
    }
}
