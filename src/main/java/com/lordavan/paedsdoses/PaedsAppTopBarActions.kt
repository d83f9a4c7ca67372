/*
 * Emits top-bar icons for the screen fixed at construction: Screen.Home gets two BarActions and
 * every other screen gets none, so a new instance is needed when the screen changes.
 */
package com.lordavan.paedsdoses

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Description
import androidx.compose.material.icons.outlined.Info
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

internal class PaedsAppTopBarActions(
    private val current: Screen,
    private val stack: MutableState<List<Screen>>
) {
    @Composable
    operator fun invoke(scope: RowScope) {
        // The home screen shows shortcuts to the PDF and the about page
        if (current is Screen.Home) {
            // Opens the PDF at page 1, the same target that PaedsAppPdfOpener uses.
            BarAction(Icons.Outlined.Description, { push(stack, Screen.Pdf(1)) })
            BarAction(Icons.Outlined.Info, { push(stack, Screen.About) })
        }
    }
}
