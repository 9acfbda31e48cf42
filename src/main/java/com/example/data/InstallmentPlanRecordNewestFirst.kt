/*
 * Sorts installment plans newest first by update time, falling back to startEpochMs.
 */
package com.example.data

internal val InstallmentPlanRecordNewestFirst = compareByDescending<InstallmentPlanRecord> { it.updatedAt?.toDate()?.time ?: it.startEpochMs }
