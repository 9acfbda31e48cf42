package com.example.ui.screens

/** Maps a list index to the content type of the item at that index. */
private class ItemContentTypeSelector(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * The index must be valid for items; the item found there is passed to contentType unchanged,
     * even if null.
     */
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
