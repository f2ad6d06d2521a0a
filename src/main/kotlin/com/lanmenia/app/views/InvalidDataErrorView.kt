package com.lanmenia.app.views

/**
 * An ErrorView with an input field that can show the server's input error.
 */
interface InvalidDataErrorView : ErrorView {

    fun onEmptyCallback()

    fun showInputError(error: String)
}
