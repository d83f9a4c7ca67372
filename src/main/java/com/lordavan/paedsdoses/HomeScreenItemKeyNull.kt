/*
 * Key function that ignores its item and always returns null, whatever the input.
 */
package com.lordavan.paedsdoses

object HomeScreenItemKeyNull : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
