package com.selmemex.mobilesdk.ui.disclosure

import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.selmemex.mobilesdk.R

/** A row of lr_privacy_manager_item_switch: a name and its switch. */
class SwitchRowViewHolder(v: View) : RecyclerView.ViewHolder(v) {
    val name: TextView = v.findViewById(R.id.tvItemName)
    val switch: SwitchCompat = v.findViewById(R.id.swItem)
}

/** A row of lr_privacy_manager_item_text. */
class TextRowViewHolder(v: View) : RecyclerView.ViewHolder(v) {
    val text: TextView = v.findViewById(R.id.tvItemText)
}
