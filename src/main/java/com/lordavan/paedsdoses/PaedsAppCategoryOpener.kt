/*
 * Callback that takes a category name, wraps it in Screen.Category and passes it with the stack to
 * push.
 */
package com.lordavan.paedsdoses

import androidx.compose.runtime.MutableState

internal class PaedsAppCategoryOpener(private val stack: MutableState<List<Screen>>) : (String) -> Unit {
    override fun invoke(category: String) {
        push(stack, Screen.Category(category))
    }
}
