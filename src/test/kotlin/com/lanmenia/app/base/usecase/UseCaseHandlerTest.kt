/*
 * Checks UseCaseHandler's thread hand-off with a use case that greets a name. The answer must
 * arrive intact, on the main looper's thread, and on a different thread from the one that ran the
 * use case.
 */
package com.lanmenia.app.base.usecase

import android.os.Looper
import com.lanmenia.app.waitOnMainLooper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class UseCaseHandlerTest {

    class Name(val name: String) : UseCase.RequestValues

    @Test
    fun `runs the use case off the main thread and answers on the main thread`() {
        var ranOn: Thread? = null
        val greet = object : UseCase<Name, String>() {
            override fun executeUseCase(requestValues: Name) {
                // Records the pool thread the use case ran on.
                ranOn = Thread.currentThread()
                // useCaseCallback is the wrapper that execute installed, so this posts the answer
                // instead of delivering it directly.
                useCaseCallback.onSuccess("Hello " + requestValues.name)
            }
        }
        var answer: String? = null
        var answeredOn: Thread? = null

        UseCaseHandler.getInstance().execute(greet, Name("Ada"), object : UseCase.UseCaseCallback<String> {
            override fun onSuccess(response: String) {
                answer = response
                answeredOn = Thread.currentThread()
            }

            override fun onError(throwable: Throwable?) {}
        })
        // The answer sits on the main looper until this idles it.
        waitOnMainLooper { answer != null }

        assertEquals("Hello Ada", answer)
        assertSame(Looper.getMainLooper().thread, answeredOn)
        // answeredOn is the main thread, so this shows the use case ran on some other thread.
        assertNotSame(answeredOn, ranOn)
    }
}
