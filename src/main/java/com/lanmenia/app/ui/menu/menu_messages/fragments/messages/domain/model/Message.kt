/*
 * Holds one chat message that Gson fills from JSON using the SerializedName keys, with Expose
 * marking each field for Gson. The same object can be passed through Android Parcels.
 * writeToParcel writes the fields in a fixed order, and CREATOR.createFromParcel reads them back
 * into a fresh Message in that same order. Read and delivered state arrive as strings and are
 * exposed as booleans. compareTo sorts messages by the created string in reverse.
 */
package com.lanmenia.app.ui.menu.menu_messages.fragments.messages.domain.model

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.lanmenia.app.ui.chat.model.Fields
import com.lanmenia.app.ui.chat.model.File

/**
 * The no-arg constructor lets the CREATOR build an empty instance and assign each field
 * afterwards. It also lets the defaults below apply whenever Gson gets JSON that omits a key.
 */
class Message() : Parcelable, Comparable<Message> {

    @Expose
    @SerializedName("id")
    var id: String = ""

    @Expose
    @SerializedName("medium")
    var medium: String = ""

    @Expose
    @SerializedName("mailbox")
    var mailbox: String = ""

    @Expose
    @SerializedName("company_id")
    var companyId: String = ""

    @Expose
    @SerializedName("sender_id")
    var senderId: String = ""

    @Expose
    @SerializedName("sender_name")
    var senderName: String = ""

    @Expose
    @SerializedName("receiver_id")
    var receiverId: String = ""

    /**
     * carId is the only nullable field, so its parcel cast is to String? while every other string
     * cast requires a non-null value.
     */
    @Expose
    @SerializedName("car_id")
    var carId: String? = null

    @Expose
    @SerializedName("message")
    var message: String = ""

    @Expose
    @SerializedName("created")
    var created: String = ""

    @Expose
    @SerializedName("modified")
    var modified: String = ""

    @Expose
    @SerializedName("read")
    var read: String = ""

    @Expose
    @SerializedName("delivered")
    var delivered: String = ""

    @Expose
    @SerializedName("fields")
    var fields: Fields = Fields()

    @Expose
    @SerializedName("files")
    var files: MutableList<File> = mutableListOf()

    companion object {

        @JvmField
        val CREATOR: Parcelable.Creator<Message> = object : Parcelable.Creator<Message> {
            override fun createFromParcel(parcel: Parcel): Message {
                return Message().apply {
                    // Each readValue must line up with the matching writeValue in writeToParcel.
                    // Reordering only one side would assign values to the wrong fields.
                    id = parcel.readValue(String::class.java.classLoader) as String
                    medium = parcel.readValue(String::class.java.classLoader) as String
                    mailbox = parcel.readValue(String::class.java.classLoader) as String
                    companyId = parcel.readValue(String::class.java.classLoader) as String
                    senderId = parcel.readValue(String::class.java.classLoader) as String
                    senderName = parcel.readValue(String::class.java.classLoader) as String
                    receiverId = parcel.readValue(String::class.java.classLoader) as String
                    carId = parcel.readValue(String::class.java.classLoader) as String?
                    message = parcel.readValue(String::class.java.classLoader) as String
                    created = parcel.readValue(String::class.java.classLoader) as String
                    modified = parcel.readValue(String::class.java.classLoader) as String
                    read = parcel.readValue(String::class.java.classLoader) as String
                    delivered = parcel.readValue(String::class.java.classLoader) as String
                    fields = parcel.readValue(Fields::class.java.classLoader) as Fields
                    // readList appends into the empty list created by Message(), so files ends up
                    // holding exactly the written elements.
                    parcel.readList(files, File::class.java.classLoader)
                }
            }

            override fun newArray(size: Int): Array<Message?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * Only the exact string "1" counts as delivered. Values such as "", "0" or "true" all give
     * false.
     */
    val isDelivered: Boolean
        get() = delivered == "1"

    val isRead: Boolean
        get() = read == "1"

    /**
     * Adding a field means writing it here and reading it in createFromParcel at the same
     * position.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeValue(id)
        dest.writeValue(medium)
        dest.writeValue(mailbox)
        dest.writeValue(companyId)
        dest.writeValue(senderId)
        dest.writeValue(senderName)
        dest.writeValue(receiverId)
        dest.writeValue(carId)
        dest.writeValue(message)
        dest.writeValue(created)
        dest.writeValue(modified)
        dest.writeValue(read)
        dest.writeValue(delivered)
        dest.writeValue(fields)
        dest.writeList(files)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The comparison runs from other to this, so later values sort first. For example, created
     * "0007" sorts before "0005". It is a plain string comparison, so it matches time order only
     * when every created string uses the same sortable format.
     */
    override fun compareTo(other: Message): Int {
        return other.created.compareTo(created)
    }
}
