/*
 * Binds storage disclosures into cards, each showing labelled lines for identifier, storage type,
 * maximum storage duration and domain, plus a collapsible nested list of the purposes the
 * disclosure names. setDisclosures replaces the list and rebinds all rows. On each bind, every
 * line is hidden when its value is missing and shown otherwise, because recycled holders keep the
 * previous row's visibility. Purpose ids are resolved against the vendor list in the global
 * configuration and fed to a fresh SwitchCategoryAdapter. ExpandToggleListener then flips the
 * nested list between shown and hidden when the title is tapped.
 */
package com.selmemex.mobilesdk.ui.disclosure

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Build
import android.text.SpannableString
import android.text.Spanned
import android.text.style.StyleSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.selmemex.mobilesdk.R
import com.selmemex.mobilesdk.AppState
import com.selmemex.mobilesdk.model.Disclosure
import com.selmemex.mobilesdk.model.SwitchCategory
import com.selmemex.mobilesdk.model.configuration.LangLocalization
import com.selmemex.mobilesdk.extensions.applyFont
import com.selmemex.mobilesdk.extensions.applyTextColor
import com.selmemex.mobilesdk.extensions.applyBackgroundColor
import com.selmemex.mobilesdk.util.DateUtil
import java.util.Locale

class DisclosureAdapter(
    private val paragraphFontColor: String?,
    private val boldFontName: String,
    private val regularFontName: String,
    private val secondaryBackgroundColor: String?,
    private val localization: LangLocalization?,
    private val language: String
) :
    RecyclerView.Adapter<DisclosureAdapter.DisclosureViewHolder>() {
    /**
     * Captured from the parent in onCreateViewHolder and later used to build each nested list's
     * LinearLayoutManager, so it is set before any bind runs.
     */
    private var context: Context? = null
    private var disclosures: List<Disclosure>? = emptyList()
    /**
     * Reassigned on every bind that has purposes, so it refers only to the adapter of the most
     * recently bound such row. Each nested RecyclerView keeps its own reference.
     */
    private var purposesAdapter: SwitchCategoryAdapter? = null

    fun setDisclosures(disclosures: List<Disclosure>) {
        this.disclosures = disclosures
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return disclosures?.size ?: 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DisclosureViewHolder {
        context = parent.context
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.lr_privacy_manager_item_disclosure, parent, false)
        return DisclosureViewHolder(view)
    }

    override fun onBindViewHolder(holder: DisclosureViewHolder, position: Int) {
        // When disclosure is null the apply block is skipped and no purposes are collected, so the
        // else branch below hides the purposes section.
        val disclosure = disclosures?.get(position)
        val purposeSwitchCategories = ArrayList<SwitchCategory>()
        disclosure?.apply {
            holder.identifierView.applyTextColor(paragraphFontColor)
            holder.storageTypeView.applyTextColor(paragraphFontColor)
            holder.maxStorageDurationView.applyTextColor(paragraphFontColor)
            holder.hostView.applyTextColor(paragraphFontColor)
            holder.expandableTitle.findViewById<TextView>(
                R.id.tvExpandTitle
            ).applyTextColor(
                paragraphFontColor
            )

            holder.identifierView.applyFont(boldFontName)
            holder.storageTypeView.applyFont(boldFontName)
            holder.maxStorageDurationView.applyFont(boldFontName)
            holder.hostView.applyFont(boldFontName)
            holder.expandableTitle.findViewById<TextView>(R.id.tvExpandTitle)
                .applyFont(boldFontName)

            (holder.layout.background?.current as? GradientDrawable)?.applyBackgroundColor(
                secondaryBackgroundColor
            )

            // Each when below hides its line when the value is missing, and otherwise sets the
            // text and shows the line again. Both paths set visibility because a recycled holder
            // keeps whatever the previous row left. The background recolor above applies only when
            // the drawable is a GradientDrawable.
            when {
                identifier.isNullOrEmpty() -> {
                    holder.identifierView.visibility = View.GONE
                }
                else -> {
                    holder.identifierView.text =
                        createLabelSpan(localization?.identifier ?: "", identifier ?: "")
                    holder.identifierView.visibility = View.VISIBLE
                }
            }
            when {
                type?.name.isNullOrEmpty() -> {
                    holder.storageTypeView.visibility = View.GONE
                }
                else -> {
                    // For example, a type name COOKIE becomes cookie and then Cookie. toLowerCase
                    // uses the default locale.
                    val storageType = type?.name?.toLowerCase()?.capitalize() ?: ""
                    holder.storageTypeView.text =
                        createLabelSpan(localization?.type ?: "", storageType)
                    holder.storageTypeView.visibility = View.VISIBLE
                }
            }
            when {
                // Zero and negative ages count as missing. The !! is reached only after the null
                // check on the left of the condition.
                maxAgeSeconds == null || maxAgeSeconds!! <= 0 -> {
                    holder.maxStorageDurationView.visibility = View.GONE
                }
                else -> {
                    // Locale.forLanguageTag needs API 21, so older devices always pass an English
                    // locale. On newer ones a language such as de passes a German locale to
                    // DateUtil.
                    val locale = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        Locale.forLanguageTag(
                            language
                        )
                    } else {
                        Locale.ENGLISH
                    }

                    // When DateUtil returns null, the period is empty and the line shows just the
                    // label and colon.
                    val readablePeriod = DateUtil(locale).toReadablePeriod(maxAgeSeconds!!) ?: ""
                    holder.maxStorageDurationView.text =
                        createLabelSpan(localization?.maxAgeSeconds ?: "", readablePeriod)
                    holder.maxStorageDurationView.visibility = View.VISIBLE
                }
            }

            when {
                domain.isNullOrEmpty() -> {
                    holder.hostView.visibility = View.GONE
                }
                else -> {
                    holder.hostView.text =
                        createLabelSpan(localization?.domain ?: "", domain ?: "")
                    holder.hostView.visibility = View.VISIBLE
                }
            }

            // Each purpose id is matched by id in the configured vendor list's purposesList and
            // translated into language. When the list is missing or no id matches, a
            // SwitchCategory with a null name is still added, so the nested list gets one entry
            // per id.
            purposes?.forEach {
                val purposeDetail =
                    AppState.sdkConfigProvider.vendorList()?.purposesList?.firstOrNull { purpose -> purpose.id == it }
                        ?.getTranslated(language)
                purposeSwitchCategories.add(
                    SwitchCategory(
                        1,
                        purposeDetail?.name,
                        0,
                        false,
                        false,
                        104
                    )
                )
            }
        }

        // The title and nested list are set up only when at least one purpose was collected.
        // Otherwise the title and the list are hidden, and the title no longer toggles the list.
        if (purposeSwitchCategories.isNotEmpty()) {
            holder.expandableTitle.findViewById<TextView>(R.id.tvExpandTitle).text =
                localization?.purposes ?: ""
            holder.expandableTitle.setOnClickListener(
                ExpandToggleListener(
                    holder
                )
            )
            purposesAdapter = SwitchCategoryAdapter(
                null,
                textColor = paragraphFontColor,
                localFontBold = boldFontName,
                localFontRegular = regularFontName
            )
            holder.purposesGroup.layoutManager = LinearLayoutManager(context)
            holder.purposesGroup.adapter = purposesAdapter
            // Every bind starts the nested list collapsed, so a recycled row never opens already
            // expanded. Only the title listener shows it.
            holder.purposesGroup.visibility = View.GONE
            holder.purposesGroup.setHasFixedSize(false)
            // Nested scrolling is off so the inner list does not scroll on its own inside the
            // outer list.
            holder.purposesGroup.isNestedScrollingEnabled = false
            purposesAdapter?.setItems(purposeSwitchCategories)
            holder.expandableTitle.findViewById<TextView>(R.id.tvExpandTitle).visibility =
                View.VISIBLE
        } else {
            holder.expandableTitle.findViewById<TextView>(R.id.tvExpandTitle).visibility =
                View.GONE
            holder.purposesGroup.visibility = View.GONE
            holder.expandableTitle.setOnClickListener(null)
        }
    }

    /**
     * Builds label: value text with only the label in bold. For label Type and value Cookie the
     * text is Type: Cookie, and the bold span covers indices 0 to 4, leaving the colon and value
     * regular. An empty label gives a zero-length span.
     */
    private fun createLabelSpan(label: String, value: String): SpannableString {
        val spannable = SpannableString("$label: $value")
        spannable.setSpan(
            StyleSpan(Typeface.BOLD),
            0,
            label.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        return spannable
    }

    /**
     * Looks up each child view once when the holder is created, so binds reuse these references.
     * The title text view inside expandableTitle is still looked up on each bind.
     */
    class DisclosureViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val layout: ConstraintLayout = v.findViewById(R.id.clDisclosureItem)
        val identifierView: TextView = v.findViewById(R.id.tvIdentifier)
        val storageTypeView: TextView = v.findViewById(R.id.tvStorageType)
        val maxStorageDurationView: TextView = v.findViewById(R.id.tvMaxStorageDuration)
        val hostView: TextView = v.findViewById(R.id.tvHost)
        val expandableTitle: View = v.findViewById(R.id.disclosureExpandableTitle)
        val purposesGroup: RecyclerView = v.findViewById(R.id.rvPurposesGroup)
    }
}
