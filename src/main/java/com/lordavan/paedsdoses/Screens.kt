/*
 * Draws the app's screens in Compose: the home category grid, a category's drug list, a drug's
 * detail page, search and about. Each screen reads the shared Inputs and runs DoseEngine.compute
 * again on every recomposition. Because of this, editing weight or age in any InputBar updates
 * every dose on screen. Screens never change navigation themselves; they only call the callbacks
 * AppRoot hands in, passing a drug id, a category name or a PDF page. Repository is queried
 * directly for titles, categories, drugs and search results.
 */
package com.lordavan.paedsdoses

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Clear
import androidx.compose.material.icons.outlined.Description
import androidx.compose.material.icons.outlined.Search
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp

@Composable
fun HomeScreen(inputs: Inputs, onSearch: () -> Unit, onPdf: () -> Unit, onCategory: (String) -> Unit) {
    // Read once per composition and handed to the item content and to the key and content-type
    // builders, so all of them index the same list.
    val categories = Repository.categories
    val item = HomeScreenItem(categories, onCategory)
    // Categories are non-null strings, so every key is non-null.
    @Suppress("UNCHECKED_CAST")
    val key = HomeScreenItemKey({ it }, categories) as (Int) -> Any
    Column {
        InputBar(inputs)
        Row(Modifier.padding(12.dp, 8.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            OutlinedButton(onSearch, Modifier.weight(1f)) { Icon(Icons.Outlined.Search, null); Text(" Search drugs") }
            OutlinedButton(onPdf) { Icon(Icons.Outlined.Description, null); Text(" Source PDF") }
        }
        // Two fixed columns with 10 dp gaps; with five categories the last row holds a single
        // card.
        LazyVerticalGrid(GridCells.Fixed(2), contentPadding = PaddingValues(12.dp),
            horizontalArrangement = Arrangement.spacedBy(10.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            // Keys are built from the category strings, and lazy grid keys must be unique, so two
            // categories with the same name would fail.
            items(
                categories.size,
                key = key,
                span = HomeScreenItemSpan({ GridItemSpan(1) }, categories),
                contentType = HomeScreenItemContentType(HomeScreenItemKeyNull, categories)
            ) { item(this, it) }
        }
    }
}

@Composable
fun CategoryCard(category: String, count: Int, onClick: () -> Unit) {
    Card(onClick, colors = CardDefaults.cardColors(containerColor = TealSurface)) {
        Column(Modifier.fillMaxWidth().padding(14.dp)) {
            Text(category, style = MaterialTheme.typography.titleMedium, color = TealDark)
            // Only a count of exactly one is singular; zero reads "0 drugs".
            Text(if (count == 1) "1 drug" else "$count drugs", color = SlateGrey)
        }
    }
}

/** The shared weight and age fields; every screen that shows them edits the same Inputs. */
@Composable
fun InputBar(inputs: Inputs) {
    // Each field shows the raw string held in Inputs, and every edit goes through a handler on
    // Inputs instead of being assigned directly. Inputs therefore decides what text is kept.
    Column(Modifier.fillMaxWidth().background(TealTint).padding(12.dp, 8.dp)) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // Weight gets a decimal keyboard and years and months a number keyboard. The keyboard
            // type only suggests a layout and does not filter what is entered.
            OutlinedTextField(inputs.weight, InputBarWeightChange(inputs), Modifier.weight(1.3f),
                label = { Text("Weight kg", maxLines = 1) }, singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Decimal))
            OutlinedTextField(inputs.years, InputBarYearsChange(inputs), Modifier.weight(1f),
                label = { Text("Years", maxLines = 1) }, singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number))
            OutlinedTextField(inputs.months, InputBarMonthsChange(inputs), Modifier.weight(1.3f),
                label = { Text("Months", maxLines = 1) }, singleLine = true,
                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number))
        }
        // The Clear row appears only while some field holds text, so pressing Clear also hides its
        // own button.
        if (inputs.hasAny) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The warning takes the row's spare width; otherwise a weighted Spacer takes it,
                // keeping Clear pinned to the right end.
                if (inputs.implausible) {
                    Text("Check: weight or age looks implausible for a child.",
                        Modifier.weight(1f).background(AmberBg).padding(6.dp), color = Amber)
                } else {
                    Spacer(Modifier.weight(1f))
                }
                TextButton(InputBarClear(inputs)) { Icon(Icons.Outlined.Clear, null); Text("Clear") }
            }
        }
    }
}

@Composable
fun CategoryScreen(name: String, inputs: Inputs, onDrug: (String) -> Unit) {
    // Rows are keyed by drug id, and each row runs its own dose calculation.
    LazyColumn { items(Repository.inCategory(name), key = { it.id }) { DrugRow(it, inputs, onDrug) } }
}

