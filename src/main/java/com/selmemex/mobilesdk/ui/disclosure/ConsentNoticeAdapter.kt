package com.selmemex.mobilesdk.ui.disclosure

import android.graphics.Color
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.RecyclerView
import com.selmemex.mobilesdk.R
import com.selmemex.mobilesdk.core.SdkConfigProvider
import com.selmemex.mobilesdk.model.ConsentNotice
import com.selmemex.mobilesdk.extensions.applyFont
import com.selmemex.mobilesdk.extensions.applyTextColor
import com.selmemex.mobilesdk.extensions.addStartDrawable

/**
 * Shows each ConsentNotice as a tappable title with a start icon and an end drawable. Taps are
 * forwarded to the listener.
 */
class ConsentNoticeAdapter(
    private val paragraphFontColor: String?,
    private val listener: ItemClickListener,
    private val boldFontName: String
) :
    RecyclerView.Adapter<ConsentNoticeAdapter.ChildViewHolder>() {
    private var notices: List<ConsentNotice>? = ArrayList()

    override fun getItemCount(): Int {
        return notices?.size ?: 0
    }

    fun setNotices(notices: List<ConsentNotice>) {
        this.notices = notices
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ChildViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view: View = inflater
            .inflate(R.layout.lr_privacy_manager_item_group_child_topics, parent, false)
        return ChildViewHolder(view)
    }

    override fun onBindViewHolder(holder: ChildViewHolder, position: Int) {
        val notice = notices?.get(position)
        // Lets clickable spans inside the title react to touches.
        holder.groupName.movementMethod = LinkMovementMethod.getInstance()
        holder.groupName.applyTextColor(paragraphFontColor)
        holder.groupName.text = notice?.title
        holder.groupName.applyFont(boldFontName)
        notice?.apply {
            holder.groupName.addStartDrawable(
                iconResource,
                R.drawable.lr_privacy_manager_ic_arrow_right
            )
        }
        // TextView.getCompoundDrawables always returns four slots (left, top, right, bottom), so
        // this check always passes. Only slots 0 and 2 are tinted, and empty slots are skipped by
        // ?.let.
        if (holder.groupName.compoundDrawables.isNotEmpty()) {
            holder.groupName.compoundDrawables[0]?.let {
                // The colour is read from the SDK UI config, not from the constructor's
                // paragraphFontColor. Color.parseColor throws IllegalArgumentException for text it
                // cannot parse, so only non-blank values reach it.
                if (!SdkConfigProvider.getUiConfig()?.paragraphFontColor.isNullOrBlank()) {
                    val drawable = DrawableCompat.wrap(it)
                    DrawableCompat.setTint(
                        drawable, Color.parseColor(
                            SdkConfigProvider.getUiConfig()?.paragraphFontColor
                        )
                    )
                }
            }
            holder.groupName.compoundDrawables[2]?.let {
                if (!SdkConfigProvider.getUiConfig()?.paragraphFontColor.isNullOrBlank()) {
                    val drawable = DrawableCompat.wrap(it)
                    DrawableCompat.setTint(
                        drawable, Color.parseColor(
                            SdkConfigProvider.getUiConfig()?.paragraphFontColor
                        )
                    )
                }
            }
        }

        // Reports the notice's own position, listOf and id, not the adapter position. A tap does
        // nothing when the notice is null.
        holder.groupName.setOnClickListener {
            notice?.apply {
                listener.onItemClicked(this.position, listOf, id)
            }
        }
    }

    /**
     * Implemented by the screen hosting this list to open the tapped notice.
     */
    interface ItemClickListener {
        fun onItemClicked(parentPosition: Int, type: Int, id: Int)
    }

    class ChildViewHolder(v: View) :
        RecyclerView.ViewHolder(v) {
        val groupName: TextView = v
            .findViewById(R.id.tvGroupName)
    }
}
