/*
 * Rows come from items, and each row's listOf is its view type: 2 and 3 use the switch row, 4 the
 * consent-to-all row, and any other value a text row. The consent-to-all row reads
 * AppState.sdkConfigProvider both when bound and when tapped, while the other rows read only the
 * item and uiConfig. updateList swaps the list without notifying, so the screen must notify after
 * changing it.
 */
package com.selmemex.mobilesdk.ui.disclosure

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selmemex.mobilesdk.AppState
import com.selmemex.mobilesdk.R
import com.selmemex.mobilesdk.extensions.applyAccentColor
import com.selmemex.mobilesdk.extensions.applyFont
import com.selmemex.mobilesdk.extensions.applyTextColor
import com.selmemex.mobilesdk.extensions.isDarkTheme
import com.selmemex.mobilesdk.extensions.styleSwitch
import com.selmemex.mobilesdk.model.VendorAdapterItem
import com.selmemex.mobilesdk.model.configuration.UiConfig
import com.selmemex.mobilesdk.views.disclosure.listeners.VendorActionListener
import com.selmemex.mobilesdk.views.disclosure.listeners.VendorSwitchListener

/**
 * The vendors tab. Rows by listOf: 1 the description, 2 the publisher (shown when isICON is
 * true), 3 a vendor (isICON marks a custom vendor, shown without the asterisk), 4 the
 * consent-to-all control. Switches and names only report to the listeners; the screen changes the
 * rows and notifies.
 */
class VendorListAdapter(
    private val context: Context,
    private var items: MutableList<VendorAdapterItem>,
    private val actionListener: VendorActionListener,
    private val switchListener: VendorSwitchListener,
    private val regularFontName: String,
    private val uiConfig: UiConfig
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Until the caller notifies, getItemCount and the positions already refer to the new list
     * while the rows on screen still show the old one.
     */
    fun updateList(items: MutableList<VendorAdapterItem>) {
        this.items = items
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Holders are pooled per listOf. A publisher holder collapsed to zero height is therefore
     * never reused for a vendor row, which does not reset height or visibility.
     */
    override fun getItemViewType(position: Int): Int {
        return items[position].listOf
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            2, 3 -> SwitchRowViewHolder(
                inflater.inflate(R.layout.lr_privacy_manager_item_switch, parent, false)
            )
            4 -> ConsentAllViewHolder(
                inflater.inflate(R.layout.lr_privacy_manager_item_consent_all, parent, false)
            )
            else -> TextRowViewHolder(
                inflater.inflate(R.layout.lr_privacy_manager_item_text, parent, false)
            )
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        when (holder) {
            is TextRowViewHolder -> {
                holder.text.text = item.title
                holder.text.applyTextColor(uiConfig.paragraphFontColor)
                holder.text.applyFont(regularFontName)
            }
            is SwitchRowViewHolder -> bindSwitchRow(holder, item)
            is ConsentAllViewHolder -> {
                // The label offers the opposite of the current state, and a tap asks for it.
                val allGiven = AppState.sdkConfigProvider.isAllConsentGiven()
                // For example, when all consent is given the row shows revokeConsentToAll, and a
                // tap asks for false. Otherwise it shows giveConsentToAll and a tap asks for true.
                holder.consentAll.text = if (allGiven) {
                    AppState.sdkConfigProvider.localization()?.revokeConsentToAll ?: ""
                } else {
                    AppState.sdkConfigProvider.localization()?.giveConsentToAll ?: ""
                }
                holder.consentAll.applyAccentColor(uiConfig.accentFontColor)
                holder.consentAll.applyFont(regularFontName)
                holder.consentAll.setOnClickListener {
                    // The state is read again at tap time, so the request follows the current
                    // state even if the label was bound earlier.
                    switchListener.onConsentClick(!AppState.sdkConfigProvider.isAllConsentGiven())
                }
            }
        }
    }

    private fun bindSwitchRow(holder: SwitchRowViewHolder, item: VendorAdapterItem) {
        holder.name.applyTextColor(uiConfig.paragraphFontColor)
        holder.name.applyFont(regularFontName)
        // A null isTurned shows as off.
        holder.switch.isChecked = item.isTurned == true
        holder.switch.styleSwitch(context.isDarkTheme(), context)
        if (item.listOf == 2) {
            // When isICON is false, the publisher row is hidden and also set to zero height, so it
            // takes no space in the list.
            holder.itemView.visibility = if (item.isICON) View.VISIBLE else View.GONE
            holder.itemView.layoutParams.height =
                if (item.isICON) ViewGroup.LayoutParams.WRAP_CONTENT else 0
            // The name comes from the configured publisher, not from item.title, and is empty when
            // the configuration has none.
            holder.name.text =
                AppState.sdkConfigProvider.configuration()?.consentDataConfig?.publisher?.name ?: ""
            holder.name.setOnClickListener {
                actionListener.onPublisherClick(holder.bindingAdapterPosition)
            }
            holder.switch.setOnClickListener {
                switchListener.onPublisherSwitchClick()
            }
        } else {
            holder.name.text =
                if (item.isICON) item.title else context.getString(R.string.asterisk, item.title)
            holder.name.setOnClickListener {
                // A row without an id reports 9999.
                actionListener.onItemNameClicked(item.id ?: 9999, holder.bindingAdapterPosition)
            }
            // A click, not a checked-change listener, so setting the state above reports nothing.
            holder.switch.setOnClickListener {
                // Only the position is passed, so the screen looks the row up in its own list.
                switchListener.onSwitchClicked(holder.bindingAdapterPosition)
            }
        }
    }

    class ConsentAllViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val consentAll: TextView = v.findViewById(R.id.pmVlConsentAllTv)
    }
}
