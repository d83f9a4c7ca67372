/*
 * Gives tests a handle on one launched MainActivity. launch rebinds Compose's shared main
 * dispatcher to the current test's Choreographer and builds the activity; every action then finds
 * a semantics node by the text it shows, invokes its action and calls idle so the screen settles
 * before the next query. Each query reads the merged semantics tree afresh, so it sees the latest
 * composition.
 */
package com.lordavan.paedsdoses

import android.os.Looper
import android.view.Choreographer
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.platform.AndroidUiDispatcher
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.SemanticsPropertyKey
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import java.time.Duration
import kotlin.coroutines.ContinuationInterceptor
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.util.ReflectionHelpers

/** Drives MainActivity's Compose screens through their semantics, as compose ui-test is not served here. */
class Ui private constructor(val activity: MainActivity) {
    companion object {
        fun launch(): Ui {
            // A running choreographer spins forever on the PDF screen's progress indicator.
            ShadowChoreographer.setPaused(true)
            // Compose keeps one main dispatcher per JVM, bound to the first test's Choreographer, while
            // Robolectric makes a new Choreographer and drops pending callbacks for each test.
            val dispatcher = AndroidUiDispatcher.Main[ContinuationInterceptor] as AndroidUiDispatcher
            // Both the dispatcher and its frame clock keep a choreographer, and both must point at
            // this test's one, or their work is posted to the previous test's Choreographer, whose
            // callbacks were dropped.
            for (holder in listOf(dispatcher, dispatcher.frameClock)) {
                ReflectionHelpers.setField(holder, "choreographer", Choreographer.getInstance())
            }
            // Clearing these flags lets the dispatcher schedule again; left true from a callback
            // that was dropped, they would make it wait for work that never runs and post nothing
            // more.
            ReflectionHelpers.setField(dispatcher, "scheduledTrampolineDispatch", false)
            ReflectionHelpers.setField(dispatcher, "scheduledFrameDispatch", false)
            // setup takes the activity through create, start, resume and visible; the first idle
            // lets the first composition settle.
            return Ui(Robolectric.buildActivity(MainActivity::class.java).setup().get()).also { it.idle() }
        }
    }

    /** Runs what is due and lays out what changed, as a frame drawn on a device would. */
    @OptIn(ExperimentalComposeUiApi::class)
    fun idle(millis: Long = 500) {
        // Advances the paused looper by millis so delayed work fires, forces a Compose measure and
        // layout because the paused choreographer draws no frames, then runs whatever that layout
        // posted.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
        root(activity.window.decorView)!!.measureAndLayoutForTest()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Searches depth-first from the decor view for the first view that is a Compose root; null
     * when no view implements RootForTest.
     */
    private fun root(view: View): RootForTest? = view as? RootForTest
        ?: (view as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { root(g.getChildAt(it)) } }

    private fun nodes() = root(activity.window.decorView)!!.semanticsOwner.getAllSemanticsNodes(mergingEnabled = true)

    private fun textsOf(node: SemanticsNode): List<String> = with(node.config) {
        getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } +
            getOrNull(SemanticsProperties.ContentDescription).orEmpty() +
            listOfNotNull(getOrNull(SemanticsProperties.EditableText)?.text)
    }

    /** Every text, content description and field value on screen. */
    fun texts(): List<String> = nodes().flatMap { textsOf(it) }

    fun shows(text: String) = texts().any { text in it }

    /**
     * Matches by substring, not equality, taking the first node in tree order that both has the
     * action and shows label; the failure lists every text on screen.
     */
    private fun node(label: String, action: SemanticsPropertyKey<*>) =
        nodes().firstOrNull { n -> n.config.contains(action) && textsOf(n).any { label in it } }
            ?: throw AssertionError("nothing to act on shows \"$label\" in ${texts()}")

    fun click(label: String) {
        node(label, SemanticsActions.OnClick).config[SemanticsActions.OnClick].action!!()
        idle()
    }

    /** Types into the field whose label shows [label], replacing its text as a keyboard would. */
    fun type(label: String, text: String) {
        node(label, SemanticsActions.SetText).config[SemanticsActions.SetText].action!!(AnnotatedString(text))
        idle()
    }

    fun field(label: String): String =
        node(label, SemanticsActions.SetText).config[SemanticsProperties.EditableText].text

    fun back() {
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
    }
}
