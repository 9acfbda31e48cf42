/*
 * Turns a Firestore query snapshot into activation code records by handing it to the repository's
 * mapActivationCodes.
 */
package com.example.data

import com.google.firebase.firestore.QuerySnapshot

private class ActivationCodesSnapshotMapper(
    private val repository: CommercialRepository,
) : (QuerySnapshot) -> List<ActivationCodeRecord> {
    override fun invoke(snapshot: QuerySnapshot): List<ActivationCodeRecord> = repository.mapActivationCodes(snapshot)
}
