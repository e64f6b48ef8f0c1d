package com.selmemex.mobilesdk.ui.disclosure

import android.content.Context
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.selmemex.mobilesdk.R
import com.selmemex.mobilesdk.extensions.applyFont
import com.selmemex.mobilesdk.extensions.applyTextColor
import com.selmemex.mobilesdk.model.Category
import com.selmemex.mobilesdk.util.HtmlTextUtils

/**
 * One row per Category: the title with its icon, and, while the category is expanded, its
 * descriptions (HTML, each text followed by its tip) and its purposes through ConsentNoticeAdapter.
 * Tapping the title expands or collapses the category; a purpose tap reaches the listener.
 */
class PurposesAdapter(
    private val context: Context,
    private val categories: MutableList<Category>,
    private val titleColor: String?,
    private val textColor: String?,
    private val listener: PurposeAdapterListener,
    private val regularFontName: String,
    private val boldFontName: String
) : RecyclerView.Adapter<PurposesAdapter.CategoryViewHolder>() {
    /**
     * A purpose tapped: the notice's own position in its list, its list kind and its id.
     */
    private val noticeClickListener = object : ConsentNoticeAdapter.ItemClickListener {
        override fun onItemClicked(parentPosition: Int, type: Int, id: Int) {
            listener.onItemClicked(parentPosition, type, id)
        }
    }

    fun refresh() {
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return categories.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.lr_privacy_manager_item_category, parent, false)
        return CategoryViewHolder(view)
    }

    override fun onBindViewHolder(holder: CategoryViewHolder, position: Int) {
        val category = categories[position]
        holder.title.text = category.title
        holder.title.setCompoundDrawablesWithIntrinsicBounds(category.icon, 0, 0, 0)
        holder.title.applyTextColor(titleColor)
        holder.title.applyFont(boldFontName)
        holder.title.setOnClickListener {
            category.expanded = !category.expanded
            notifyItemChanged(holder.bindingAdapterPosition)
        }

        // Paragraphs are separated by the break-point string; blank texts and tips are left out.
        val paragraphs = category.descriptions
            .flatMap { listOf(it.text, it.tip) }
            .filter { !it.isNullOrBlank() }
            .joinToString(context.getString(R.string.html_break_point))
        holder.description.text = HtmlTextUtils.fromHtml(paragraphs)
        holder.description.movementMethod = LinkMovementMethod.getInstance()
        holder.description.applyTextColor(textColor)
        holder.description.applyFont(regularFontName)

        val noticeAdapter = ConsentNoticeAdapter(textColor, noticeClickListener, boldFontName)
        holder.purposes.adapter = noticeAdapter
        holder.purposes.isNestedScrollingEnabled = false
        noticeAdapter.setNotices(category.purposes)

        val visibility = if (category.expanded) View.VISIBLE else View.GONE
        holder.description.visibility =
            if (paragraphs.isEmpty()) View.GONE else visibility
        holder.purposes.visibility =
            if (category.purposes.isEmpty()) View.GONE else visibility
    }

    /**
     * Implemented by the screen showing the categories, to open the tapped purpose.
     */
    interface PurposeAdapterListener {
        fun onItemClicked(position: Int, listOf: Int, id: Int)
    }

    class CategoryViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val title: TextView = v.findViewById(R.id.tvCategoryTitle)
        val description: TextView = v.findViewById(R.id.tvCategoryDescription)
        val purposes: RecyclerView = v.findViewById(R.id.rvCategoryPurposes)
    }
}
