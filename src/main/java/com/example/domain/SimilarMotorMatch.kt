/*
 * Pairs a motor record with an integer score and a reason text.
 */
package com.example.domain

import com.example.data.MotorRecord

data class SimilarMotorMatch(
    val motor: MotorRecord,
    val score: Int,
    val matchReason: String
)
