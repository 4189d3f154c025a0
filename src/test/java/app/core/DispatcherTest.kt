/*
 * Robolectric tests that fix how Dispatcher behaves for each kind number and each wrapped object.
 * They cover the target built for a kind, DTMF tones, event scheduling, content building, ciphers,
 * renderers, platform views, recordings, menus, streams and text input. Each test builds a fresh
 * Dispatcher and then checks the plain objects it wraps, so any lasting state lives in those
 * objects. RestartCountingShadow replaces InputMethodManager so that input restarts can be
 * counted. Menu timing is driven by advancing the main looper with ShadowLooper.
 */
package app.core

import android.content.ClipData
import android.graphics.Rect
import android.net.Uri
import android.os.*
import android.view.ContentInfo
import android.view.View
import android.view.inputmethod.InputMethodManager
import camera.CameraResource
import com.google.android.gms.internal.mlkit_vision_face_bundled.zf
import compat.*
import concurrent.StateCell
import content.TypedId
import crypto.CipherEngine
import defaults.DefaultTarget
import detection.ContextSource
import flow.SharedStream
import futures.FutureState
import holders.ValueHolder
import inject.Binding
import input.EditingValue
import input.InputConfiguration
import io.flutter.embedding.engine.renderer.j_2
import io.flutter.plugin.editing.TextInputPlugin
import io.flutter.plugin.platform.PlatformViewsController2
import java.security.NoSuchAlgorithmException
import java.util.concurrent.TimeUnit
import javax.crypto.Cipher
import kotlin.coroutines.*
import kotlin.coroutines.intrinsics.*
import kotlinx.coroutines.*
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import menu.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.*
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.*
import recorder.VideoRecorder
import registry.Registry
import rendering.RendererSlot
import storage.EventStore
import storage.SchemaHelper
import support.EventScheduler
import tasks.PendingTask
import transport.EventContext
import widget.ActionPresenter

@Implements(InputMethodManager::class)
class RestartCountingShadow : ShadowInputMethodManager() {
    var restarts = 0

    @Implementation
    override fun restartInput(view: View) {
        restarts++
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RestartCountingShadow::class])
class DispatcherTest {
    private val context = RuntimeEnvironment.getApplication()

    /**
     * Building from a Context gives tag 23, and the zf it wraps must hold that very context,
     * checked by identity.
     */
    @Test
    fun faceDetectionLoggerIsMadeForTheContext() {
        val value = Dispatcher(context).target as TaggedValue
        assertEquals(23, value.tag)
        assertSame(context, (value.value as zf).context)
    }

    /**
     * A Creator gets a StateCell that starts at PENDING, and markCreated must leave CREATED in the
     * dispatcher's target.
     */
    @Test
    fun markCreatedSwapsPendingForCreated() {
        val dispatcher = Dispatcher(object : Creator {})
        assertEquals(CreationState.PENDING, (dispatcher.target as StateCell).state)
        dispatcher.markCreated()
        assertEquals(CreationState.CREATED, (dispatcher.target as StateCell).state)
    }

    /**
     * No object is passed, so the number alone picks the target; the Handler is checked through
     * its looper because two Handlers never compare equal.
     */
    @Test
    fun kindPicksTheTarget() {
        assertNull(Dispatcher(5).target)
        assertTrue(Dispatcher(6).target is ValueHolder)
        assertSame(Looper.getMainLooper(), (Dispatcher(22).target as Handler).looper)
        assertSame(DefaultTarget.INSTANCE, Dispatcher(7).target)
    }

    /**
     * A kind-5 dispatcher has no binding yet, so get throws. After setCallback it forwards to the
     * binding made from '1', which is keypad index 0, giving row 697 and column 1209. A second
     * setCallback throws even when the dispatcher itself is passed.
     */
    @Test
    fun lateBindingAnswersOnceSetAndOnlyThen() {
        val dispatcher = Dispatcher(5)
        assertThrows(IllegalStateException::class.java) { dispatcher.get() }
        Dispatcher.setCallback(dispatcher, Dispatcher.create('1'.code).target as Binding)
        assertEquals(Pair(697, 1209), dispatcher.get())
        assertThrows(IllegalStateException::class.java) { Dispatcher.setCallback(dispatcher, dispatcher) }
    }

    /**
     * '5' is keypad index 4, so row 4/3=1 gives 770 and column 4%3=1 gives 1336; '#' is index 11
     * (941, 1477) and '*' is index 9 (941, 1209), as in CodeTable.
     */
    @Test
    fun encodingHoldsTheDtmfTones() {
        assertEquals(12, Dispatcher.create('5'.code).tag)
        assertEquals(
            listOf(Pair(770, 1336), Pair(941, 1477), Pair(941, 1209)),
            "5#*".map { (Dispatcher.create(it.code).target as Binding).get() })
    }

