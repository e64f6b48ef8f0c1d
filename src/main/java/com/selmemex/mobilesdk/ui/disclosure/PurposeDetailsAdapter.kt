/*
 * Every count, view type and bind reads shownRows, the rows of items that are not in hiddenRows,
 * kept in page order. toggleList adds or removes a list's rows in hiddenRows and rebuilds
 * shownRows, and submitItems replaces items and opens every list again. The two detail switches
 * take their state from isConsentSwitchChecked and isLegIntSwitchChecked, which only
 * setConsentState and setLegIntState change. A tap on one of them goes to its listener, and the
 * new state shows only if the caller passes it back and the row is bound again. onCreateViewHolder
 * picks a holder class from the row's listOf, and onBindViewHolder then dispatches on that holder
 * class.
 */
package com.selmemex.mobilesdk.ui.disclosure

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.selmemex.mobilesdk.R
import com.selmemex.mobilesdk.extensions.applyAccentColor
import com.selmemex.mobilesdk.extensions.applyFont
import com.selmemex.mobilesdk.extensions.applyTextColor
import com.selmemex.mobilesdk.extensions.isDarkTheme
import com.selmemex.mobilesdk.extensions.styleSwitch
import com.selmemex.mobilesdk.model.VendorAdapterItem
import com.selmemex.mobilesdk.model.configuration.LangLocalization
import com.selmemex.mobilesdk.model.configuration.UiConfig
import com.selmemex.mobilesdk.presentation.disclosure.listeners.ConsentSwitchListener
import com.selmemex.mobilesdk.presentation.disclosure.listeners.LegIntSwitchListener
import com.selmemex.mobilesdk.presentation.disclosure.listeners.ShowHideListener
import com.selmemex.mobilesdk.presentation.disclosure.listeners.VendorClickListener
import java.util.Collections
import java.util.IdentityHashMap

/**
 * The details page of one purpose or feature as a flat list. Rows by listOf: 1 header (the page
 * title, the item's name, the row's intro text and the item's descriptions), 2 the consent and
 * legitimate interest switches, 3 a show-hide title for list id 1 or 2, 4 the publisher, 5 and 8
 * a vendors title, 6 a vendor, 7 the IAB note. Publisher and vendor rows show their state in a
 * switch that only displays; hasBrandDisabled shows that switch.
 */
