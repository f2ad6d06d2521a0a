/*
 * Checks that Message.Other, built with no arguments, points at the unknown-error string resource
 * and has a null message.
 */
package unnamed

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MessageTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun otherMessageDefaultsToTheUnknownErrorText() {
        val message = Message.Other()
        assertEquals("An unknown error occurred", context.getString(message.messageResId))
        assertNull(message.message)
    }
}