    /**
     * Digits, '#' and '*' are exactly the twelve keys of CodeTable's keypad string.
     */
    @Test
    fun dtmfKeysAreDigitsHashAndStar() {
        assertTrue("0123456789#*".all { Dispatcher.isDtmfKey(it.code) })
    }

    /**
     * In ASCII, '/' sits just below '0' and ':' just above '9', so they catch an off-by-one range
     * check; a non-key binding gives null rather than throwing.
     */
    @Test
    fun otherCodesAreNoDtmfKeys() {
        assertFalse("/:A+".any { Dispatcher.isDtmfKey(it.code) })
        assertNull((Dispatcher.create('A'.code).target as Binding).get())
    }

    /**
     * Kind 1 with a ContextSource yields a SchemaHelper; opening readableDatabase creates the
     * database, so onCreate runs and the version reads 4.
     */
    @Test
    fun schemaHelperOpensTheEventsDatabase() {
        val helper = Dispatcher(1, ContextSource(context)).get() as SchemaHelper
        assertEquals("com.google.android.datatransport.events", helper.databaseName)
        assertEquals(4, helper.readableDatabase.version)
    }

    /**
     * Context 1 has two events, context 2 has one and context 3 has none. Each context with events
     * must be scheduled exactly once, with attempt 1 and force false, and never while the
     * transaction is still open.
     */
    @Test
    fun onlyContextsWithEventsAreScheduledOnceAfterTheTransaction() {
        val store = EventStore(SchemaHelper(4, context, "events"))
        val db = store.database()
        for (id in 1..3) db.execSQL("INSERT INTO transport_contexts VALUES (?, ?, ?, NULL)", arrayOf<Any>(id, "b$id", id))
        for (id in listOf(1, 1, 2)) db.execSQL("INSERT INTO events (context_id) VALUES (?)", arrayOf(id))
        val scheduled = ArrayList<String>()
        Dispatcher(1, Pair(store, object : EventScheduler {
            override fun schedule(context: EventContext, attempt: Int, force: Boolean) {
                assertFalse(db.inTransaction())
                scheduled += "${context.id} ${context.backendName} ${context.priority} $attempt $force"
            }
        })).schedulePendingContexts()
        // Sorted so that the check does not depend on the order in which contexts are scheduled.
        assertEquals(listOf("1 b1 1 1 false", "2 b2 2 1 false"), scheduled.sorted())
    }

    /**
     * The dispatcher acts as a ContentBuilder here; every value set must reach the platform
     * ContentInfo unchanged, so the clip, extras and URI are compared by identity.
     */
    @Test
    fun contentInfoIsBuiltWithEverythingSet() {
        val clip = ClipData.newPlainText("label", "text")
        val extras = Bundle()
        val uri = Uri.parse("https://example.com/a")
        val info = Dispatcher(clip, ContentInfo.SOURCE_CLIPBOARD).run {
            setExtras(extras)
            setContentUri(uri)
            setFlags(ContentInfo.FLAG_CONVERT_TO_PLAIN_TEXT)
            build().content.value as ContentInfo
        }
        assertSame(clip, info.clip)
        assertEquals(ContentInfo.SOURCE_CLIPBOARD, info.source)
        assertSame(extras, info.extras)
        assertSame(uri, info.linkUri)
        assertEquals(ContentInfo.FLAG_CONVERT_TO_PLAIN_TEXT, info.flags)
    }

    /**
     * A valid transformation comes back as a Cipher with that algorithm string; for an unknown
     * one, the NoSuchAlgorithmException from Cipher.getInstance escapes instead of a null result.
     */
    @Test
    fun cipherIsMadeForAKnownTransformationOnly() {
        val dispatcher = Dispatcher(1, CipherEngine())
        assertEquals("AES/GCM/NoPadding", (dispatcher.getCipher("AES/GCM/NoPadding") as Cipher).algorithm)
        assertThrows(NoSuchAlgorithmException::class.java) { dispatcher.getCipher("NoSuchCipher") }
    }

    /**
     * Two separate dispatchers share one RendererSlot, so the renderer set through the first must
     * be cleared through the second.
     */
    @Test
    fun rendererIsSetAndCleared() {
        val slot = RendererSlot()
        val renderer = object : j_2 {}
        Dispatcher(1, slot).setRenderer(renderer)
        assertSame(renderer, slot.renderer)
        Dispatcher(1, slot).clearListener()
        assertNull(slot.renderer)
    }

