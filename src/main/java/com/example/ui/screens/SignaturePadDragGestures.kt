/*
 * Turns drag gestures into signature strokes: each drag builds an in-progress point list in
 * currentStrokeState, and on release the finished list is appended to strokes.
 */
package com.example.ui.screens

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope

internal suspend fun PointerInputScope.detectSignatureStrokes(
    currentStrokeState: MutableState<List<Offset>>,
    strokes: SnapshotStateList<List<Offset>>
) {
    detectDragGestures(
        onDragStart = { offset -> currentStrokeState.value = listOf(offset) },
        onDragEnd = {
            // A stroke with a single point is discarded.
            if (currentStrokeState.value.size > 1) {
                // Adding the list as is works because onDrag builds a new list on every move
                // instead of changing this one.
                strokes.add(currentStrokeState.value)
            }
            currentStrokeState.value = emptyList()
        },
        onDrag = { change, _ ->
            change.consume()
            currentStrokeState.value = currentStrokeState.value + change.position
        }
    )
}