@Composable
fun DrugRow(drug: Drug, inputs: Inputs, onDrug: (String) -> Unit) {
    // Runs with the parsed weight and age in months, and either may be null. In that case compute
    // returns a prompt, with computed false, instead of a dose.
    val result = DoseEngine.compute(drug, inputs.weightKg, inputs.ageMonths)
    Column(Modifier.fillMaxWidth().clickable { onDrug(drug.id) }.padding(16.dp, 10.dp)) {
        Text(drug.brand, style = MaterialTheme.typography.titleMedium)
        Text(drug.generic, color = SlateGrey)
        // Only a computed result shows its headline, so the list shows no dose while the weight is
        // missing or outside every band. AppTest expects 300 mg/dose for Calpol at 20 kg.
        if (result.computed) result.headline?.let { Text(it, color = Teal, fontWeight = FontWeight.SemiBold) }
    }
    HorizontalDivider(color = HairLine)
}

@Composable
fun DetailScreen(id: String, inputs: Inputs, onPdfPage: (Int) -> Unit) {
    // An id Repository cannot resolve renders nothing instead of failing.
    val drug = Repository.byId(id) ?: return
    val result = DoseEngine.compute(drug, inputs.weightKg, inputs.ageMonths)
    Column(Modifier.verticalScroll(rememberScrollState())) {
        InputBar(inputs)
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text(drug.brand, style = MaterialTheme.typography.headlineSmall)
            Text(drug.generic, color = SlateGrey)
            Card(colors = CardDefaults.cardColors(containerColor = TealSurface)) {
                Column(Modifier.fillMaxWidth().padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    // Unlike the list, the detail card shows the headline, subhead, lines and
                    // message whether or not computed is true, so prompts appear here.
                    result.headline?.let { Text(it, style = MaterialTheme.typography.titleLarge, color = TealDark) }
                    result.subhead?.let { Text(it, color = SlateGrey) }
                    for (line in result.lines) {
                        Row {
                            Text(line.label, Modifier.weight(1f), color = SlateGrey)
                            // Emphasised lines, such as per-dose amounts or matching bands, are
                            // bold teal; the rest are plain ink.
                            Text(line.value, Modifier.weight(1.4f), color = if (line.emphasis) Teal else InkBlack,
                                fontWeight = if (line.emphasis) FontWeight.Bold else FontWeight.Normal)
                        }
                    }
                    // The message is drawn in amber, setting prompts and out-of-band warnings
                    // apart from the doses.
                    result.message?.let { Text(it, color = Amber) }
                }
            }
            // Forms are joined one per line. Section skips blank bodies, so a drug without forms
            // or text fields shows no empty headings.
            Section("Formulations", drug.forms.joinToString("\n") { it.label })
            Section("Dose", drug.doseText)
            Section("Indications", drug.indications)
            Section("Note", drug.note)
            Section("More", drug.extra)
            Section("Maximum", drug.maxText)
            // The drug's page number is passed up unchanged; AppTest expects Ringer's lactate to
            // open page 5.
            OutlinedButton({ onPdfPage(drug.page) }) { Text("Open page ${drug.page} of the source PDF") }
        }
    }
}

@Composable
private fun Section(title: String, body: String) {
    // isBlank also hides bodies made only of whitespace.
    if (body.isBlank()) return
    Column {
        Text(title, style = MaterialTheme.typography.labelLarge, color = Teal)
        Text(body)
    }
}

@Composable
fun SearchScreen(inputs: Inputs, onDrug: (String) -> Unit) {
    // rememberSaveable keeps the query when the activity is recreated.
    var query by rememberSaveable { mutableStateOf("") }
    // Searched again on every keystroke. AppTest shows that matching ignores case, covers generic
    // names and indications, and lists nothing for a blank query.
    val results = Repository.search(query)
    val content = SearchItemsContent(results, inputs, onDrug)
    Column {
        OutlinedTextField(query, { query = it }, Modifier.fillMaxWidth().padding(12.dp),
            label = { Text("Brand, generic, indication or category") }, singleLine = true,
            leadingIcon = { Icon(Icons.Outlined.Search, null) })
        // The no-match note needs a non-blank query, so an empty field shows neither results nor
        // the note. The query is trimmed only for display.
        if (query.isNotBlank() && results.isEmpty()) {
            Text("No drugs match \"${query.trim()}\".", Modifier.padding(16.dp), color = MutedGrey)
        }
        LazyColumn {
            items(
                results.size,
                key = SearchItemsKey({ (it as Drug).id }, results),
                contentType = SearchItemsContentType(SearchItemsDefaultKey, results)
            ) { content(this, it) }
        }
    }
}

@Composable
fun AboutScreen(adsRemoved: Boolean, onRemoveAds: () -> Unit) {
    // verticalScroll comes before padding, so the padding scrolls with the content.
    Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(Repository.title, style = MaterialTheme.typography.headlineSmall)
        Text("Author: ${Repository.author}")
        Text("Clinician: ${Repository.clinician}, ${Repository.hospital}")
        if (Repository.source.isNotBlank()) Text("Source: ${Repository.source}", color = SlateGrey)
        // The flag comes from AppRoot, so once it is set the button gives way to the thanks text
        // on the next recomposition.
        if (adsRemoved) {
            Text("Ads removed. Thank you!", color = Teal, fontWeight = FontWeight.SemiBold)
        } else {
            Button(onRemoveAds) { Text("Remove ads (watch a short video)") }
        }
    }
}
