/*
 * Robolectric unit tests for small helpers, mostly MultiTypeHolder, whose behavior depends on the
 * kind or the type of value it is given. Other tests cover parcel round trips, target release,
 * resource tasks and request codes. Each test builds fresh objects and checks worked numbers for
 * insets, backoff and edges.
 */
package app

import android.app.Activity
import android.content.Intent
import android.content.IntentSender
import android.os.Binder
import android.os.Handler
import android.os.Looper
import android.os.Parcel
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.view.WindowInsetsCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.H_2
import app.dispatch.RunnableTask
import app.result.ActivityResult
import app.result.IntentSenderRequest
import app.result.RequestCodeGenerator
import app.result.Resource
import app.result.ResourceHolder
import app.tasks.ResourceTask
import app.wrap.MultiTypeHolder
import errors.NetworkFailureException
import headers.HeaderBuilder
import layout.ItemLayoutParams
import model.SegmentPath
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import registry.TargetHandle
import registry.TargetRegistry
import runtime.TokenRefreshHolder
import runtime.TokenRefresher
import viewsupport.WindowInsetsData
import java.util.concurrent.atomic.AtomicLong

@RunWith(RobolectricTestRunner::class)
class HelpersTest {
    /**
     * Writes the value, rewinds to position 0 so the creator reads from the start, and recycles
     * the parcel after reading; without the rewind, reading would begin past the written data.
     */
    private fun <T> roundTrip(value: android.os.Parcelable, creator: android.os.Parcelable.Creator<T>): T {
        val parcel = Parcel.obtain()
        value.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        return creator.createFromParcel(parcel).also { parcel.recycle() }
    }

    @Test
    fun resultsReadBackFromAParcel() {
        // An Intent with an extra checks that the flag-1 path reads the whole intent back.
        val withData = roundTrip(ActivityResult(Intent("a.b.C").putExtra("k", 7), Activity.RESULT_OK), ActivityResult.CREATOR)
        assertEquals(Activity.RESULT_OK, withData.resultCode)
        assertEquals(7, withData.data!!.getIntExtra("k", 0))
        // A null intent takes the other flag path, and toString shows data=null.
        val without = roundTrip(ActivityResult(null, 5), ActivityResult.CREATOR)
        assertEquals("ActivityResult{resultCode=5, data=null}", without.toString())

        // A Binder gives the IntentSender a token to compare against after the round trip.
        val sender = IntentSender(Binder())
        val request = roundTrip(IntentSenderRequest(sender, null, 3, 1), IntentSenderRequest.CREATOR)
        assertEquals(sender, request.intentSender)
        assertNull(request.fillInIntent)
        assertEquals(3, request.flagsMask)
        assertEquals(1, request.flagsValues)
        // newArray returns nulls of the requested length.
        assertEquals(4, ActivityResult.CREATOR.newArray(4).size)
    }

    @Test
    fun releasingATargetRemovesItsReferencesThenTheTarget() {
        val registry = TargetRegistry()
        val handle = TargetHandle("query")
        // Target 9 is placed in all four places that release must clear.
        registry.targets[9] = handle
        registry.handles["query"] = 9
        registry.store.addReference("doc/1", 9)
        registry.router.delegate().references.add("doc/1")
        registry.router.delegate().targets.add(handle)

        // Kind 1 releases target 9, removing it from every map and set.
        RunnableTask(registry, 9, 1).run()
        assertTrue(registry.targets.isEmpty() && registry.handles.isEmpty())
        assertTrue(registry.router.delegate().references.isEmpty() && registry.router.delegate().targets.isEmpty())
        // A second release of the same number finds nothing and fails with IllegalStateException
        // naming the number.
        val e = assertThrows(IllegalStateException::class.java) { RunnableTask(registry, 9, 1).run() }
        assertEquals("Tried to release nonexistent target: 9", e.message)
    }

    /**
     * Records each lifecycle call so the tests can assert their order; a non-null failure is
     * thrown from execute.
     */
    private class FakeResource(var done: Boolean, val failure: RuntimeException?) : Resource {
        val calls = ArrayList<String>()
        override fun isDone() = done
        override fun execute() { calls.add("execute"); failure?.let { throw it } }
        override fun close() { calls.add("close") }
        override fun reset() { calls.add("reset") }
    }

    @Test
    fun resourceTaskRunsSkipsFailsAndResets() {
        val parent = ResourceHolder(null, null)
        val done = FakeResource(true, null)
        // A resource that is already done is neither executed nor closed.
        ResourceTask(ResourceHolder(done, parent), 0).run()
        assertTrue(done.calls.isEmpty())

        val boom = IllegalStateException("boom")
        val failing = FakeResource(false, boom)
        // A failing execute still closes the resource, and the exception is stored on the parent
        // holder instead of escaping run.
        ResourceTask(ResourceHolder(failing, parent), 0).run()
        assertEquals(listOf("execute", "close"), failing.calls)
        assertSame(boom, parent.error)

        // Kind 1 resets the resource instead of executing it.
        ResourceTask(ResourceHolder(done, parent), 1).run()
        assertEquals(listOf("reset"), done.calls)
    }

