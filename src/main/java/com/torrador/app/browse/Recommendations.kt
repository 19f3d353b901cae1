/*
 * Holds recommendation shelves in order, and is empty by default.
 */
package com.torrador.app.browse

data class Recommendations(
    val shelves: List<RecommendationShelf> = emptyList()
)
