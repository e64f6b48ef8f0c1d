package com.selmemex.mobilesdk.ui.disclosure

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.selmemex.mobilesdk.R
import com.selmemex.mobilesdk.extensions.applyFont
import com.selmemex.mobilesdk.extensions.applyTextColor
import com.selmemex.mobilesdk.extensions.isDarkTheme
import com.selmemex.mobilesdk.extensions.styleSwitch
import com.selmemex.mobilesdk.model.SwitchCategory

/**
 * One row per SwitchCategory: its icon and title, and a switch when the category is turnable. A
 * forced-disabled switch shows its state but cannot be toggled. Taps report the row position, the
 * category's parentType and its id; with a null listener the rows only show.
 */
class SwitchCategoryAdapter(
    private val listener: Listener?,
    private val textColor: String?,
    private val localFontRegular: String,
    private val localFontBold: String
) : RecyclerView.Adapter<SwitchRowViewHolder>() {
    private var items: List<SwitchCategory> = emptyList()

    /**
     * Keeps the given list itself, so a caller that changes its list and hands it in again gets
     * every row redrawn.
     */
    fun setItems(items: MutableList<SwitchCategory>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SwitchRowViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.lr_privacy_manager_item_switch, parent, false)
        return SwitchRowViewHolder(view)
    }

    override fun onBindViewHolder(holder: SwitchRowViewHolder, position: Int) {
        val item = items[position]
        holder.name.text = item.title
        holder.name.applyTextColor(textColor)
        holder.name.applyFont(localFontRegular)
        holder.name.setCompoundDrawablesWithIntrinsicBounds(item.icon, 0, 0, 0)
        holder.name.setOnClickListener {
            listener?.onItemNameClicked(holder.bindingAdapterPosition, item.parentType, item.id)
        }

        holder.switch.visibility = if (item.turnable) View.VISIBLE else View.GONE
        holder.switch.isChecked = item.isTurned
        holder.switch.isEnabled = !item.forcedDisabled
        holder.switch.styleSwitch(holder.switch.context.isDarkTheme(), holder.switch.context)
        // A click, not a checked-change listener, so setting the state above reports nothing.
        holder.switch.setOnClickListener {
            listener?.onSwitchItemClicked(holder.bindingAdapterPosition, item.parentType, item.id)
        }
    }

    /**
     * Implemented by the screen showing the lists. The row position comes first and the
     * category id last.
     */
    interface Listener {
        fun onItemNameClicked(parentPosition: Int, parentType: Int, childPosition: Int)
        fun onSwitchItemClicked(parentPosition: Int, parentType: Int, childPosition: Int)
    }
}
