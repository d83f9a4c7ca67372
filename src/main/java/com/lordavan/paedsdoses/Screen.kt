package com.lordavan.paedsdoses

/** Simple type-safe navigation for the app's screens. */
sealed class Screen {
    object Home : Screen()
    object About : Screen()
    object Search : Screen()
    /**
     * Data classes carry arguments, so screens with equal arguments compare equal.
     */
    data class Category(val name: String) : Screen()
    data class Detail(val id: String) : Screen()
    data class Pdf(val page: Int) : Screen()
}
