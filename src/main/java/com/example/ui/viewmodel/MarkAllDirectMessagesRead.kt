package com.example.ui.viewmodel

internal class MarkAllDirectMessagesRead(
    private val unreadIds: List<String>,
    private val viewModel: CommercialViewModel,
) {
    /**
     * Marks sequentially; a failed mark comes back as a failed Result, so the loop goes on.
     */
    suspend operator fun invoke() {
        unreadIds.forEach { id ->
            viewModel.repository.markDirectMessageRead(viewModel.currentUserId, id)
        }
    }
}
