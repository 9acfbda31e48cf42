/*
 * Writes each emitted user directory list into the view model's directory value, replacing the
 * previous list wholesale.
 */
package com.example.ui.viewmodel

import com.example.data.UserDirectoryEntry
import kotlinx.coroutines.flow.FlowCollector

internal class UserDirectoryCollector(private val viewModel: CommercialViewModel) : FlowCollector<List<UserDirectoryEntry>> {
    override suspend fun emit(value: List<UserDirectoryEntry>) {
        viewModel._userDirectory.value = value
    }
}
