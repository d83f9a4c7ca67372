package com.lordavan.paedsdoses

// Default lookup that assigns no value to any item.
object SearchItemsDefaultKey : (Any?) -> Any? {
    /**
     * Ignores its argument, so every item, null included, gets the same null value.
     */
    override fun invoke(item: Any?): Any? = null
}
