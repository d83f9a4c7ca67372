/*
 * Maps a list index to the content type of the item stored there.
 */
package com.lordavan.paedsdoses

class SearchItemsContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(i: Int): Any? = contentType(items[i])
}