    /**
     * Only the non-persistent registration leaves the registry; removing the persistent one
     * changes nothing.
     */
    @Test
    fun onlyNonPersistentRegistrationsAreRemoved() {
        val kept = Registration(true)
        val dropped = Registration(false)
        val registry = Registry().apply { entries += listOf(kept, dropped) }
        Dispatcher(1, registry).run { removeRegistration(dropped); removeRegistration(kept) }
        assertEquals(listOf(kept), registry.entries)
    }

    /**
     * The id is present in both maps t and n: disposeView throws, yet the id must already be gone
     * from t when it does.
     */
    @Test
    fun disposingAKnownViewDropsItsIdAndAborts() {
        val controller = PlatformViewsController2().apply { t[1] = "view"; n[1] = "view" }
        assertThrows(IllegalStateException::class.java) { Dispatcher(1, controller).disposeView(1) }
        assertFalse(1 in controller.t)
    }

    /**
     * The id is in t but not in n: disposeView returns normally, removes the id and writes exactly
     * one log line under the controller's tag.
     */
    @Test
    fun disposingAnUnknownViewIsLogged() {
        val controller = PlatformViewsController2().apply { t[2] = "view" }
        Dispatcher(1, controller).disposeView(2)
        assertFalse(2 in controller.t)
        assertEquals(1, ShadowLog.getLogsForTag("PlatformViewsController2").size)
    }

    /**
     * onSuccess finalizes with the recorder's pendingError and pendingCause. onError keeps the
     * given cause, with error 8 when output is null and 6 when output is set.
     */
    @Test
    fun recordingEndsWithThePendingErrorOrTheEncodingError() {
        val recorder = VideoRecorder().apply { inProgressRecording = VideoRecorder.Recording(); pendingError = 4; pendingCause = Exception() }
        Dispatcher(9, recorder).onSuccess(null)
        assertEquals(4, recorder.inProgressRecording.error)
        assertSame(recorder.pendingCause, recorder.inProgressRecording.cause)
        for ((output, error) in listOf(null to 8, "file" to 6)) {
            val failing = VideoRecorder().apply { inProgressRecording = VideoRecorder.Recording(); this.output = output }
            val cause = Exception()
            Dispatcher(9, failing).onError(cause)
            assertEquals(error, failing.inProgressRecording.error)
            assertSame(cause, failing.inProgressRecording.cause)
        }
    }

    /**
     * Without a recording, onError throws with the given message. Once onSuccess has finalized the
     * recording, a later onError leaves the cause alone, and it stays null because pendingCause
     * was never set.
     */
    @Test
    fun recordingErrorNeedsARecordingNotYetFinalized() {
        val recorder = VideoRecorder()
        val dispatcher = Dispatcher(9, recorder)
        val error = assertThrows(IllegalStateException::class.java) { dispatcher.onError(Exception()) }
        assertEquals("In-progress recording shouldn't be null", error.message)
        recorder.inProgressRecording = VideoRecorder.Recording()
        dispatcher.onSuccess(null)
        dispatcher.onError(Exception())
        assertNull(recorder.inProgressRecording.cause)
    }

    /**
     * Success must leave the resource usable, so isClosed stays false until onError.
     */
    @Test
    fun cameraResourceIsClosedOnErrorOnly() {
        val resource = CameraResource()
        Dispatcher(17, resource).onSuccess(null)
        assertFalse(resource.isClosed)
        Dispatcher(17, resource).onError(Exception())
        assertTrue(resource.isClosed)
    }

    /**
     * The task must have run by the time onSuccess returns, with no looper idling in between.
     */
    @Test
    fun taskRunsOnSuccess() {
        var ran = false
        Dispatcher(18, PendingTask { ran = true }).onSuccess(null)
        assertTrue(ran)
    }

    /**
     * Kind 3 wraps another dispatcher that holds the FutureState, so onSuccess must reach the
     * listener through that inner dispatcher.
     */
    @Test
    fun futureListenerIsToldOnSuccess() {
        var done = false
        Dispatcher(3, Dispatcher(1, FutureState { done = true })).onSuccess(null)
        assertTrue(done)
    }

