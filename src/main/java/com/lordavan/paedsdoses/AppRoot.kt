/*
 * Hosts the app's navigation: a list of Screen values acts as a back stack, and its last entry is
 * the screen shown. AppRoot remembers that stack along with the shared Inputs, the ads-removed
 * flag and a count of detail opens. It then draws a top bar titled for the current screen and the
 * matching screen body. Every write to these MutableStates recomposes AppRoot, which swaps the
 * title and the body together. openDetail ties navigation to ads: it counts the open, pushes the
 * detail and, on every third count, asks InterstitialController to show an ad.
 */
package com.lordavan.paedsdoses

import android.app.Activity
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.outlined.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import com.lordavan.paedsdoses.ads.InterstitialController

/** An interstitial is shown on every this-many-th drug opened, unless ads were removed. */
const val INTERSTITIAL_EVERY = 3

/**
 * Assigns a new list rather than changing the old one, so the MutableState sees the change and
 * recomposes. Pushing the same screen twice leaves two entries.
 */
fun push(stack: MutableState<List<Screen>>, screen: Screen) {
    stack.value = stack.value + screen
}

/** Home, at the bottom of the stack, is never popped. */
fun pop(stack: MutableState<List<Screen>>) {
    if (stack.value.size > 1) stack.value = stack.value.dropLast(1)
}

fun openDetail(
    activity: Activity?,
    stack: MutableState<List<Screen>>,
    adsRemoved: MutableState<Boolean>,
    detailOpens: MutableState<Int>,
    id: String
) {
    // The count rises before the check, so opens 3, 6, 9 and so on meet the modulo, and the first
    // two show nothing. The detail is pushed whether or not an ad follows.
    detailOpens.value += 1
    push(stack, Screen.Detail(id))
    // Counting goes on after ads are removed; only the show is skipped. A null activity also skips
    // it.
    if (activity != null && !adsRemoved.value && detailOpens.value % INTERSTITIAL_EVERY == 0) {
        InterstitialController.show(activity)
    }
}

/** A top bar icon button; its icon's name is what a screen reader says. */
@Composable
fun BarAction(icon: ImageVector, onClick: () -> Unit) {
    // Keeps only the text after the last dot of the icon's name, leaving names such as ArrowBack
    // or Info, which AppTest clicks by.
    IconButton(onClick = onClick) { Icon(icon, contentDescription = icon.name.substringAfterLast('.')) }
}

/**
 * This when is an expression, so a new Screen subtype will not compile until it gets a title here.
 * A Detail whose id no longer resolves is titled Drug.
 */
private fun titleOf(screen: Screen): String = when (screen) {
    Screen.Home -> Repository.title
    Screen.About -> "About"
    Screen.Search -> "Search"
    is Screen.Category -> screen.name
    is Screen.Detail -> Repository.byId(screen.id)?.brand ?: "Drug"
    is Screen.Pdf -> "Source PDF"
}

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AppRoot() {
    // The cast throws if the composition's context is not an Activity; the activity is needed to
    // show ads.
    val activity = LocalContext.current as Activity
    // Starts with Home alone. Plain remember, unlike rememberSaveable, does not keep the stack
    // when the activity is recreated.
    val stack = remember { mutableStateOf<List<Screen>>(listOf(Screen.Home)) }
    val inputs = remember { Inputs() }
    val adsRemoved = remember { mutableStateOf(false) }
    val detailOpens = remember { mutableStateOf(0) }
    // Read on every recomposition, so after a push or pop both the bar and the body follow the new
    // top.
    val current = stack.value.last()
    // Remembered once, so BackHandler and the back arrow share one handler object.
    val onPop = remember { PaedsAppPop(stack) }

    // Back on home is left to the activity, which closes the app.
    BackHandler(enabled = stack.value.size > 1, onBack = onPop)
    Scaffold(topBar = {
        TopAppBar(
            title = { Text(titleOf(current), maxLines = 1) },
            navigationIcon = {
                if (stack.value.size > 1) BarAction(Icons.AutoMirrored.Outlined.ArrowBack, onPop)
            },
            actions = { PaedsAppTopBarActions(current, stack)(this) },
            colors = TopAppBarDefaults.topAppBarColors(
                containerColor = Teal, titleContentColor = Color.White,
                navigationIconContentColor = Color.White, actionIconContentColor = Color.White
            )
        )
    }) { padding ->
        Box(Modifier.padding(padding)) {
            when (current) {
                Screen.Home -> HomeScreen(inputs, PaedsAppSearchOpener(stack), PushPdfAction(stack),
                    PaedsAppCategoryOpener(stack))
                is Screen.Category -> CategoryScreen(current.name, inputs,
                    PaedsAppOpenDetailHandler(activity, stack, adsRemoved, detailOpens))
                is Screen.Detail -> DetailScreen(current.id, inputs, PaedsAppPdfIndexOpener(stack))
                // Category and Search pass the same activity, stack, flag and counter, so drug
                // opens from either screen add to one count.
                Screen.Search -> SearchScreen(inputs, OpenDetailAction(activity, stack, adsRemoved, detailOpens))
                // About gets the flag's current value to choose what to draw, while
                // PaedsAppAdsGate gets the MutableState itself.
                Screen.About -> AboutScreen(adsRemoved.value, PaedsAppAdsGate(activity, adsRemoved))
                is Screen.Pdf -> PdfScreen(current.page)
            }
        }
    }
}
