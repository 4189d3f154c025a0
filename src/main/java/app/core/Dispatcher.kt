/*
 * Dispatcher carries an integer tag and an untyped target, and each interface method casts the
 * target to the one type it needs, so one class can act as a flow, listener, factory, menu
 * callback or text-input handler. The secondary constructors fix the tag and build a matching
 * target, and the companion functions add two more such builders. In onSuccess, onError and get
 * the tag picks the branch. In the other methods the target's type alone decides. Calling a method
 * that does not match the way an instance was built fails with a ClassCastException, so callers
 * must pair each construction with its own methods.
 */
package app.core

import android.content.ClipData
import android.content.Context
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import android.view.ContentInfo
import android.view.MenuItem

import backend.InstanceFactory

import camera.CameraResource

import checks.Conditions

import codec.CodeTable

import com.google.android.gms.internal.mlkit_vision_face_bundled.wf
import com.google.android.gms.internal.mlkit_vision_face_bundled.xf
import com.google.android.gms.internal.mlkit_vision_face_bundled.zf

import compat.ContentInfoBuilders
import compat.CreationState
import compat.Creator
import compat.Registration

import concurrent.StateCell

import content.ContentBuilder
import content.ContentPayload
import content.TypedId

import crypto.CipherEngine
import crypto.CipherFactory

import defaults.DefaultTarget

import detection.ContextSource

import errors.Failures

import events.CompletionListener

import flow.FusibleStream
import flow.SharedStream
import flow.Stream
import flow.StreamFusion

import futures.FutureState
import futures.ResultCallback

import geometry.BoundsAccumulator

import guard.GuardedWork

import holders.ValueHolder

import inject.Binding

import input.EditingValue
import input.InputConfiguration

import io.flutter.plugin.editing.ListenableEditingState
import io.flutter.plugin.editing.TextInputPlugin
import io.flutter.plugin.platform.PlatformViewsController2

import java.security.NoSuchAlgorithmException

import javax.crypto.NoSuchPaddingException

import kotlin.coroutines.Continuation
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.FlowCollector

import logging.DebugLog

import menu.CascadingPopup
import menu.MenuEntry
import menu.MenuModel
import menu.PresenterCallback
import menu.ShownMenu
import menu.SubMenuModel

import provider.Source

import recorder.VideoRecorder

import registry.Registry

import rendering.RendererListener
import rendering.RendererSlot

import storage.ContextReader
import storage.EventStore
import storage.SchemaHelper

import streams.StreamOperator

import support.EventScheduler

import tasks.PendingTask

import util.AtomicCells
import util.DelayedMenuAction

import values.InstanceHolder

import widget.ActionPresenter
import widget.MenuHoverListener

