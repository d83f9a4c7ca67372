/*
 * Robolectric tests that launch the app through Ui and act as a user would: clicking by visible
 * text or icon name, typing into fields found by label, and pressing back. They check the bundled
 * data, with five categories and their drug counts, and back-stack handling down to the activity
 * finishing. They also cover the input rules, dose display, search, PDF rendering and ad rules.
 * The interstitial test reads its counts from the Ads log tag and from the state handed to the
 * open-detail handler, not from the screen.
 */
package com.lordavan.paedsdoses

import androidx.compose.runtime.mutableStateOf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowCloseGuard
import org.robolectric.shadows.ShadowLog

/** Each job of the app, from MainActivity through its screens. */
@RunWith(RobolectricTestRunner::class)
class AppTest {
    /**
     * lazy defers the launch until first use, and JUnit builds a new AppTest for each method, so
     * each test gets a fresh activity. The PDF close test never touches ui.
     */
    private val ui by lazy { Ui.launch() }

    @Test
    fun homeShowsEachCategoryWithItsDrugCount() {
        assertEquals(listOf("Analgesics", "Antibiotics", "Respiratory & GI", "Emergency", "Fluids"), Repository.categories)
        for ((category, count) in listOf("Analgesics" to 2, "Antibiotics" to 2, "Respiratory & GI" to 3, "Emergency" to 3, "Fluids" to 3)) {
            // Each count is expected as the text right after its category name, matching
            // CategoryCard's title-then-count order.
            val i = ui.texts().indexOf(category)
            assertEquals("$count drugs", ui.texts()[i + 1])
        }
    }

    @Test
    fun topBarOpensAboutAndBackPopsToHomeThenLeaves() {
        ui.click("Info")
        assertTrue(ui.shows("Author: Dr. Alex Example"))
        ui.click("ArrowBack")
        assertTrue(ui.shows("Analgesics"))
        ui.click("Info")
        ui.back()
        assertTrue(ui.shows("Analgesics"))
        assertFalse(ui.activity.isFinishing)
        // With only Home on the stack the BackHandler is disabled, so this press reaches the
        // activity, which finishes.
        ui.back()
        assertTrue(ui.activity.isFinishing)
    }

    @Test
    fun weightAndAgeFieldsFollowTheInputRules() {
        ui.type("Weight kg", "1x2")
        assertEquals("12", ui.field("Weight kg"))
        ui.type("Weight kg", "501")
        ui.type("Weight kg", "12.5.")
        assertEquals("12", ui.field("Weight kg"))
        // A months entry of 12 is refused outright, leaving the field empty.
        ui.type("Months", "12")
        assertEquals("", ui.field("Months"))
        assertFalse(ui.shows("implausible"))
        // Nineteen years trips the implausible warning, which the 12 kg weight alone did not.
        ui.type("Years", "19")
        assertTrue(ui.shows("implausible"))
        ui.click("Clear")
        assertEquals(listOf("", "", ""), listOf("Weight kg", "Years", "Months").map { ui.field(it) })
        assertFalse(ui.shows("Clear"))
    }

    @Test
    fun categoryListsItsDrugsAndADrugShowsItsComputedDose() {
        // Weight is entered on Home; the same Inputs then reaches the category list and the detail
        // page.
        ui.type("Weight kg", "20")
        ui.click("Analgesics")
        assertTrue(ui.shows("Calpol") && ui.shows("Ibugesic") && !ui.shows("Mox"))
        // The list shows each drug's headline for the weight entered.
        assertTrue(ui.shows("300 mg/dose"))
        ui.click("Calpol")
        assertTrue(ui.shows("for 20 kg · 6-hourly"))
        val texts = ui.texts()
        // Calpol at 20 kg is 300 mg a dose, and four 6-hourly doses give 1200 mg a day. 300 mg is
        // 12.5 ml of 120 mg/5 ml and 6 ml of 250 mg/5 ml.
        assertEquals("1200 mg", texts[texts.indexOf("Total per day (6-hourly)") + 1])
        assertEquals("12.5 ml/dose", texts[texts.indexOf("120 mg/5 ml (Syrup)") + 1])
        assertEquals("6 ml/dose", texts[texts.indexOf("250 mg/5 ml (Suspension)") + 1])
        assertTrue(ui.shows("Fever, mild to moderate pain") && ui.shows("Max 1 g/dose"))
    }

