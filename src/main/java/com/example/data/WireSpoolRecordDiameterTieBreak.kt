package com.example.data

// Orders by wire diameter when the given comparator sees two spools as equal
internal fun wireSpoolRecordDiameterTieBreak(previous: Comparator<WireSpoolRecord>) = previous.thenBy { it.wireDiameterMm }
