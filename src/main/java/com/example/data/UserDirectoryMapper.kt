/*
 * A function object that turns a Firestore query snapshot into user directory entries by
 * delegating to the repository's mapUserDirectory.
 */
package com.example.data

import com.google.firebase.firestore.QuerySnapshot

private class UserDirectoryMapper(private val repository: CommercialRepository) : (QuerySnapshot) -> List<UserDirectoryEntry> {
        override fun invoke(snap: QuerySnapshot): List<UserDirectoryEntry> {
            return repository.mapUserDirectory(snap)
        }
    }
