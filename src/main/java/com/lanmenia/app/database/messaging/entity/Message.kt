/*
 * Holds one chat message and builds it from a server MessagesItem through fromMessagesItem. That
 * method turns the status string into Status via parseStatus and the deleted flag into State, and
 * copies the nested sender, GPS points and files into Sender, Coordinates and Attachment values.
 * equals and hashCode both cover all eleven constructor properties, so reassigning the var text or
 * coordinates changes the hash. validateText checks outgoing text against a length cap and the
 * attachment count.
 */
package com.lanmenia.app.database.messaging.entity

import com.lanmenia.app.socket.api.messaging.messages.struct.MessagesItem
import com.lanmenia.app.utils.DateUtil

class Message(
    val messageId: Int,
    val conversationId: Int,
    val status: Status,
    val state: State,
    val sender: Sender,
    val senderCarDriver: String?,
    val senderDriverCar: String?,
    val createdAt: Long,
    var text: String,
    var coordinates: List<Coordinates>?,
    val attachments: List<Attachment>?
) {

    /**
     * Server strings map here through parseStatus, and a missing or unknown string becomes SENT.
     */
    enum class Status {
        SENT,
        DELIVERED,
        READ,
        UNREAD
    }

    /**
     * fromMessagesItem only ever yields NORMAL or DELETED, taken from the item's deleted flag.
     */
    enum class State {
        NORMAL,
        DELETED,
        OUTGOING,
        FAILED
    }

    enum class ValidationResult {
        VALID,
        ERROR_EMPTY,
        ERROR_MAX_LENGTH
    }

    override fun toString(): String {
        return "Message(id=$messageId, conversationId=$conversationId, status=$status" +
            ", state=$state, sender=$sender, senderCarDriver=$senderCarDriver" +
            ", senderDriverCar=$senderDriverCar, createdAt=$createdAt, text=$text" +
            ", coordinates=$coordinates, attachments=$attachments)"
    }

    /**
     * Compares every property, not just messageId, so two copies of the same message are unequal
     * once their text or status differs; keep this field set in step with hashCode.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Message) return false
        return this.messageId == other.messageId &&
            this.conversationId == other.conversationId &&
            this.status == other.status &&
            this.state == other.state &&
            this.sender == other.sender &&
            this.senderCarDriver == other.senderCarDriver &&
            this.senderDriverCar == other.senderDriverCar &&
            this.createdAt == other.createdAt &&
            this.text == other.text &&
            this.coordinates == other.coordinates &&
            this.attachments == other.attachments
    }

    /**
     * Uses the usual 31-multiplier fold over the same fields as equals; nullable properties go
     * through Kotlin's Any?.hashCode, which gives 0 for null, so a null senderCarDriver does not
     * throw.
     */
    override fun hashCode(): Int {
        var result = messageId
        result = 31 * result + conversationId
        result = 31 * result + status.hashCode()
        result = 31 * result + state.hashCode()
        result = 31 * result + sender.hashCode()
        result = 31 * result + senderCarDriver.hashCode()
        result = 31 * result + senderDriverCar.hashCode()
        result = 31 * result + createdAt.hashCode()
        result = 31 * result + text.hashCode()
        result = 31 * result + coordinates.hashCode()
        result = 31 * result + attachments.hashCode()
        return result
    }

    companion object {

        /**
         * Copies the server item field by field, with conversationId taken from the caller; the
         * car/driver references keep only their name, or null when absent.
         */
        fun fromMessagesItem(conversationId: Int, messagesItem: MessagesItem): Message {
            // A createdAt that DateUtil.parseServerDate cannot read becomes 0L, and a missing file
            // duration or width becomes 0, while height passes through unchanged; null gps or
            // files lists stay null rather than empty.
            return Message(
                messageId = messagesItem.id,
                conversationId = conversationId,
                status = parseStatus(messagesItem.status),
                state = if (messagesItem.deleted) State.DELETED else State.NORMAL,
                sender = messagesItem.sender.let { sender ->
                    Sender(
                        id = sender.id,
                        name = sender.name,
                        surname = sender.surname,
                        common = sender.common,
                        displayType = sender.displayType,
                        type = sender.type,
                        lang = sender.lang,
                        deleted = sender.deleted,
                        maintenance = sender.maintenance,
                        hidden = sender.hidden
                    )
                },
                senderCarDriver = messagesItem.senderCarDriver?.name,
                senderDriverCar = messagesItem.senderDriverCar?.name,
                createdAt = DateUtil.parseServerDate(messagesItem.createdAt) ?: 0L,
                text = messagesItem.text,
                coordinates = messagesItem.gps?.map {
                    Coordinates(
                        createdAt = it.createdAt,
                        lat = it.position.lat,
                        lng = it.position.lng
                    )
                },
                attachments = messagesItem.files?.map { file ->
                    Attachment(
                        attachmentId = file.id,
                        extension = file.extension,
                        url = file.url,
                        mime = file.mime,
                        deleted = file.deleted,
                        uploaded = file.uploaded,
                        size = file.size,
                        duration = file.duration ?: 0,
                        width = file.width ?: 0,
                        height = file.height
                    )
                }
            )
        }

        /**
         * Matching is exact and case-sensitive: "read" gives READ, but "READ", null or any other
         * string falls to SENT.
         */
        fun parseStatus(status: String?): Status =
            when (status) {
                "sent" -> Status.SENT
                "delivered" -> Status.DELIVERED
                "unread" -> Status.UNREAD
                "read" -> Status.READ
                else -> Status.SENT
            }

        /**
         * Length is checked before emptiness, so a 5000-character text is ERROR_MAX_LENGTH even
         * with attachments; an empty text is VALID when attachCount is 1 or more and ERROR_EMPTY
         * at 0 or below.
         */
        fun validateText(text: String?, attachCount: Int): ValidationResult {
            return when {
                // The !! makes a null text throw NullPointerException here instead of returning a
                // result; 4092 characters passes and 4093 fails.
                text!!.length > 4092 -> ValidationResult.ERROR_MAX_LENGTH
                text.isEmpty() && attachCount <= 0 -> ValidationResult.ERROR_EMPTY
                else -> ValidationResult.VALID
            }
        }
    }
}
