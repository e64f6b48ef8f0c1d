package com.selmemex.mobilesdk.ui.fragment

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.selmemex.mobilesdk.AppState
import com.selmemex.mobilesdk.R
import com.selmemex.mobilesdk.model.Category
import com.selmemex.mobilesdk.model.Description
import com.selmemex.mobilesdk.extensions.*
import com.selmemex.mobilesdk.data.RemoteClient
import com.selmemex.mobilesdk.ui.disclosure.PurposesAdapter
import com.selmemex.mobilesdk.util.HtmlTextUtils
import com.selmemex.mobilesdk.util.IconResources

internal class PrivacyInformationScreen : BaseFragment(), PurposesAdapter.PurposeAdapterListener {

    // region Fields

    private var adapter: PurposesAdapter? = null

    // endregion

    // region Inherited methods

    override fun getLayout(): Int = R.layout.lr_privacy_manager_fragment_privacy_information

    /**
     * Both steps look views up with requireView(), so they can only run once the view exists;
     * styling is applied before the list is built.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        applyVariables()
        setupUi()
    }

    /**
     * The adapter reports (position, listOf, id) and the callback takes them in the reverse order,
     * id first.
     */
    override fun onItemClicked(position: Int, listOf: Int, id: Int) {
        purposeVendorCallback.onPurposeClicked(id, listOf, position)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // endregion

    // region Internal methods

    private fun applyVariables() {
        AppState.SdkConfigProvider.uiConfig()?.apply {
            requireView().findViewById<ConstraintLayout>(R.id.pmPInfoParentLayout)?.let {
                it.applyBackgroundColor(backgroundColor)
            }
            requireView().findViewById<TextView>(R.id.pmTitleTv)?.let {
                it.applyTextColor(tabTitleFontColor)
            }
            requireView().findViewById<TextView>(R.id.pmTitleDescTv)?.let {
                it.applyTextColor(
                    paragraphFontColor
                )
            }
        }
        // The description is parsed as HTML, and LinkMovementMethod makes any links in it
        // clickable.
        AppState.SdkConfigProvider.localization()?.apply {
            requireView().findViewById<TextView>(R.id.pmTitleTv)?.text = privacyInformationSubtitle

            requireView().findViewById<TextView>(R.id.pmTitleDescTv)?.text = HtmlTextUtils
                .fromHtml(privacyInformationDescription)

            requireView().findViewById<TextView>(R.id.pmTitleDescTv)?.movementMethod =
                LinkMovementMethod.getInstance()
        }
        AppState.SdkConfigProvider.configuration()?.uiConfig?.globalUiConfig?.let { config ->
            requireView().findViewById<TextView>(R.id.pmTitleTv)?.let {
                // An empty font name is passed when no custom Android font is configured.
                it.applyFont(config.androidCustomFont?.androidBoldFontName ?: "")
            }
            requireView().findViewById<TextView>(R.id.pmTitleDescTv)?.let {
                it.applyFont(config.androidCustomFont?.androidRegularFontName ?: "")
            }
        }

        AppState.SdkConfigProvider.configuration()?.defaultLocale
    }

    private fun setupUi() {
        // Topics are added in the order buildTopics returns them, and the audit id entry goes
        // last. If buildTopics returns null or there is no context, no adapter is created.
        val list = mutableListOf<Category>()
        // LANG TOPICS
        RemoteClient.TopicsHelper.buildTopics(
            AppState.SdkConfigProvider.topicList(), AppState.SdkConfigProvider.configuration()
        )?.let { topics ->
            context?.let { context ->
                topics.forEach { topic ->
                    list.add(
                        Category(
                            topic.title ?: "",
                            IconResources.instance.drawableIds()[topic.icon] ?: R.drawable.ic_11,
                            arrayListOf(
                                Description(
                                    topic.text, topic.tip
                                )
                            ),
                            if (topic.displayPurposes == true) {
                                // Purposes are attached only when displayPurposes is exactly true;
                                // null counts as false.
                                AppState.SdkConfigProvider.purposes()
                            } else {
                                arrayListOf()
                            },
                            false,
                            topic.expanded == true
                        )
                    )
                }
                // The audit id entry has a single description: the explanation with an empty tip.
                val auditIdDescriptions = mutableListOf(
                    Description(
                        AppState.SdkConfigProvider.localization()?.auditIdExplanation, ""
                    )
                )
                // The audit id entry is only shown when a title is configured
                AppState.SdkConfigProvider.localization()?.auditIdTitle?.let { auditIdTitle ->
                    list.add(
                        Category(
                            auditIdTitle,
                            R.drawable.lr_privacy_manager_ic_privacy_policy,
                            auditIdDescriptions,
                            isAuditId = true
                        )
                    )
                }

                // The same paragraph colour is passed for both colour arguments.
                adapter = PurposesAdapter(
                    context,
                    list,
                    AppState.SdkConfigProvider.uiConfig()?.paragraphFontColor,
                    AppState.SdkConfigProvider.uiConfig()?.paragraphFontColor,
                    this,
                    AppState.SdkConfigProvider.configuration()?.uiConfig?.globalUiConfig?.androidCustomFont?.androidRegularFontName
                        ?: "",
                    AppState.SdkConfigProvider.configuration()?.uiConfig?.globalUiConfig?.androidCustomFont?.androidBoldFontName
                        ?: ""
                ).apply {
                    // The adapter is attached to the list before refresh() is called.
                    requireView().findViewById<RecyclerView>(R.id.rvManagePrivacy)?.adapter =
                        this@apply
                    refresh()
                }
            }
        }
    }

    // endregion
}