class Dispatcher(val tag: Int, var target: Any?) :
    FusibleStream,
    Stream,
    StreamOperator,
    InstanceFactory,
    Binding,
    GuardedWork,
    CompletionListener,
    CipherFactory,
    RendererListener,
    ContentBuilder,
    ResultCallback,
    MenuHoverListener,
    PresenterCallback {

    constructor(context: Context) : this(
        23,
        kotlin.run {
            // Both required builder properties are set, so the missing-properties branch never runs
            val flags = (1 or 2).toByte()
            // The flags value is always 3, so only the TaggedValue branch is taken, and the result
            // becomes the target under tag 23.
            if (flags.toInt() == 3) {
                TaggedValue(
                    23,
                    zf(
                        context,
                        ContextSource(context),
                        xf(context, wf(), 0)
                    )
                )
            } else {
                // Each bit of flags that is clear adds its property name to the message, so a
                // value of 1 would report only the second name.
                val builder = StringBuilder()
                if ((flags.toInt() and 1) == 0) {
                    builder.append(" enableFirelog")
                }
                if ((flags.toInt() and 2) == 0) {
                    builder.append(" firelogEventType")
                }
                Failures.raise("Missing required properties:" + builder.toString())
                throw NullPointerException()
            }
        }
    )

    /**
     * Tag 1 wraps a cell that starts as PENDING, which markCreated later moves to CREATED.
     */
    constructor(creator: Creator) : this(1,
        AtomicCells.of(CreationState.PENDING)
    )

    constructor(kind: Int) : this(kind,
        when (kind) {
            // Kind 5 starts with no target. setCallback must fill it before get() runs, or get()
            // throws IllegalStateException.
            5 -> null
            6 -> ValueHolder()
            // From API 28, createAsync gives a main-thread handler whose messages are asynchronous
            // and so are not held back by synchronization barriers. Older versions fall back to an
            // ordinary handler.
            22 -> if (Build.VERSION.SDK_INT >= 28) Handler.createAsync(Looper.getMainLooper())
            else Handler(Looper.getMainLooper())
            else -> DefaultTarget.INSTANCE
        }
    )

    /**
     * Tag 15 keeps whatever ContentInfoBuilders.create returns. build and the three setters below
     * cast that object to ContentInfo.Builder.
     */
    constructor(data: ClipData, source: Int) : this(15,
        ContentInfoBuilders.create(data, source)
    )

    override fun onSuccess(o: Any?) {
        when (tag) {
            // Tag 9 holds a VideoRecorder and ends the recording with the error and cause already
            // stored on it.
            9 -> {
                DebugLog.debug("Recorder", "Encodings end successfully.")

                val recorder = target as VideoRecorder
                recorder.finalizeRecording(recorder.pendingError, recorder.pendingCause)
            }
            17 -> {
                return
            }
            // Tags with no branch of their own fall to the last case, which expects the target to
            // be another Dispatcher that wraps a FutureState.
            18 -> (target as PendingTask).run()
            else -> {
                val state = (target as Dispatcher).target as FutureState
                state.listener.onDone()
            }
        }
    }

    override fun onError(th: Throwable) {
        when (this.tag) {
            9 -> {
                val recorder = target as VideoRecorder
                // This check fails when there is no in-progress recording. An already finalized
                // recording is left alone, so it is never finalized twice.
                Conditions.checkState("In-progress recording shouldn't be null", recorder.inProgressRecording != null)
                val inProgressRecording = recorder.inProgressRecording
                if (!inProgressRecording.isFinalized) {
                    DebugLog.debug("Recorder", "Encodings end with error: $th")
                    with(recorder) {
                        // The code passed is 8 when the recorder has no output and 6 otherwise,
                        // and the throwable is passed with it as the cause.
                        finalizeRecording(
                            if (output == null) 8 else 6,
                            th
                        )
                    }
                }
            }
            17 -> (target as CameraResource).close()
        }
    }

    override fun build(): ContentPayload = ContentPayload(TaggedValue((target as ContentInfo.Builder).build()))
    @Throws(NoSuchAlgorithmException::class, NoSuchPaddingException::class)
    override fun getCipher(s: String?): Any? = (target as CipherEngine).create(s, null)
    override fun clearListener() {
        (target as RendererSlot).renderer = null
    }
    override fun schedulePendingContexts(): Any? {
        // The target must be a Pair of the EventStore (first) and the EventScheduler (second).
        val backend = target as Pair<*, *>
        val db = (backend.first as EventStore).database()
        db.beginTransaction()
        val contexts = try {
            // The join keeps only contexts that have at least one stored event, and distinct stops
            // a context with many events from being listed more than once.
            val cursor = db.rawQuery("SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id", arrayOf<String>())
            val found = EventStore.withCursor(cursor, ContextReader.INSTANCE)
            db.setTransactionSuccessful()
            found
        } finally {
            // endTransaction commits only when setTransactionSuccessful was reached. If the query
            // or cursor read throws, the transaction rolls back and the exception propagates.
            db.endTransaction()
        }
        // Scheduling runs after the transaction has closed, so scheduler work never holds the
        // database transaction open. Each found context is scheduled with 1 and false.
        contexts.forEach {
            (backend.second as EventScheduler).schedule(it, 1, false)
        }
        return null
    }
    override fun onCancel() {}
    private fun logFailure(throwable: Throwable?) {}
    override fun newFlow(context: CoroutineContext, capacity: Int, overflow: BufferOverflow): Stream = StreamFusion.fuse(this, context, capacity, overflow)
    override fun emit(collector: FlowCollector<Any?>, continuation: Continuation<Any?>): Any? = (target as SharedStream).emit(collector, continuation).let { COROUTINE_SUSPENDED }
    override fun onMenuItemSelected(menuBuilder: MenuModel, menuItem: MenuEntry) {
        val popup = target as CascadingPopup
        val handler = popup.handler
        // All pending delayed menu actions are cancelled first, even when the menu turns out not
        // to be shown.
        handler.removeCallbacksAndMessages(null)
        val shownMenus = popup.shownMenus
        val size = shownMenus.size
        var index = 0
        // This is a linear search by identity that leaves -1 when menuBuilder is not among the
        // shown menus.
        while (true) {
            if (index >= size) {
                index = -1
                break
            }
            if (menuBuilder === shownMenus.get(index).menu) {
                break
            }
            index += 1
        }
        if (index == -1) return
        val nextIndex = index + 1
        // With three shown menus, a match at index 1 passes shownMenus[2], and a match at index 2
        // passes null because nothing follows the last one.
        val nextMenu: ShownMenu? = if (nextIndex < shownMenus.size) shownMenus.get(nextIndex) else null
        val runnable = DelayedMenuAction(this, nextMenu, menuItem, menuBuilder)
        val runAtMillis = 200L + SystemClock.uptimeMillis()
        // The menu itself is the message token, which lets onMenuItemAction cancel exactly this
        // pending action within its 200 ms delay.
        handler.postAtTime(runnable, menuBuilder, runAtMillis)
    }
    override fun onMenuItemAction(menuBuilder: MenuModel, menuItem: MenuItem) {
        val handler = (target as CascadingPopup).handler
        handler.removeCallbacksAndMessages(menuBuilder)
    }
    override fun onMenuClosed(menuBuilder: MenuModel, closeAll: Boolean) {
        if (menuBuilder is SubMenuModel) {
            // Closing a submenu also closes the root of its parent menu, passing false.
            menuBuilder.parentMenu.rootMenu().close(false)
        }
        val callback = (target as ActionPresenter).callback
        if (callback != null) callback.onMenuClosed(menuBuilder, closeAll)
    }
    override fun onSubMenuSelected(subMenu: MenuModel): Boolean {
        val presenter = target as ActionPresenter
        // The presenter's own menu is never forwarded. The result is false when it is selected or
        // when no callback is set.
        if (subMenu !== presenter.menu) {
            (subMenu as SubMenuModel).item.javaClass
            val callback = presenter.callback
            if (callback != null) return callback.onSubMenuSelected(subMenu)
        }
        return false
    }

    override fun get(): Any? = when (tag) {
        // Tag 5 delegates to the Binding stored by setCallback.
        5 -> (target as Binding?).let {
            when (it) {
                null -> throw (IllegalStateException())
                else -> it.get()
            }
        }
        else -> {
            (target as Source).get().let { context ->
                SchemaHelper(4, context as Context, "com.google.android.datatransport.events")
            }
        }
    }
    fun markCreated() {
        val cell = target as StateCell
        // The swap to CREATED is atomic, so concurrent callers each see the state that was there
        // before. Only a previous CREATING throws, while PENDING or CREATED passes.
        val andSet = StateCell.STATE_UPDATER.getAndSet(cell, CreationState.CREATED)
        if (andSet == CreationState.CREATING) {
            throw NullPointerException()
        }
    }
    // Fails before any suspension point is reached
    suspend fun resumeCoroutine() {
        throw NullPointerException()
    }
    fun disposeView(viewId: Int) {
        val target1 = target as PlatformViewsController2
        // The id is removed from t before the lookup, so it is gone even when the view turns out
        // to be unknown.
        target1.t.remove(viewId)
        if (target1.n.get(viewId) == null) {
            Log.e("PlatformViewsController2", "Disposing unknown platform view with id: ${viewId}")
            return
        }
        Failures.abort()
    }
    fun removeRegistration(registration: Registration) {
        // Persistent registrations are never removed here. Removal locks the entries list so it
        // cannot interleave with other code that synchronizes on the same list.
        if (!registration.persistent) {
            val registry = target as Registry
            synchronized(registry.entries) {
                registry.entries.remove(registration)
            }
        }
    }

    override fun setExtras(sd: Bundle) {
        ContentInfoBuilders.setExtras(target as ContentInfo.Builder, sd)
    }
    override fun setContentUri(uri: Uri?) {
        ContentInfoBuilders.setLinkUri(target as ContentInfo.Builder, uri)
    }
    override fun setFlags(flags: Int) {
        ContentInfoBuilders.setFlags(target as ContentInfo.Builder, flags)
    }
    override fun setRenderer(b: io.flutter.embedding.engine.renderer.j_2) {
        (target as RendererSlot).renderer = b
    }
    fun onEditingStateChanged(state: EditingValue) {
        val plugin = this.target as TextInputPlugin
        val view = plugin.a

        // The comparison runs only when plugin.i is still false and the previous region is
        // non-empty with a start of 0 or more. Otherwise plugin.i keeps its value.
        if (!plugin.i) {
            val previous = plugin.o
            if (previous != null) {
                val start = previous.regionStart
                if (start >= 0) {
                    val end = previous.regionEnd
                    if (end > start) {
                        val length = end - start
                        var changed = true
                        // When the region lengths differ, changed stays true. For example, a
                        // previous region [2,5) holding "abc" and a new region [0,3) holding "abc"
                        // match at every offset, so changed becomes false.
                        if (length == state.regionEnd - state.regionStart) {
                            var offset = 0
                            while (true) {
                                if (offset >= length) {
                                    changed = false
                                    break
                                }
                                if (previous.text[offset + start] != state.text[offset + state.regionStart]) {
                                    break
                                }
                                offset++
                            }
                        }
                        plugin.i = changed
                    }
                }
            }
        }
        plugin.o = state
        plugin.h.f(state)
        // The new state is stored and passed to h.f before the restart, so restartInput sees the
        // updated value, and plugin.i is cleared afterwards.
        if (plugin.i) {
            plugin.b.restartInput(view)
            plugin.i = false
        }
    }
    fun updateEditableRect(width: Double, height: Double, transform: DoubleArray) {
        val plugin = target as TextInputPlugin
        val bounds = DoubleArray(4)
        // The transform is read as a column-major 4x4 matrix, with translation at 12 and 13 and w
        // at 15. It counts as affine only when 3 and 7 are zero and 15 is one.
        val isAffine = (transform[3] == 0.0) && (transform[7] == 0.0) && (transform[15] == 1.0)
        val offsetX = transform[12]
        val perspective = transform[15]
        // The bounds start at the transformed origin, with min and max equal: [0] min x, [1] max
        // x, [2] min y, [3] max y. The three other corners then widen them.
        bounds[1] = offsetX / perspective
        bounds[0] = bounds[1]
        bounds[3] = transform[13] / perspective
        bounds[2] = bounds[3]
        val accumulator = BoundsAccumulator()
        accumulator.let {
            it.isAffine = isAffine
            it.matrix = transform
            it.bounds = bounds
            it.include(width, 0.0)
            it.include(width, height)
            it.include(0.0, height)
            val density = plugin.a.context.resources.displayMetrics.density
            val scaleFactor = density.toDouble()
            // Left and top are truncated and right and bottom are rounded up, so the pixel
            // rectangle covers the whole area. For example, a max x of 50.3 at density 2 gives a
            // right edge of ceil(100.6) = 101.
            plugin.m = Rect(
                (bounds[0] * scaleFactor).toInt(),
                (bounds[2] * scaleFactor).toInt(),
                Math.ceil(bounds[1] * scaleFactor).toInt(),
                Math.ceil(bounds[3] * scaleFactor).toInt()
            )
        }
    }
    fun attachInput(clientId: Int, configuration: InputConfiguration) {
        val plugin = target as TextInputPlugin
        // The order matters here. h.e is called on the old editing state before h is replaced, and
        // a is called only on the new one at the end.
        plugin.c()
        plugin.f = configuration
        plugin.e = TypedId(2, clientId)
        plugin.h.e(plugin)
        val obj = configuration.stateHolder
        // The new state is seeded from the second element of the configuration's stateHolder, or
        // from null when there is none.
        plugin.h = ListenableEditingState(if (obj != null) {
            obj.second as EditingValue
        } else {
            null
        }, plugin.a)
        plugin.d(configuration)
        plugin.i = true

        // plugin.p is cleared only for client type 3. plugin.m is reset so the next
        // updateEditableRect sets it again.
        if (plugin.e.type == 3) {
            plugin.p = false
        }
        plugin.m = null
        with(plugin.h) { a(plugin) }
    }

    companion object {
        @JvmStatic
        fun create(code: Int): Dispatcher {
            // Tag 12 holds the wrapped result of looking up the code in CodeTable.
            val encoding = CodeTable.lookup(code)
            return Dispatcher(12, InstanceHolder.wrap(encoding))
        }

        @JvmStatic
        fun setCallback(dispatcher: Dispatcher, cb: Binding) {
            // A callback can be set only once. A second call throws and leaves the first one in
            // place.
            if (dispatcher.target as Binding? != null) {
                throw IllegalStateException()
            } else dispatcher.target = cb
        }

        // Digits 0-9, '#' and '*'
        @JvmStatic
        fun isDtmfKey(code: Int): Boolean {
            // For example, 35 and 48 give true, and 43 gives false.
            return ((code >= 48) && (code <= 57)) || code == 35 || code == 42
        }
    }
}
