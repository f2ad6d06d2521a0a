/*
 * Lets a screen tint its window's status bar from a color resource id, which ContextCompat
 * resolves with the current theme.
 */
package com.lanmenia.app.base

import androidx.annotation.ColorRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

/**
 * The base of the app's screens.
 */
abstract class BaseActivity : AppCompatActivity() {

    fun setStatusBarColor(@ColorRes color: Int) {
        window.statusBarColor = ContextCompat.getColor(this, color)
    }
}