    /**
     * A replay cache of 3 keeps 1, 2 and 3 with no collector present, so every collection starts
     * with them. Requests of capacity 0 or -3 with SUSPEND must return the dispatcher itself; any
     * other overflow policy, or capacity 1, gives a new stream.
     */
    @Test
    fun streamsCollectTheSharedValuesDirectlyOrBuffered() = runBlocking {
        val dispatcher = Dispatcher(1, SharedStream(MutableSharedFlow<Any?>(3).apply { emit(1); emit(2); emit(3) }))
        assertSame(dispatcher, dispatcher.newFlow(EmptyCoroutineContext, 0, BufferOverflow.SUSPEND))
        assertSame(dispatcher, dispatcher.newFlow(EmptyCoroutineContext, -3, BufferOverflow.SUSPEND))
        assertNotSame(dispatcher, dispatcher.newFlow(EmptyCoroutineContext, 0, BufferOverflow.DROP_OLDEST))
        val direct = ArrayList<Any?>()
        // Collecting a SharedFlow never completes, so the direct emit delivers the replayed values
        // synchronously and then returns COROUTINE_SUSPENDED.
        assertSame(COROUTINE_SUSPENDED, dispatcher.emit({ direct += it }, Continuation(EmptyCoroutineContext) {}))
        assertEquals(listOf(1, 2, 3), direct)
        val buffered = dispatcher.newFlow(Dispatchers.Default, 1, BufferOverflow.SUSPEND)
        assertNotSame(dispatcher, buffered)
        val seen = ArrayList<Any?>()
        // flowOn moves only the upstream to Dispatchers.Default; the collector runs on
        // runBlocking's thread, so the plain list and the yield loop see the same values without
        // locking.
        val job = launch { suspendCoroutineUninterceptedOrReturn<Any?> { buffered.emit({ seen += it }, it) } }
        withTimeout(10_000) { while (seen.size < 3) yield() }
        // Cancelled because the shared flow never ends on its own.
        job.cancel()
        assertEquals(listOf(1, 2, 3), seen)
    }

    /**
     * The menus are shown in the given order, so the one after the first is the next menu that
     * DelayedMenuAction closes.
     */
    private fun showing(vararg menus: MenuModel) = CascadingPopup().apply { menus.mapTo(shownMenus, ::ShownMenu) }

