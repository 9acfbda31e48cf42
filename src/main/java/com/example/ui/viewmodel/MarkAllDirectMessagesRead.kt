package com.example.ui.viewmodel

internal class MarkAllDirectMessagesRead(
    private val unreadIds: List<String>,
    private val viewModel: CommercialViewModel,
) {
    /**
     * Marks sequentially; a failure stops the loop, leaving later ids unread.
     */
    suspend operator fun invoke() {
        unreadIds.forEach { id ->
            viewModel.repository.markDirectMessageRead(viewModel.currentUserId, id)
        }
    }
}
