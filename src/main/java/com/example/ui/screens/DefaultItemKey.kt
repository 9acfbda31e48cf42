package com.example.ui.screens

/** Default per-item selector that yields null for every item. */
private object DefaultItemKey : (Any?) -> Any? {
    /**
     * Returning null here means the item supplies no key of its own.
     */
    override fun invoke(item: Any?): Any? = null
}
