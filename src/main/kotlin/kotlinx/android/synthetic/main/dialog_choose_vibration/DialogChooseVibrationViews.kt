/*
 * Extension properties on Dialog that look up the dialog_choose_vibration views by id. Nothing is
 * cached, so each read runs a fresh findViewById on the dialog's content.
 */
package kotlinx.android.synthetic.main.dialog_choose_vibration

import android.app.Dialog
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import gr.onlinegps.R

// The views of layout dialog_choose_vibration, as the old Kotlin Android extensions would make
// them for a Dialog (a Gradle-only plugin, so written here by hand).

val Dialog.recycler: RecyclerView
    get() = findViewById(R.id.recycler)

val Dialog.title: TextView
    get() = findViewById(R.id.title)

val Dialog.tv_confirm: TextView
    get() = findViewById(R.id.tv_confirm)

val Dialog.tv_cancel: TextView
    get() = findViewById(R.id.tv_cancel)
