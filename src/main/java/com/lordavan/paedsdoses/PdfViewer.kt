/*
 * Shows a bundled PDF as a vertical list of page images, with an error message if the file cannot
 * be opened. PdfScreen opens one PdfAsset, closes it when the screen leaves composition, scrolls
 * to the requested page and sizes the render width from the container. PdfPageItem renders each
 * page on a background dispatcher and shows a placeholder until the bitmap arrives.
 */
package com.lordavan.paedsdoses

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Composable
fun PdfScreen(initialPage: Int) {
    val context = LocalContext.current
    val density = LocalDensity.current
    // remember keeps one PdfAsset across recompositions, and runCatching turns a failure to open
    // it into null.
    val asset = remember {
        runCatching { PdfAsset(context, "paeds_doses.pdf") }.getOrNull()
    }

    // Keyed on asset, so the asset is closed once when this screen leaves composition.
    DisposableEffect(asset) {
        onDispose { asset?.close() }
    }

    if (asset == null) {
        Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
            Text("Unable to open the PDF.", color = MaterialTheme.colorScheme.error)
        }
        // Returning here skips the list, so asset is smart-cast to non-null below.
        return
    }

    val listState = rememberLazyListState()
    LaunchedEffect(initialPage) {
        // initialPage is 1-based. For example, page 5 of a 3-page file gives 4, coerced to index
        // 2. coerceAtLeast(0) keeps the range valid when pageCount is 0.
        val target = (initialPage - 1).coerceIn(0, (asset.pageCount - 1).coerceAtLeast(0))
        // Index 0 is already the top, so no scroll is needed.
        if (target > 0) listState.scrollToItem(target)
    }

    BoxWithConstraints(Modifier.fillMaxSize().background(CanvasGrey)) {
        // For example, 400 dp at density 2.75 gives 2200 px; 500 dp would give 2750 px, capped to
        // 2600.
        // Render at twice the container width, capped at 2600 px.
        val renderWidthPx = with(density) { (maxWidth * 2f).toPx() }.toInt().coerceAtMost(2600)

        LazyColumn(
            modifier = Modifier.fillMaxSize(),
            state = listState,
            contentPadding = PaddingValues(12.dp)
        ) {
            // Each page gets its own spacer, so the last page is followed by a gap too.
            items(asset.pageCount) { index ->
                PdfPageItem(asset, index, renderWidthPx)
                Spacer(Modifier.height(14.dp))
            }
        }
    }
}

@Composable
private fun PdfPageItem(asset: PdfAsset, index: Int, widthPx: Int) {
    // Rendering restarts when index or widthPx changes, and it is cancelled when the item leaves
    // composition. A failed render also stays null, so the placeholder remains.
    val bitmap by produceState<Bitmap?>(initialValue = null, index, widthPx) {
        // Dispatchers.Default keeps page rendering off the main thread.
        value = withContext(Dispatchers.Default) {
            runCatching { asset.renderPage(index, widthPx) }.getOrNull()
        }
    }
    Column {
        Text(
            text = "Page ${index + 1}",
            style = MaterialTheme.typography.labelMedium,
            color = MutedGrey,
            modifier = Modifier.padding(start = 4.dp, bottom = 4.dp)
        )
        // A local copy allows a smart cast, because a delegated property cannot be smart-cast.
        val bmp = bitmap
        if (bmp == null) {
            // A fixed 420 dp height reserves space for each page while it loads.
            Box(
                Modifier
                    .fillMaxWidth()
                    .height(420.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(Color.White),
                contentAlignment = Alignment.Center
            ) { CircularProgressIndicator(color = Teal) }
        } else {
            Image(
                bitmap = bmp.asImageBitmap(),
                contentDescription = "Page ${index + 1}",
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(10.dp))
                    .background(Color.White)
            )
        }
    }
}