class PurposeDetailsAdapter(
    private val itemId: Int,
    private val type: Int,
    private val title: String,
    private val name: String,
    private val tvDesc: String,
    private val tvDescLegal: String,
    private val mContext: Context,
    private val localization: LangLocalization?,
    private val config: UiConfig?,
    data: MutableList<VendorAdapterItem>,
    private val listener: ShowHideListener,
    private val consentSwitchListener: ConsentSwitchListener,
    private val vendorListener: VendorClickListener,
    private val legIntSwitchListener: LegIntSwitchListener,
    private val regularCustomFont: String?,
    private val semiBoldCustomFont: String?,
    private val isConsentSwitchVisible: Boolean,
    private val isLegIntSwitchVisible: Boolean,
    private var isConsentSwitchChecked: Boolean,
    private var isLegIntSwitchChecked: Boolean,
    private val isPurposeLocked: Boolean,
    private val isLegIntLocked: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Every row in page order, hidden or not.
     */
    private var items: List<VendorAdapterItem> = data
    /**
     * Rows of collapsed lists, by identity: two rows may be equal in value (the same vendor in both
     * lists), and only the collapsed list's own rows are hidden.
     */
    private val hiddenRows: MutableSet<VendorAdapterItem> =
        Collections.newSetFromMap(IdentityHashMap())
    /**
     * A copy taken at construction. items keeps the caller's list itself, so changes to that list
     * reach the screen only when toggleList or submitItems rebuilds shownRows.
     */
    private var shownRows: List<VendorAdapterItem> = data.toList()

    /**
     * Clears hiddenRows, so lists collapsed on the old rows do not stay collapsed under the new
     * ones.
     */
    fun submitItems(items: MutableList<VendorAdapterItem>) {
        this.items = items
        hiddenRows.clear()
        shownRows = items.toList()
        notifyDataSetChanged()
    }

    /**
     * Hides (visible false) or shows again the rows of [list]. The rows are found by identity in
     * the page order, which never changes, so the other list being collapsed or not does not
     * matter, and [index] (the caller's count of rows before, or through, the list) is not needed
     * to place them.
     */
    fun toggleList(list: MutableList<VendorAdapterItem>, visible: Boolean, index: Int) {
        // One by one: removeAll on an identity set compares with the list's equals.
        if (visible) list.forEach { hiddenRows.remove(it) } else hiddenRows.addAll(list)
        // filter keeps page order. For example, with rows A, B, C, D where B and C belong to the
        // collapsed list, shownRows becomes A, D. Expanding that list again gives A, B, C, D.
        shownRows = items.filter { it !in hiddenRows }
        notifyDataSetChanged()
    }

    /**
     * Nothing is redrawn here. The value shows the next time the switches row is bound, and a
     * rebind before this call would put back the old state.
     */
    fun setConsentState(checked: Boolean) {
        isConsentSwitchChecked = checked
    }

    fun setLegIntState(checked: Boolean) {
        isLegIntSwitchChecked = checked
    }

    /**
     * Counts only visible rows, so positions exclude the rows of collapsed lists.
     */
    override fun getItemCount(): Int {
        return shownRows.size
    }

    /**
     * The row's listOf doubles as the view type. RecyclerView pools holders by this value, so a
     * holder is only rebound to rows of the same listOf.
     */
    override fun getItemViewType(position: Int): Int {
        return shownRows[position].listOf
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            // Type 1 gets the header, which is filled mostly from constructor arguments.
            1 -> HeaderViewHolder(
                inflater.inflate(R.layout.lr_privacy_manager_item_details_header, parent, false)
            )
            2 -> SwitchesViewHolder(
                inflater.inflate(R.layout.lr_privacy_manager_item_details_switches, parent, false)
            )
            // Publisher (4) and vendor (6) rows share the switch layout. Types 3, 5, 7, 8 and any
            // other value fall to the text row.
            4, 6 -> SwitchRowViewHolder(
                inflater.inflate(R.layout.lr_privacy_manager_item_switch, parent, false)
            )
            else -> TextRowViewHolder(
                inflater.inflate(R.layout.lr_privacy_manager_item_text, parent, false)
            )
        }
    }

    /**
     * Dispatches on holder class, and each class comes from the view types chosen in
     * onCreateViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = shownRows[position]
        when (holder) {
            is HeaderViewHolder -> bindHeader(holder, item)
            is SwitchesViewHolder -> bindSwitches(holder)
            is SwitchRowViewHolder -> bindState(holder, item)
            is TextRowViewHolder -> bindText(holder, item)
        }
    }

    /**
     * Of the row itself, only its title is used, as the intro text. The page title, the name and
     * both descriptions come from the constructor.
     */
    private fun bindHeader(holder: HeaderViewHolder, item: VendorAdapterItem) {
        holder.title.text = title
        holder.title.applyAccentColor(config?.accentFontColor)
        holder.title.applyFont(semiBoldCustomFont)
        // The page title leads back.
        holder.title.setOnClickListener { listener.onBackClick() }
        holder.name.text = name
        holder.name.applyFont(semiBoldCustomFont)
        holder.intro.text = item.title
        holder.description.text = tvDesc
        holder.descriptionLegal.text = tvDescLegal
        // A legal text of "" hides its view instead of leaving an empty gap.
        holder.descriptionLegal.visibility = if (tvDescLegal.isEmpty()) View.GONE else View.VISIBLE
        // The name takes the paragraph color but the semi-bold font. The title above takes the
        // accent color instead.
        listOf(holder.name, holder.intro, holder.description, holder.descriptionLegal).forEach {
            it.applyTextColor(config?.paragraphFontColor)
        }
        listOf(holder.intro, holder.description, holder.descriptionLegal).forEach {
            it.applyFont(regularCustomFont)
        }
    }

    private fun bindSwitches(holder: SwitchesViewHolder) {
        val isDarkTheme = mContext.isDarkTheme()
        // A missing localization leaves both labels empty rather than failing.
        holder.consentLabel.text = localization?.consent ?: ""
        holder.legIntLabel.text = localization?.legitimateInterest ?: ""
        listOf(holder.consentLabel, holder.legIntLabel).forEach {
            it.applyTextColor(config?.paragraphFontColor)
            it.applyFont(regularCustomFont)
        }
        // The label and its switch share one visibility, so a hidden switch also hides its label.
        val consentVisibility = if (isConsentSwitchVisible) View.VISIBLE else View.GONE
        holder.consentLabel.visibility = consentVisibility
        holder.consentSwitch.visibility = consentVisibility
        holder.consentSwitch.isChecked = isConsentSwitchChecked
        // A locked purpose still shows its switch and state but cannot be toggled.
        holder.consentSwitch.isEnabled = !isPurposeLocked
        holder.consentSwitch.styleSwitch(isDarkTheme, mContext)
        // Click listeners, so setting the states here reports nothing back.
        holder.consentSwitch.setOnClickListener {
            // By the time the click listener runs, the switch has already toggled itself, so
            // isChecked is the new state. The adapter's own field does not change until
            // setConsentState is called.
            consentSwitchListener.onConsentStateChanged(holder.consentSwitch.isChecked)
        }

        val legIntVisibility = if (isLegIntSwitchVisible) View.VISIBLE else View.GONE
        holder.legIntLabel.visibility = legIntVisibility
        holder.legIntSwitch.visibility = legIntVisibility
        holder.legIntSwitch.isChecked = isLegIntSwitchChecked
        holder.legIntSwitch.isEnabled = !isLegIntLocked
        holder.legIntSwitch.styleSwitch(isDarkTheme, mContext)
        holder.legIntSwitch.setOnClickListener {
            legIntSwitchListener.onLegIntStateChanged(holder.legIntSwitch.isChecked)
        }
    }

    private fun bindState(holder: SwitchRowViewHolder, item: VendorAdapterItem) {
        // Only vendor rows (6) that are not isICON get the asterisk string. Publisher rows (4)
        // always show the plain title.
        holder.name.text = if (item.listOf == 6 && !item.isICON) {
            mContext.getString(R.string.asterisk, item.title)
        } else {
            item.title
        }
        holder.name.applyTextColor(config?.paragraphFontColor)
        holder.name.applyFont(regularCustomFont)
        holder.name.setOnClickListener {
            // bindingAdapterPosition counts shown rows only. While a list above this row is
            // collapsed, it is therefore not an index into items.
            if (item.listOf == 4) {
                vendorListener.onPublisherClick(item.listOf, holder.bindingAdapterPosition)
            } else {
                // The vendor's id goes first, or -1 when the row has none. Publisher rows pass
                // their listOf (4) in that slot instead.
                vendorListener.onItemNameClicked(item.id ?: -1, holder.bindingAdapterPosition)
            }
        }
        // The switch only displays state, and it is shown only for rows with hasBrandDisabled.
        holder.switch.visibility = if (item.hasBrandDisabled) View.VISIBLE else View.GONE
        // A null isTurned shows as off.
        holder.switch.isChecked = item.isTurned == true
        // Not clickable, so a tap never changes what the switch shows. Only the row's isTurned
        // does.
        holder.switch.isClickable = false
        holder.switch.styleSwitch(mContext.isDarkTheme(), mContext)
    }

    private fun bindText(holder: TextRowViewHolder, item: VendorAdapterItem) {
        // Holders are shared by types 3, 5, 7 and 8. Clearing the listener first keeps a reused
        // show-hide row's tap from staying on a note or vendors title.
        holder.text.setOnClickListener(null)
        when (item.listOf) {
            3 -> {
                holder.text.text = item.title
                holder.text.applyAccentColor(config?.accentFontColor)
                holder.text.applyFont(semiBoldCustomFont)
                // The row's id names the list to show or hide, or -1 when the row has none.
                holder.text.setOnClickListener { listener.onShowHideList(item.id ?: -1) }
            }
            7 -> {
                // The note text comes from localization, not from the row.
                holder.text.text =
                    mContext.getString(R.string.star_at_start, localization?.iabExplanation ?: "")
                holder.text.applyTextColor(config?.paragraphFontColor)
                holder.text.applyFont(regularCustomFont)
            }
            else -> {
                // Covers 5, 8 and any other listOf that reached a text holder.
                holder.text.text = item.title
                holder.text.applyTextColor(config?.paragraphFontColor)
                holder.text.applyFont(semiBoldCustomFont)
            }
        }
    }

    class HeaderViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val title: TextView = v.findViewById(R.id.tvDetailsTitle)
        val name: TextView = v.findViewById(R.id.tvDetailsName)
        val intro: TextView = v.findViewById(R.id.tvDetailsIntro)
        val description: TextView = v.findViewById(R.id.tvDetailsDesc)
        val descriptionLegal: TextView = v.findViewById(R.id.tvDetailsDescLegal)
    }

    class SwitchesViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val consentLabel: TextView = v.findViewById(R.id.tvConsentLabel)
        val consentSwitch: SwitchCompat = v.findViewById(R.id.swConsent)
        val legIntLabel: TextView = v.findViewById(R.id.tvLegIntLabel)
        val legIntSwitch: SwitchCompat = v.findViewById(R.id.swLegInt)
    }
}
