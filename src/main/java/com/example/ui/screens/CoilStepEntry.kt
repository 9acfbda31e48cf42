/*
 * Pairs a coil step's pitch and turns as strings, empty by default.
 */
package com.example.ui.screens

internal data class CoilStepEntry(val pitch: String = "", val turns: String = "")
