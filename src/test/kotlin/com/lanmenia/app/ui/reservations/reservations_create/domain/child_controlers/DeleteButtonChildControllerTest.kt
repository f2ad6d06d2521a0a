/*
 * Checks DeleteButtonChildController end to end. A click on its delete button pushes true into the
 * subject it was given, and it adds no extra params. Moving the activity's lifecycle through pause
 * and stop disposes its subscriptions.
 */
package com.lanmenia.app.ui.reservations.reservations_create.domain.child_controlers

import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import gr.onlinegps.R
import io.reactivex.subjects.PublishSubject
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DeleteButtonChildControllerTest {

    @Test
    fun clickEmitsTrueAndStopDisposes() {
        val screen = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        val activity = screen.get()
        val deletes = PublishSubject.create<Boolean>()
        val emitted = deletes.test()
        val controller = DeleteButtonChildController(activity, FrameLayout(activity), deletes, activity.lifecycle)

        controller.getView().findViewById<View>(R.id.deleteButton).performClick()

        emitted.assertValues(true)
        assertTrue(controller.getExtraParams().isEmpty())

        // The controller was handed this activity's lifecycle, and the test expects stopping the
        // activity to dispose controller.disposables.
        screen.pause().stop()
        assertTrue(controller.disposables.isDisposed)
    }
}
