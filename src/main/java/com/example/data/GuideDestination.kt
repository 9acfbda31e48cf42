/*
 * Lists the six targets a GuideChapter's destination can name.
 */
package com.example.data

enum class GuideDestination {
    REGISTRY,
    DIAGRAMS,
    ENGINEERING,
    FINANCE,
    SUBSCRIPTION,
    SUPPORT,
}
