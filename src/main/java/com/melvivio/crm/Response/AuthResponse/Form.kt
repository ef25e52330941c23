/*
 * Holds one form field's definition, answer and behaviour flags, and can be flattened into an
 * Android Parcel by hand-written code. writeToParcel and the Parcel constructor must handle the
 * same fields in the same order, since a Parcel stores no names. Field, params, checkBoxArray and
 * showLogics are never written, so a rebuilt Form keeps their initial values. The aliases such as
 * required and repeat read and write the is-prefixed properties, so both names always stay in
 * step.
 */
package com.melvivio.crm.Response.AuthResponse

import android.annotation.SuppressLint
import android.os.Parcel
import android.os.Parcelable
import com.melvivio.crm.Response.AuthResponse.Forms.Fields
import com.melvivio.crm.Response.AuthResponse.Forms.Params
import com.melvivio.crm.Response.AuthResponse.Forms.ShowLogics
import java.io.Serializable

/**
 * Silences the lint check about the Parcelable creator, which the companion named CREATOR below
 * supplies.
 */
@SuppressLint("ParcelCreator")
class Form() : Serializable, Parcelable {
    var id: String? = ""
    var key: String? = ""
    var name: String? = ""
    var type: String? = ""
    var field: Fields?=Fields()
    var inApp: Boolean? = true
    var answer: String? = ""
    var trigger: String? = ""
    var related: String? = ""
    var isRepeat: Boolean? = false
    var dateFormat: String? = ""
    var isRequired: Boolean? = false
    var commentRequired: Boolean? = false
    var package_id: String? = ""
    var package_name: String? = ""
    var isParameter: Boolean? = false
    var isDefaultValue: Boolean? = false
    var defaultValue: String? = ""
    var islead: String? = "0"
    var autocompleteType: String? = ""
    var params:ArrayList<Params>?= ArrayList()
    /**
     * Typed as a read-only Set, so through this property the set can only be replaced, not added
     * to.
     */
    var checkBoxArray: Set<String>? = mutableSetOf()
    var isRepeatId: String = ""
    var fieldfilter: Boolean? = false
    var metafield: Boolean? = false
    var showInForm: Boolean = true//for change visibility of field
    var showLogics: ArrayList<ShowLogics> = arrayListOf()//for shoew or hide based on value
    /**
     * Null by default, and writeValue keeps a null, so it reads back as null rather than 0.
     */
    var relatedPosition: Int? = null
    var totallyDisabled: Boolean = false
    var isAlreadyRepeated: Boolean = false
    var hideinEdit: Boolean = false

    // The flags above under the names most callers use (no backing fields of their own).
    var parameter: Boolean?
        get() = isParameter
        /**
         * The setter is renamed because isParameter already compiles to a JVM setter called
         * setParameter, and this one would duplicate it.
         */
        @JvmName("setParameterFlag") set(value) { isParameter = value }
    var required: Boolean?
        get() = isRequired
        /**
         * The same clash is avoided for required, repeat, repeatId and alreadyRepeated, whose
         * is-prefixed twins already own the set names.
         */
        @JvmName("setRequiredFlag") set(value) { isRequired = value }
    var repeat: Boolean?
        get() = isRepeat
        @JvmName("setRepeatFlag") set(value) { isRepeat = value }
    var repeatId: String
        get() = isRepeatId
        @JvmName("setRepeatIdValue") set(value) { isRepeatId = value }
    var alreadyRepeated: Boolean
        get() = isAlreadyRepeated
        @JvmName("setAlreadyRepeatedFlag") set(value) { isAlreadyRepeated = value }

    /**
     * Rebuilds a Form by reading values in exactly the order writeToParcel wrote them, because one
     * mismatch would shift every later read.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readString()
        key = parcel.readString()
        name = parcel.readString()
        type = parcel.readString()
        // readValue returns whatever was written, including null, and the safe cast yields null
        // instead of throwing.
        inApp = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        answer = parcel.readString()
        trigger = parcel.readString()
        related = parcel.readString()
        isRepeat = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        dateFormat = parcel.readString()
        isRequired = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        commentRequired = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        package_id = parcel.readString()
        package_name = parcel.readString()
        isParameter = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        // It is read here, between isParameter and isDefaultValue, to match where it is written
        // rather than where it is declared.
        relatedPosition = parcel.readValue(Int::class.java.classLoader) as? Int
        isDefaultValue = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        defaultValue = parcel.readString()
        islead = parcel.readString()
        autocompleteType = parcel.readString()
        // Non-null flags travel as one byte, 1 for true and 0 for false, and any nonzero byte
        // reads as true.
        totallyDisabled = parcel.readByte() != 0.toByte()
        // A null string falls back to an empty string because isRepeatId is non-null.
        isRepeatId = parcel.readString() ?: ""
        isAlreadyRepeated = parcel.readByte() != 0.toByte()
        fieldfilter = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        metafield = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        hideinEdit = parcel.readByte() != 0.toByte()
        showInForm = parcel.readByte() != 0.toByte()
    }

    override fun describeContents(): Int {
        TODO("not implemented")

    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(key)
        parcel.writeString(name)
        parcel.writeString(type)
        parcel.writeValue(inApp)
        parcel.writeString(answer)
        parcel.writeString(trigger)
        parcel.writeString(related)
        parcel.writeValue(isRepeat)
        parcel.writeString(dateFormat)
        parcel.writeValue(isRequired)
        parcel.writeValue(commentRequired)
        parcel.writeString(package_id)
        parcel.writeString(package_name)
        parcel.writeValue(isParameter)
        parcel.writeValue(relatedPosition)
        parcel.writeValue(isDefaultValue)
        parcel.writeString(defaultValue)
        parcel.writeString(islead)
        parcel.writeString(autocompleteType)
        parcel.writeByte(if (totallyDisabled) 1 else 0)
        parcel.writeString(isRepeatId)
        parcel.writeByte(if (isAlreadyRepeated) 1 else 0)
        parcel.writeValue(fieldfilter)
        parcel.writeValue(metafield)
        parcel.writeByte(if (hideinEdit) 1 else 0)
        parcel.writeByte(if (showInForm) 1 else 0)
    }

    /**
     * Named CREATOR so that the companion appears as the static CREATOR field Android looks up on
     * a Parcelable class.
     */
    companion object CREATOR : Parcelable.Creator<Form> {
        override fun createFromParcel(parcel: Parcel): Form {
            return Form(parcel)
        }

        override fun newArray(size: Int): Array<Form?> {
            return arrayOfNulls(size)
        }
    }

}
