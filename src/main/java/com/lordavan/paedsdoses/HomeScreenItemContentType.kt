/*
 * Adapts an item-level content-type function to an index-based one by looking up items[index].
 */
package com.lordavan.paedsdoses

class HomeScreenItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
