/*
 * Base for the consent screen fragments. onAttach takes the host activity as the
 * PurposeVendorCallback that subclasses call, and onCreateView inflates the layout each subclass
 * returns from getLayout.
 */
package com.selmemex.mobilesdk.ui.fragment

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.selmemex.mobilesdk.callback.ConsentCallback
import com.selmemex.mobilesdk.callback.PurposeVendorCallback
import com.selmemex.mobilesdk.util.inflate

internal abstract class BaseFragment : Fragment() {

    protected lateinit var purposeVendorCallback: PurposeVendorCallback

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host is checked for ConsentCallback, but it is not kept.
        if (context is ConsentCallback) {
            val consentCallback: ConsentCallback = context
        }
        if (context is PurposeVendorCallback) {
            // This is set only when the host implements PurposeVendorCallback; otherwise the field
            // stays uninitialized and reading it throws.
            purposeVendorCallback = context
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // With no container there is nothing to inflate into, so the fragment gets no view.
        return container?.inflate(getLayout())
            .also {
                // Returning true consumes every touch on the root view, so touches do not fall
                // through to views beneath it.
                it?.setOnTouchListener { _, _ ->
                    true
                }
            }
    }

    abstract fun getLayout(): Int


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
