package com.selmemex.mobilesdk.core

import com.selmemex.mobilesdk.SdkCore
import com.selmemex.mobilesdk.model.ConsentNotice
import com.selmemex.mobilesdk.model.CoreTCStringData
import com.selmemex.mobilesdk.model.Purpose
import com.selmemex.mobilesdk.model.Vendor
import com.selmemex.mobilesdk.model.VendorList
import com.selmemex.mobilesdk.model.configuration.Configuration
import com.selmemex.mobilesdk.model.configuration.LangLocalization
import com.selmemex.mobilesdk.model.configuration.PublisherConfig
import com.selmemex.mobilesdk.model.configuration.Topics
import com.selmemex.mobilesdk.model.configuration.UiConfig
import java.util.Locale

/**
 * The loaded configuration and vendor list, and the consent choices being made: the five id sets
 * saved into the TC string and the publisher's consent and legitimate interest.
 */
object SdkConfigProvider {
    private var configuration: Configuration? = null
    private var vendorList: VendorList? = null

    private val vendorConsents = mutableSetOf<Int>()
    private val vendorLegIntConsents = mutableSetOf<Int>()
    private val purposeConsents = mutableSetOf<Int>()
    private val purposeLegIntConsents = mutableSetOf<Int>()
    private val specialFeatureConsents = mutableSetOf<Int>()
    private var publisherConsent = false
    private var publisherLegInt = false

    fun configuration(): Configuration? = configuration

    fun uiConfig(): UiConfig? = configuration?.uiConfig

    fun vendorList(): VendorList? = vendorList

    /** The device's language when the configuration has texts for it, else the default locale. */
    fun language(): String {
        val device = Locale.getDefault().language
        return if (configuration?.localization?.containsKey(device) == true) device
        else configuration?.defaultLocale ?: device
    }

    fun localization(): LangLocalization? = configuration?.localization?.get(language())

    fun topicList(): Topics? = configuration?.topics

    /** The vendor list's purposes in the language, as the privacy information topics list them. */
    fun purposes(): ArrayList<ConsentNotice> = ArrayList(
        vendorList?.purposesList.orEmpty().mapIndexed { position, purpose ->
            ConsentNotice(
                purpose.id,
                purpose.getTranslated(language()).name,
                Purpose.Icons.getIconById(purpose.id),
                96,
                position
            )
        }
    )

    fun publisherConfiguration(): PublisherConfig? = configuration?.consentDataConfig?.publisher

    fun vendorConsents(): MutableSet<Int> = vendorConsents

    fun vendorLegIntConsents(): MutableSet<Int> = vendorLegIntConsents

    fun purposeConsents(): MutableSet<Int> = purposeConsents

    fun purposeLegIntConsents(): MutableSet<Int> = purposeLegIntConsents

    fun specialFeatureConsents(): MutableSet<Int> = specialFeatureConsents

    fun publisherConsentEnabled(): Boolean = publisherConsent

    fun publisherLegIntEnabled(): Boolean = publisherLegInt

    fun setPublisherConsent(value: Boolean) {
        publisherConsent = value
    }

    fun setPublisherLegInt(value: Boolean) {
        publisherLegInt = value
    }

    /** The publisher's consent switch shows when it is enabled and claims purposes by consent. */
    fun publisherConsentVisible(): Boolean =
        publisherConfiguration()?.enabled == true && !publisherConfiguration()?.purposes.isNullOrEmpty()

    fun publisherLegIntVisible(): Boolean =
        publisherConfiguration()?.enabled == true && !publisherConfiguration()?.legIntPurposes.isNullOrEmpty()

    /** A vendor's consent switch shows when it asks consent for a purpose or a special feature. */
    fun vendorConsentVisible(vendor: Vendor): Boolean =
        !vendor.purposes.isNullOrEmpty() || !vendor.specialFeatures.isNullOrEmpty()

    fun vendorLegIntVisible(vendor: Vendor): Boolean = !vendor.legIntPurposes.isNullOrEmpty()

    fun isVendorLegIntAccepted(vendor: Vendor): Boolean = vendorLegIntConsents.contains(vendor.id)

    /** The consent state of the publisher, listed among the vendors with id -5. */
    fun vendorConsentState(): Boolean = publisherConsent

    /** Whether every vendor of the list, and the publisher when enabled, has consent. */
    fun isAllConsentGiven(): Boolean =
        vendorList?.vendorsList?.all { vendorConsents.contains(it.id) } == true &&
                (publisherConfiguration()?.enabled != true || publisherConsent)

    fun isPublisherPurpose(purposeId: Int?): Boolean =
        publisherConfiguration()?.purposes?.contains(purposeId) == true

    fun isPublisherLegIntPurpose(purposeId: Int?): Boolean =
        publisherConfiguration()?.legIntPurposes?.contains(purposeId) == true

    /** The stored consent, read back from the TC string; null when none (or none readable) is stored. */
    fun consentData(): CoreTCStringData? = SdkCore.storedTcString()?.let { SdkCore.decode(it) }

    internal fun setLoaded(configuration: Configuration?, vendorList: VendorList?) {
        this.configuration = configuration
        this.vendorList = vendorList
    }

    /** Replaces the choices: all five sets and the publisher's two flags. */
    internal fun setChoices(
        purposes: Set<Int>,
        purposesLegInt: Set<Int>,
        specialFeatures: Set<Int>,
        vendors: Set<Int>,
        vendorsLegInt: Set<Int>,
        publisher: Boolean,
        publisherLegInt: Boolean
    ) {
        purposeConsents.apply { clear(); addAll(purposes) }
        purposeLegIntConsents.apply { clear(); addAll(purposesLegInt) }
        specialFeatureConsents.apply { clear(); addAll(specialFeatures) }
        vendorConsents.apply { clear(); addAll(vendors) }
        vendorLegIntConsents.apply { clear(); addAll(vendorsLegInt) }
        publisherConsent = publisher
        this.publisherLegInt = publisherLegInt
    }
}
