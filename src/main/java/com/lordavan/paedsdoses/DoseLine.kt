package com.lordavan.paedsdoses

/** One labelled line of a dose result. */
data class DoseLine(val label: String, val value: String, val emphasis: Boolean = false)
