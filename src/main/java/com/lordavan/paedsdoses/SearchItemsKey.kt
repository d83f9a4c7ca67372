/*
 * Maps a list index to the key computed for the item at that position.
 */
package com.lordavan.paedsdoses

class SearchItemsKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any {
    override fun invoke(i: Int): Any = key(items[i])
}
