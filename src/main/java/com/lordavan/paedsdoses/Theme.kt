/*
 * Defines the app's colour constants and wires some of them into a light Material 3 colour scheme
 * and a bolder typography. PaedsTheme supplies both to everything composed inside it.
 */
package com.lordavan.paedsdoses

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Typography
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

// Teal clinical palette.
val Teal = Color(0xFF0F766E)
/**
 * Each literal is ARGB with an FF alpha byte, so every colour is fully opaque.
 */
val TealDark = Color(0xFF115E59)
val TealLight = Color(0xFF5EEAD4)
val TealSurface = Color(0xFFECFDF5)
val TealTint = Color(0xFFF0FDFA)
val InkBlack = Color(0xFF0F172A)
val SlateGrey = Color(0xFF475569)
val MutedGrey = Color(0xFF94A3B8)
val HairLine = Color(0xFFE2E8F0)
val CanvasGrey = Color(0xFFF8FAFC)
val Amber = Color(0xFFB45309)
val AmberBg = Color(0xFFFFFBEB)

/**
 * Roles not listed keep lightColorScheme defaults; TealLight, MutedGrey, Amber and AmberBg map to
 * no role and apply only where referenced directly.
 */
private val PaedsColors = lightColorScheme(
    primary = Teal,
    onPrimary = Color.White,
    primaryContainer = TealSurface,
    onPrimaryContainer = TealDark,
    secondary = SlateGrey,
    onSecondary = Color.White,
    background = CanvasGrey,
    onBackground = InkBlack,
    surface = Color.White,
    onSurface = InkBlack,
    surfaceVariant = TealTint,
    onSurfaceVariant = SlateGrey,
    error = Color(0xFFB91C1C),
    outline = HairLine,
)

/**
 * Only the weights of four default styles change, plus tighter spacing on titleLarge; sizes stay
 * default.
 */
private val PaedsType = Typography().let { t ->
    t.copy(
        headlineSmall = t.headlineSmall.copy(fontWeight = FontWeight.Bold),
        titleLarge = t.titleLarge.copy(fontWeight = FontWeight.Bold, letterSpacing = (-0.3).sp),
        titleMedium = t.titleMedium.copy(fontWeight = FontWeight.SemiBold),
        labelLarge = t.labelLarge.copy(fontWeight = FontWeight.SemiBold),
    )
}

@Composable
fun PaedsTheme(content: @Composable () -> Unit) {
    MaterialTheme(colorScheme = PaedsColors, typography = PaedsType, content = content)
}