    @Test
    fun aDrugWithoutAWeightPromptsForIt() {
        ui.click("Emergency")
        ui.click("Dextrose 10%")
        assertTrue(ui.shows("Enter the child's weight to calculate."))
        ui.type("Weight kg", "8")
        // 16 ml at 8 kg is 2 ml/kg, and the prompt gives way as soon as a weight exists.
        assertTrue(ui.shows("16 ml/dose"))
    }

    @Test
    fun searchFindsByGenericAndIndicationAndOpensTheDrug() {
        ui.click("Search drugs")
        ui.type("Brand, generic", "paracetamol")
        assertTrue(ui.shows("Calpol") && !ui.shows("Ibugesic"))
        // Upper-case ASTHMA still finds Asthalin by its indication.
        ui.type("Brand, generic", "ASTHMA")
        assertTrue(ui.shows("Asthalin"))
        ui.click("Asthalin")
        assertTrue(ui.shows("Enter age to highlight the matching band."))
        ui.back()
        ui.type("Brand, generic", "zzz")
        assertTrue(ui.shows("No drugs match"))
        // A blank query shows neither the no-match note nor any drug.
        ui.type("Brand, generic", " ")
        assertFalse(ui.shows("No drugs match") || ui.shows("Asthalin"))
    }

    @Test
    fun aDrugOpensThePdfAtItsPageWithThePageDrawn() {
        ui.click("Fluids")
        ui.click("Ringer's lactate")
        ui.click("Open page 5 of the source PDF")
        // Pages render off the main thread; a drawn page is an image described by its number.
        assertTrue(drawn("Page 5"))
        assertFalse(ui.shows("Page 1"))
    }

    @Test
    fun homeOpensThePdfAtPageOne() {
        ui.click("Description")
        assertTrue(drawn("Page 1"))
    }

    /** Waits for the page to render: once drawn, its label is joined by an image described the same. */
    private fun drawn(page: String): Boolean {
        // Polls up to 60 times, 250 ms apart (about 15 seconds), calling ui.idle between tries so
        // a finished render can reach the screen.
        repeat(60) {
            if (ui.texts().count { it == page } == 2) return true
            Thread.sleep(250)
            ui.idle()
        }
        return false
    }

    @Test
    fun aPageThatFailsToRenderIsStillClosed() {
        // The number of close-guard errors must not grow across the failing render and the close.
        val openBefore = ShadowCloseGuard.getErrors().size
        val asset = PdfAsset(RuntimeEnvironment.getApplication(), "paeds_doses.pdf")
        assertThrows(IllegalArgumentException::class.java) { asset.renderPage(0, 0) }
        asset.close()
        assertEquals(openBefore, ShadowCloseGuard.getErrors().size)
    }

    @Test
    fun openingDrugsShowsAnInterstitialEveryThirdOpenUntilAdsAreRemoved() {
        val stack = mutableStateOf<List<Screen>>(listOf(Screen.Home))
        val adsRemoved = mutableStateOf(false)
        val opens = mutableStateOf(0)
        val shown = { ShadowLog.getLogsForTag("Ads").count { it.msg == "Interstitial ad shown" } }
        // The handler is called directly with fresh state, bypassing the screens.
        val handler = PaedsAppOpenDetailHandler(ui.activity, stack, adsRemoved, detailOpens = opens)
        repeat(2) { handler("ibuprofen") }
        assertEquals(0, shown())
        repeat(4) { handler("ibuprofen") }
        // Six opens reach counts 3 and 6, so two ads show. The three opens after removal reach 9
        // but add none.
        assertEquals(2, shown())
        adsRemoved.value = true
        repeat(3) { handler("ibuprofen") }
        assertEquals(2, shown())
        assertEquals(9, opens.value)
        // Ten entries: Home plus one Detail per open, since opening the same id again still
        // pushes.
        assertEquals(10, stack.value.size)
        assertEquals(Screen.Detail("ibuprofen"), stack.value.last())
    }

    @Test
    fun watchingARewardedAdOnAboutRemovesAds() {
        ui.click("Info")
        // Tapping Remove ads is expected to lead straight to the thanks text on the same About
        // screen.
        ui.click("Remove ads")
        assertTrue(ui.shows("Ads removed"))
    }
}