    /**
     * Hovering an entry of root posts a 200 ms action: at 199 ms the next menu is still open, and
     * one more millisecond closes it and opens sub.
     */
    @Test
    fun hoverClosesTheNextMenuAndOpensTheSubmenuAfter200Ms() {
        val root = MenuModel()
        val next = MenuModel().apply { isOpen = true }
        val entry = MenuEntry(true)
        val sub = SubMenuModel(root, entry)
        Dispatcher(1, showing(root, next)).onMenuItemSelected(root, entry)
        ShadowLooper.idleMainLooper(199, TimeUnit.MILLISECONDS)
        assertTrue(next.isOpen)
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS)
        assertFalse(next.isOpen)
        assertTrue(sub.isOpen)
    }

    /**
     * Hover posts a message whose token is the hovered menu, and choosing an item removes it.
     * Hovering a menu that is not shown must post nothing and must also drop the message left by
     * the earlier hover.
     */
    @Test
    fun hoverOnAMenuNotShownOrEndedLeavesNoAction() {
        val shown = MenuModel()
        val other = MenuModel()
        val popup = showing(shown)
        Dispatcher(1, popup).run {
            onMenuItemSelected(shown, MenuEntry(true))
            assertTrue(popup.handler.hasMessages(0, shown))
            onMenuItemAction(shown, RoboMenuItem())
            assertFalse(popup.handler.hasMessages(0, shown))
            onMenuItemSelected(shown, MenuEntry(true))
            onMenuItemSelected(other, MenuEntry(true))
        }
        assertFalse(popup.handler.hasMessages(0, shown))
        assertFalse(popup.handler.hasMessages(0, other))
    }

    /**
     * Records each close as the menu followed by closeAll, and accepts every submenu.
     */
    private class Callback : PresenterCallback {
        val closed = ArrayList<Any>()

        override fun onMenuClosed(menuBuilder: MenuModel, closeAll: Boolean) {
            closed.addAll(listOf(menuBuilder, closeAll))
        }

        override fun onSubMenuSelected(subMenu: MenuModel) = true
    }

    /**
     * sub sits two levels below root, so closing must follow rootMenu up to root; the callback
     * still receives sub itself, with closeAll true.
     */
    @Test
    fun presenterClosesASubmenusRootAndTellsTheCallback() {
        val root = MenuModel().apply { isOpen = true }
        val sub = SubMenuModel(SubMenuModel(root, MenuEntry(true)), MenuEntry(true))
        val callback = Callback()
        val dispatcher = Dispatcher(1, ActionPresenter(root, callback))
        dispatcher.onMenuClosed(sub, true)
        assertFalse(root.isOpen)
        assertEquals(listOf(sub, true), callback.closed)
        assertTrue(dispatcher.onSubMenuSelected(sub))
    }

    /**
     * The presenter's own menu is refused even though the callback would accept it, and without a
     * callback every submenu is refused.
     */
    @Test
    fun presenterRefusesItsOwnMenuAndAnswersFalseWithoutCallback() {
        val root = MenuModel()
        assertFalse(Dispatcher(1, ActionPresenter(root, Callback())).onSubMenuSelected(root))
        assertFalse(Dispatcher(1, ActionPresenter(root, null)).onSubMenuSelected(SubMenuModel(root, MenuEntry(true))))
    }

    /**
     * Stores previous in o, applies state, checks that o and the value of h both now hold state,
     * and returns the number of restartInput calls seen on the shadowed InputMethodManager b.
     */
    private fun restartsAfter(previous: EditingValue, state: EditingValue): Int {
        val plugin = TextInputPlugin(View(context)).apply { o = previous }
        Dispatcher(1, plugin).onEditingStateChanged(state)
        assertSame(state, plugin.o)
        assertSame(state, plugin.h.value)
        return Shadow.extract<RestartCountingShadow>(plugin.b).restarts
    }

    /**
     * The old composing text is "abc" (positions 2 to 5 of "xxabc") and the new one is "abd" (0 to
     * 3), so the text differs and one restart is expected.
     */
    @Test
    fun editingStateRestartsInputWhenTheComposingTextChanges() {
        assertEquals(1, restartsAfter(EditingValue("xxabc", 2, 5), EditingValue("abd", 0, 3)))
    }

    /**
     * The same composing text "abc" at a new offset needs no restart; growing the region from 0..3
     * to 0..4 changes its length and needs one.
     */
    @Test
    fun composingRegionUnchangedOrChangedInLength() {
        assertEquals(0, restartsAfter(EditingValue("xxabc", 2, 5), EditingValue("abc", 0, 3)))
        assertEquals(1, restartsAfter(EditingValue("abc", 0, 3), EditingValue("abcd", 0, 4)))
    }

    /**
     * Passes width, height and a 16-value column-major matrix, and returns the Rect that
     * Dispatcher stored in m.
     */
    private fun rectOf(width: Double, height: Double, vararg matrix: Double): Rect? {
        val plugin = TextInputPlugin(View(context))
        Dispatcher(1, plugin).updateEditableRect(width, height, matrix)
        return plugin.m
    }

    /**
     * xhdpi scales by 2. The translation moves the box to x 10.3..20.2 and y 5.0..9.1, which scale
     * to 20.6..40.4 and 10.0..18.2. Rect(20, 10, 41, 19) rounds left and top down and right and
     * bottom up.
     */
    @Test
    @Config(qualifiers = "xhdpi")
    fun editableRectCoversTheBoxInPixels() {
        assertEquals(Rect(20, 10, 41, 19), rectOf(9.9, 4.1, 1.0, 0.0, 0.0, 0.0, 0.0, 1.0, 0.0, 0.0, 0.0, 0.0, 1.0, 0.0, 10.3, 5.0, 0.0, 1.0))
    }

    /**
     * m[3] is 0.1, so w = 0.1x + 1: corner (10, 0) becomes (5, 0) and (10, 6) becomes (5, 3),
     * while the corners at x = 0 keep w = 1. The bounds are then x 0..5 and y 0..6 at density 1.
     */
    @Test
    fun editableRectDividesEachCornerByItsPerspective() {
        assertEquals(Rect(0, 0, 5, 6), rectOf(10.0, 6.0, 1.0, 0.0, 0.0, 0.1, 0.0, 1.0, 0.0, 0.0, 0.0, 0.0, 1.0, 0.0, 0.0, 0.0, 0.0, 1.0))
    }

    /**
     * Attaching client 7 takes the plugin off the old editing state's listeners and makes e type 2
     * with id 7. h then holds the EditingValue from the configuration's stateHolder, with the
     * plugin as its only listener. i is set and the earlier Rect in m is cleared.
     */
    @Test
    fun attachInputSwapsTheClientAndItsEditingState() {
        val plugin = TextInputPlugin(View(context)).apply { m = Rect() }
        val old = plugin.h.apply { a(plugin) }
        val value = EditingValue("hi", -1, -1)
        val configuration = InputConfiguration(Pair("state", value))
        Dispatcher(1, plugin).attachInput(7, configuration)
        assertFalse(plugin in old.listeners)
        assertEquals(TypedId(2, 7), plugin.e)
        assertSame(configuration, plugin.f)
        assertSame(value, plugin.h.value)
        assertEquals(listOf(plugin), plugin.h.listeners)
        assertTrue(plugin.i)
        assertNull(plugin.m)
    }
}
