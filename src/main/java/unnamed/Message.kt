/*
 * String-resource messages; Other defaults to errorUnknown and may carry text.
 */
package unnamed

sealed class Message(open val messageResId: Int) {
    data class Other(override var messageResId: Int = R.string.errorUnknown, val message: String? = null) : Message(messageResId)

    companion object
}
