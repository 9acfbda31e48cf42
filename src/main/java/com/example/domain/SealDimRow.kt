package com.example.domain

/**
 * One row of a seal's size table, in mm as display text: shaft diameter, seat (stationary ring)
 * diameter, and an optional note such as the seat type. A seat of "—" means no size is listed.
 */
data class SealDimRow(
    val shaft: String,
    val seat: String,
    val note: String? = null
)
