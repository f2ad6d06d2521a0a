package unnamed

import com.lanmenia.app.app.App

/**
 * A string resource of the app, for code that has no Context at hand.
 */
fun getString(resId: Int): String = App.instance.getString(resId)
