/*
 * Orders wire spools ascending by conductorType using that value's natural ordering.
 */
package com.example.data

internal val WireSpoolRecordConductorOrder = compareBy<WireSpoolRecord> { it.conductorType }