    @Test
    fun countsCollectsAndPrintsHeaders() {
        // Kind 20 holds an AtomicLong, so two increments give 2.
        val counter = MultiTypeHolder(20)
        counter.increment()
        counter.increment()
        assertEquals(2L, (counter.value as AtomicLong).get())

        val parents = MultiTypeHolder(4)
        // Kind 4 holds a collection of paths: the first add returns true, a duplicate returns
        // false, and a two-segment path is refused with IllegalStateException.
        assertTrue(parents.addToCollection(SegmentPath(listOf("rooms", "r1", "messages"))))
        assertFalse(parents.addToCollection(SegmentPath(listOf("rooms", "r1", "messages"))))
        assertThrows(IllegalStateException::class.java) { parents.addToCollection(SegmentPath(listOf("rooms", "r1"))) }

        val headers = HeaderBuilder()
        headers.entries.addAll(listOf("a", "1", "b", "2", "c"))
        // Pairs print as name-colon-value lines, and the unpaired trailing "c" is dropped.
        assertEquals("a: 1\nb: 2\n", MultiTypeHolder(headers).toString())
    }

    @Test
    fun tokenRefreshBacksOffUpTo960Seconds() {
        // The empty refresh task means only delaySeconds is observed.
        val refresher = TokenRefresher(Handler(Looper.getMainLooper())) {}
        val holder = MultiTypeHolder(TokenRefreshHolder(refresher), 9)
        // From 30, each network failure doubles the delay: 60, 120, 240, 480, then it stays capped
        // at 960.
        val delays = (1..7).map { holder.onFailure(NetworkFailureException("offline")); refresher.delaySeconds }
        assertEquals(listOf(60L, 120L, 240L, 480L, 960L, 960L, 960L), delays)
        // A delay of 45 becomes 30 after a network failure rather than 90, and a failure that is
        // not a network failure leaves it unchanged.
        refresher.delaySeconds = 45
        holder.onFailure(NetworkFailureException("offline"))
        assertEquals(30L, refresher.delaySeconds)
        holder.onFailure(IllegalStateException("not a network failure"))
        assertEquals(30L, refresher.delaySeconds)
    }

    @Test
    fun decoratedEdgesAddInsetsAndMargins() {
        val view = View(RuntimeEnvironment.getApplication())
        view.layoutParams = ItemLayoutParams(10, 10).apply {
            decorInsets.set(8, 0, 6, 0)
            leftMargin = 4
            rightMargin = 2
        }
        // Places the left edge at 100 and the right edge at 200.
        view.layout(100, 0, 200, 10)
        val holder = MultiTypeHolder(5)
        // Left edge: 100 minus 8 of inset minus 4 of margin gives 88; right edge: 200 plus 6 plus
        // 2 gives 208.
        assertEquals(88, holder.getDecoratedLeft(view))
        assertEquals(208, holder.getDecoratedRight(view))
    }

    @Test
    fun coordinatorHandsInsetsToTheBehaviorOfAChildThatFitsSystemWindows() {
        val parent = CoordinatorLayout(RuntimeEnvironment.getApplication())
        var seenTop = -1
        // The child must fit system windows for its behavior to be handed the insets.
        val child = View(parent.context).apply { fitsSystemWindows = true }
        parent.addView(child, CoordinatorLayout.LayoutParams(10, 10).apply {
            behavior = object : CoordinatorLayout.Behavior<View>() {
                override fun onApplyWindowInsets(layout: CoordinatorLayout, view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
                    seenTop = insets.systemWindowInsetTop
                    return insets.consumeSystemWindowInsets()
                }
            }
        })
        // With kind 0 and a CoordinatorLayout, the top of 24 reaches the behavior, and its
        // consumed result comes back as a consumed WindowInsetsData.
        val result = MultiTypeHolder(parent, 0).onApplyWindowInsets(parent, WindowInsetsData(0, 24, 0, 48))!!
        assertEquals(24, seenTop)
        assertTrue(result.impl.isConsumed())
    }

    /**
     * Records the last result so the test can see which request code and data arrived.
     */
    class ResultFragment : DialogFragment() {
        var received: Triple<Int, Int, Intent?>? = null
        @Deprecated("Deprecated in Java")
        override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
            received = Triple(requestCode, resultCode, data)
        }
    }

    @Test
    fun anActivityResultReachesTheFragmentThatLaunched() {
        val manager = H_2()
        val fragment = ResultFragment()
        // Records this fragment against request code 42.
        manager.launchForResult(fragment, 42)
        val data = Intent("done")
        // Kind 8 delivers the result to the launching fragment under its own code, 42.
        MultiTypeHolder(manager, 8).onActivityResult(ActivityResult(data, Activity.RESULT_OK))
        assertEquals(Triple(42, Activity.RESULT_OK, data), fragment.received)

        fragment.received = null
        // A second result finds no pending launch, so nothing is delivered: each launch gets one
        // result.
        MultiTypeHolder(manager, 8).onActivityResult(ActivityResult(data, Activity.RESULT_OK))
        assertNull(fragment.received)
    }

    @Test
    fun requestCodesStayAboveTheFragmentRange() {
        // Over 1000 draws, every code stays at or above 65536, clear of the 16-bit range used for
        // fragment request codes.
        repeat(1000) { assertTrue(RequestCodeGenerator.instance() >= 65536) }
    }
}
