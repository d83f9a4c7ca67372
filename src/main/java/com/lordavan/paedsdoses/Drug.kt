package com.lordavan.paedsdoses

/** A drug entry. */
data class Drug(
    val id: String,
    val category: String,
    val brand: String,
    val generic: String,
    val doseText: String,      // raw dose line
    val calc: Calc,            // engine for computing the dose
    val forms: List<Formulation>,
    val indications: String,
    val note: String,
    val extra: String,         // extra clinical text
    val maxText: String,       // raw max-dose note
    val page: Int              // PDF page this drug's info is on
)
