package com.example.ui.screens

// Maps a list index to the content type of the item at that index
class AdminCodesTabContentType(
    private val contentType: (Any) -> Any?,
    private val items: List<Any>,
) : (Int) -> Any? {
    /**
     * Throws if the index is outside the items list.
     */
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }

}
