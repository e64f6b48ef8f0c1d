/*
 * Holds optional lists of LangTopic, one property per two-letter key, as a configuration model
 * that kotlinx.serialization can decode and that can be passed between Android components as a
 * Parcelable. Every property defaults to null, so the parcel constructor's call to this() yields
 * an instance with no lists set. The companion CREATOR rebuilds instances through that parcel
 * constructor.
 */
package com.selmemex.mobilesdk.model.configuration

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable

/**
 * Because every property has a default, a JSON object that lacks a key decodes with null for that
 * property instead of failing.
 */
@Serializable
data class Topics(
    val en: List<LangTopic>? = null,
    val at: List<LangTopic>? = null,
    val be: List<LangTopic>? = null,
    val bg: List<LangTopic>? = null,
    val ca: List<LangTopic>? = null,
    val hr: List<LangTopic>? = null,
    val cy: List<LangTopic>? = null,
    val cs: List<LangTopic>? = null,
    val da: List<LangTopic>? = null,
    val de: List<LangTopic>? = null,
    val sv: List<LangTopic>? = null,
    val fi: List<LangTopic>? = null,
    val fr: List<LangTopic>? = null,
    val el: List<LangTopic>? = null,
    val et: List<LangTopic>? = null,
    val hu: List<LangTopic>? = null,
    val ie: List<LangTopic>? = null,
    val it: List<LangTopic>? = null,
    val lv: List<LangTopic>? = null,
    val lt: List<LangTopic>? = null,
    val ja: List<LangTopic>? = null,
    val mt: List<LangTopic>? = null,
    val nl: List<LangTopic>? = null,
    val no: List<LangTopic>? = null,
    val pl: List<LangTopic>? = null,
    val pt: List<LangTopic>? = null,
    val ro: List<LangTopic>? = null,
    val ru: List<LangTopic>? = null,
    val sk: List<LangTopic>? = null,
    val sl: List<LangTopic>? = null,
    val si: List<LangTopic>? = null,
    val es: List<LangTopic>? = null,
    val se: List<LangTopic>? = null,
    val tr: List<LangTopic>? = null,
    val zh: List<LangTopic>? = null
) : Parcelable {
    // Nothing is read from the parcel; an instance with all lists null is created.
    constructor(parcel: Parcel) : this() {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
    }

    /**
     * Returning 0 means no CONTENTS_FILE_DESCRIPTOR flag is reported for this object.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * The companion is named CREATOR so that it compiles to the static CREATOR field Android looks
     * up when unparcelling Topics.
     */
    companion object CREATOR : Parcelable.Creator<Topics> {
        override fun createFromParcel(parcel: Parcel): Topics {
            return Topics(parcel)
        }

        /**
         * Returns size slots, all null, which the caller fills.
         */
        override fun newArray(size: Int): Array<Topics?> {
            return arrayOfNulls(size)
        }
    }
}
