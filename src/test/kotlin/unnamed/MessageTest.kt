package unnamed

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MessageTest {

    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun otherMessageDefaultsToTheUnknownErrorText() {
        val message = Message.Other()
        assertEquals("An unknown error occurred", context.getString(message.messageResId))
        assertNull(message.message)
    }
}
