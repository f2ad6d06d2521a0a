/*
 * Inflates the delete-button layout and turns each tap on its button into a `true` emission on the
 * caller's PublishSubject, so the owning screen reacts by subscribing to that subject. It
 * contributes no extra parameters, and it registers a lifecycle observer at construction that
 * disposes its CompositeDisposable when the lifecycle reaches ON_STOP.
 */
package com.lanmenia.app.ui.reservations.reservations_create.domain.child_controlers

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatButton
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import gr.onlinegps.R
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject
import java.util.LinkedHashMap

class DeleteButtonChildController(ctx: Context,
                                  parent: ViewGroup,
                                  deleteObservable: PublishSubject<Boolean>,
                                  lifeCycle: Lifecycle) : BaseChildController() {

    private val context: Context = ctx
    private val parent: ViewGroup = parent
    /**
     * The view is inflated with attachToRoot false, so parent only supplies layout params and the
     * caller must add the view itself.
     */
    private val view: View = LayoutInflater.from(context).inflate(R.layout.reservations_child_button_delete, parent, false)
    val disposables: CompositeDisposable

    /**
     * A new empty map is returned on every call, so this child adds no parameters.
     */
    override fun getExtraParams(): LinkedHashMap<String, String> {
        return LinkedHashMap()
    }

    override fun getView(): View {
        return view
    }

    init {
        disposables = CompositeDisposable()

        val deleteButtonView = view.findViewById<AppCompatButton>(com.lanmenia.app.R.id.deleteButton)
        deleteButtonView.setOnClickListener(DeleteClickListener(deleteObservable))

        // After ON_STOP disposes the composite, RxJava disposes anything added to it later at
        // once.
        lifeCycle.addObserver(object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
            fun onStop() {
                disposables.dispose()
            }
        })
    }

    /**
     * Every click emits `true` and never completes the subject, so the subject keeps delivering
     * for later taps.
     */
    private class DeleteClickListener(private val subject: PublishSubject<Boolean>) : View.OnClickListener {
        override fun onClick(view: View?) {
            subject.onNext(true)
        }
    }
}
