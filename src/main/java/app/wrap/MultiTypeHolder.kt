/*
 * Gathers many unrelated callback roles in one class: each instance keeps one value, and the
 * method called, sometimes with kind, decides what value is cast to. Kind 4 starts an empty map of
 * collection paths, 20 an AtomicLong, 3 and 2 hold content info and 24 a flat header array, while
 * the two-argument constructor takes both as given. Most methods cast value to the one type they
 * need, so calling a method that does not match the stored value fails with a cast error. Only
 * toString and onApplyWindowInsets branch on kind.
 */
package app.wrap

import android.content.ClipDescription
import android.content.Context
import android.content.Intent
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.util.Log
import android.view.ContentInfo
import android.view.MenuItem
import android.view.View
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.H_2
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import app.result.ActivityResult
import app.result.ResultCallback
import checks.Assertions
import com.google.android.gms.common.internal.e_2
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.navigation.NavigationView
import com.google.firebase.auth.FirebaseAuth
import com.ixnovik.app.LoginActivity
import com.ixnovik.app.ProfileActivity
import com.ixnovik.app.WearableConsentActivity
import coordinator.ChildLayoutParams
import counters.Counter
import drawer.InsetFrameLayout
import errors.NetworkFailureException
import guards.StateChecks
import headers.HeaderBuilder
import holders.MultiValueHolder
import inputcontent.InputContentWrapper
import layout.BoundsCallback
import layout.ItemLayoutParams
import layout.LayoutManagerBase
import listeners.NavigationItemListener
import menu.MenuCallback
import menu.MenuModel
import model.SegmentPath
import rpc.CallStatus
import rpc.TransportAttributes
import runtime.TokenRefreshHolder
import runtime.TokenRefresher
import transport.ChannelCallbacks
import transport.ChannelCore
import transport.TransportListener
import viewsupport.ContentInfoSource
import viewsupport.InsetsListener
import viewsupport.ViewHelper
import viewsupport.WindowInsetsData
import widget.RangeCallback
import widget.ScrollCallback
import widget.SelectionCallback
import java.util.Objects
import java.util.concurrent.atomic.AtomicLong

// kind selects which role this instance plays and what value holds
class MultiTypeHolder : OnFailureListener, ContentInfoSource, InsetsListener, Counter, Observer<Any?>, ResultCallback, e_2,
    RangeCallback, SelectionCallback, BoundsCallback, ScrollCallback, MenuCallback, ChannelCallbacks, TransportListener {
    /**
     * Set once at construction; onApplyWindowInsets treats every kind other than 5 and 17 as a
     * CoordinatorLayout.
     */
    val kind: Int
    /**
     * The single backing object for every role; it must match the method that will be called on
     * this instance.
     */
    var value: Any? = null

    constructor(kind: Int) {
        this.kind = kind
        // Any kind other than 4 and 20 leaves value null here.
        when (kind) {
            4 -> value = HashMap<String?, HashSet<SegmentPath>>()
            20 -> value = AtomicLong()
        }
    }

    constructor(uri: Uri?, clipDescription: ClipDescription?, linkUri: Uri?) {
        kind = 3
        value = when {
            // On API 25 and up InputContentWrapper holds the three values; below that
            // MultiValueHolder does.
            Build.VERSION.SDK_INT >= 25 -> InputContentWrapper(uri, clipDescription, linkUri)
            else -> MultiValueHolder(uri, clipDescription, linkUri, 5)
        }
    }

    constructor(contentInfo: ContentInfo) {
        kind = 2
        value = contentInfo
    }

    constructor(entry: HeaderBuilder) {
        kind = 24
        // Stored as an array that toString reads as alternating names and values.
        value = entry.entries.toTypedArray()
    }

    constructor(value: Any?, kind: Int) {
        this.kind = kind
        this.value = value
    }

    override fun increment() {
        (value as AtomicLong).getAndAdd(1L)
    }

    /**
     * The detach callback runs while the view is still a child, before removeViewAt; when
     * getChildAt gives null, the callback and animation clear are skipped but removeViewAt still
     * runs with ix.
     */
    fun removeChildAt(ix: Int) {
        val recyclerView = value as RecyclerView
        val view = recyclerView.getChildAt(ix)
        if (view != null) {
            recyclerView.onChildDetachedFromWindow(view)
            view.clearAnimation()
        }
        recyclerView.removeViewAt(ix)
    }

    override fun identity(attributes: TransportAttributes?): TransportAttributes? = attributes
    override fun setConnected(b: Boolean) {
        val channel = value as ChannelCore
        // Passes delayedTransport and b to the channel's in-use tracker, with b as the new state.
        channel.inUseTracker.update(channel.delayedTransport, b)
    }

    override fun onDetached() {}
    /**
     * Only checks that shutdown is already set; it changes no state.
     */
    override fun onChannelStateChanged(status: CallStatus?) {
        StateChecks.checkState(
            "Channel must have been shut down", (value as ChannelCore).shutdown.get()
        )
    }

    override fun onShutdown() {
        (value as ChannelCore).run {
            StateChecks.checkState(
                "Channel must have been shut down", shutdown.get()
            )
            // The order is mark terminating, stop the resolver, shut the subchannels, then try to
            // terminate, so maybeTerminate runs after the others have been asked to stop.
            terminating = true
            shutdownResolver(false)
            ChannelCore.shutdownSubchannels(this)
            ChannelCore.maybeTerminate(this)
        }
    }

    override fun onMenuChanged(menu: MenuModel?) {}
    override fun onChanged(o: Any?) {
        // Null emissions are ignored; only a non-null value lets the fragment attach its view to
        // the dialog.
        if (o != null) {
            (value as DialogFragment).run {
                // The content view is only attached when the fragment shows a dialog. A view that
                // already has a parent is rejected, and nothing is attached while dialog is null.
                if (showsDialog) {
                    val dialogContent = requireView()
                    if (dialogContent.parent != null) {
                        throw IllegalStateException(
                            "DialogFragment can not be attached to a container view"
                        )
                    }
                    if (dialog != null) {
                        if (Log.isLoggable("FragmentManager", Log.DEBUG)) {
                            Log.d(
                                "FragmentManager", (
                                        "DialogFragment " + this@MultiTypeHolder + " setting the content view on " + dialog)
                            )
                        }
                        requireDialog().setContentView(dialogContent)
                    }
                }
            }
        }
    }

    override fun onPageScrolled(
        position: Int, positionOffset: Float
    ) {
    }
    override fun toString() : String {
        when(kind) {
            24 -> {
                val sb = StringBuilder()
                // Prints size / 2 pairs, so a trailing unpaired item is skipped; for example [a,
                // 1, b, 2] gives the lines "a: 1" and "b: 2", each ending in a newline.
                for (i in 0 until (value as Array<String>).size / 2) {
                    sb.append((value as Array<String>)[i * 2])
                    sb.append(": ")
                    sb.append((value as Array<String>)[i * 2 + 1])
                    sb.append("\n")
                }
                return sb.toString()
            }
            2 -> return "ContentInfoCompat{$value}"
            else -> return super.toString()
        }
    }

    fun addToCollection(path: SegmentPath): Boolean {
        // Only paths with an odd number of segments pass; an even count fails the assertion.
        Assertions.assertTrue(
            1 == path.segments.size % 2, "Expected a collection path."
        )
        val collection = path.lastSegment()
        val doc = path.popLast()
        // The map is keyed by the last segment, and each key's set collects what popLast returned.
        // Returns true only when that value was not yet in the set, so a repeated call returns
        // false.
        val parents = (value as HashMap<String?, HashSet<SegmentPath>>).get(collection)
        if (parents == null) {
            val hashSet = HashSet<SegmentPath>()
            (value as HashMap<String?, HashSet<SegmentPath>>).put(collection, hashSet)
            return hashSet.add(doc)
        }
        return parents.add(doc)
    }

    /**
     * These four read a ContentInfo, so they need the ContentInfo constructor or a ContentInfo
     * passed as value.
     */
    override fun getContentInfo() = value as ContentInfo
    override fun getSource() = (value as ContentInfo).source
    override fun getFlags() = (value as ContentInfo).flags
    override fun getClip() = (value as ContentInfo).clip
    override fun onActivityResult(result: Any?) {
        val activityResult = result as ActivityResult?
        val fragmentManager = value as H_2
        // Each result consumes the first pending launch from C; with none left the result is
        // logged and dropped.
        val launch = fragmentManager.C.pollFirst()
        if (launch == null) {
            Log.w("FragmentManager", (
                    "No Activities were started for result for " + this))
            return
        }
        val mWho = launch.a
        // The launch's a is looked up with findByWho; if no fragment matches, the result is logged
        // and dropped.
        val f = fragmentManager.c.findByWho(mWho)
        if (f == null) {
            Log.w("FragmentManager", (
                    "Activity result delivered for unknown Fragment $mWho"))
            return
        }
        // The launch's b is passed first, then the result's code and data.
        f.onActivityResult(
            launch.b, activityResult!!.resultCode, activityResult.data
        )
    }

    override fun findViewByPosition(index: Int): View? = (value as LayoutManagerBase).childAt(index)
    override fun getItemCount() = (value as LayoutManagerBase).startPadding()
    /**
     * Left edge including decoration and margin: left 100, decor inset 8 and margin 4 give 88.
     */
    override fun getDecoratedLeft(
        view: View?
    ) = view!!.left - (view.layoutParams as ItemLayoutParams).decorInsets.left - (
            view.layoutParams as ItemLayoutParams
            ).leftMargin
    override fun onApplyWindowInsets(
        v: View?, insets: WindowInsetsData?
    ): WindowInsetsData? {
        when (kind) {
            5 -> {
                // The app bar keeps its last applied insets in its tag; insets count only when it
                // fits system windows, otherwise null is stored.
                val appBar = value as AppBarLayout
                val newInsets = if (appBar.fitsSystemWindows) insets else null
                // Draw and layout state change only when the stored insets differ, so repeating
                // the same insets does nothing.
                if (!Objects.equals(appBar.tag, newInsets)) {
                    appBar.tag = newInsets
                    // Drawing stays on only with a status bar foreground and a top inset above 0;
                    // no insets count as a top of 0.
                    appBar.setWillNotDraw(!(appBar.statusBarForeground != null && (newInsets?.top() ?: 0) > 0))
                    appBar.requestLayout()
                }
                // The incoming insets are passed on in every case, even when null was stored.
                return insets
            }
            17 -> {
                val frame = value as InsetFrameLayout
                // insetRect is created on the first insets and reused after that.
                if (frame.insetRect == null) {
                    frame.insetRect = Rect()
                }
                frame.insetRect.set(insets!!.left(), insets.top(), insets.right(), insets.bottom())
                val presenter = frame.presenter
                val top = insets.top()
                // Top padding is reset only when the top inset changes: 0 when the header has
                // children or applyTopInset is false, else the inset, so top 24 with an empty
                // header and applyTopInset true pads 24.
                if (presenter.topInset != top) {
                    presenter.topInset = top
                    val paddingTop =
                        if (presenter.headerContainer.childCount > 0 || !presenter.applyTopInset) 0 else presenter.topInset
                    val menuView = presenter.menuView
                    menuView.setPadding(0, paddingTop, 0, menuView.paddingBottom)
                }
                val menuView = presenter.menuView
                // The bottom inset always becomes the menu's bottom padding, keeping the current
                // top padding.
                menuView.setPadding(0, menuView.paddingTop, 0, insets.bottom())
                ViewHelper.dispatchInsets(presenter.headerContainer, insets)
                val impl = insets.impl
                // Skips drawing when there are no system insets or no drawable to paint them with.
                frame.setWillNotDraw(impl.systemInsets() == InsetValues.EMPTY || frame.insetDrawable == null)
                frame.postInvalidateOnAnimation()
                // Returns the result of consumeSystemInsets rather than the incoming insets.
                return impl.consumeSystemInsets()
            }
            else -> {
                val parent = value as CoordinatorLayout
                val mLastInsets = parent.tag
                // Unchanged insets are returned as given without walking the children again.
                if (!Objects.equals(mLastInsets, insets)) {
                    parent.tag = insets
                    val drawTop = insets!!.top() > 0
                    // The parent draws when the top inset is positive or it has a background.
                    parent.setWillNotDraw(!drawTop && parent.background == null)
                    var applied: WindowInsetsData = insets
                    // Insets that are already consumed skip the children but still request a
                    // layout.
                    if (!applied.impl.isConsumed()) {
                        val count: Int = parent.childCount
                        for (i in 0 until count) {
                            val child = parent.getChildAt(i)
                            // Each behavior of a child that fits system windows gets the insets
                            // that the ones before it left, until one consumes them.
                            val behavior = (child.layoutParams as ChildLayoutParams).behavior
                            if (child.fitsSystemWindows && behavior != null) {
                                applied = WindowInsetsData.of(behavior.onApplyWindowInsets(parent, child, applied.toCompat()))
                                if (applied.impl.isConsumed()) {
                                    break
                                }
                            }
                        }
                    }
                    parent.requestLayout()
                    return applied
                }
                return insets
            }
        }
    }

    /**
     * Right edge plus decor inset and margin: right 200, inset 8 and margin 4 give 212.
     */
    override fun getDecoratedRight(
        view: View?
    ) = view!!.right + (
            view.layoutParams as ItemLayoutParams).decorInsets.right + (
            view.layoutParams as ItemLayoutParams
            ).rightMargin
    /**
     * Width minus end padding: width 1080 with end padding 32 gives 1048.
     */
    override fun getEndOffset() = (value as LayoutManagerBase).run {
        width - endPadding()
    }
    override fun onItemRangeChanged(position: Int) {}
    override fun onPageSelected(position: Int) {}
    override fun onNavigationItemSelected(m: MenuModel?,
                                          menuItem: MenuItem): Boolean {
        // With no listener stored, the item is reported as not handled.
        val listener = value ?: return false
        val activity = (listener as NavigationItemListener).activity
        val webView = activity.binding.webView
        // Ids not listed here only close the drawer below and still return true.
        when (menuItem.itemId) {
            2131231049 ->                                 // Ir a Home
                webView.loadUrl(activity.getHomeUrl())
            2131231047 -> {
                // Ir al Catálogo
                webView.loadUrl("https://catalog.example/")
            }
            2131231048 -> {
                // Ir a Soporte TI
                webView.loadUrl("https://helpdesk.example/")
            }
            2131231052 -> {
                val prefs = activity.
                    getSharedPreferences("ixnovik_users_prefs", Context.MODE_PRIVATE)
                // Without the saved consent flag, which defaults to false, the consent screen
                // opens instead of the page.
                val hasConsent = prefs.getBoolean("wearable_consent", false)
                if (hasConsent) {
                    webView.loadUrl("https://band.example/")
                } else {
                    val intent = Intent(activity, WearableConsentActivity::class.java)
                    activity.startActivity(intent)
                }
            }
            2131231051 -> {
                // Ir a Perfil
                val intent =
                    Intent(activity, ProfileActivity::class.java)
                activity.startActivity(intent)
            }
            2131231050 -> {
                // Cerrar sesión
                val sharedPreferences = activity.
                    getSharedPreferences("ixnovik_users_prefs", Context.MODE_PRIVATE)
                // The saved active user is removed and Firebase signs out before the login screen
                // starts; then this activity finishes.
                sharedPreferences.edit().remove("active_user").apply()
                FirebaseAuth.getInstance().signOut()
                val intent =
                    Intent(activity, LoginActivity::class.java)
                activity.startActivity(intent)
                activity.finish()
            }
        }
        // Runs after every item, the logout one included.
        activity.binding.drawerLayout.closeDrawers()
        return true
    }

    override fun onFailure(e: Exception) {
        // Only a NetworkFailureException reschedules; any other exception is ignored here.
        if (e is NetworkFailureException) {
            val logger = TokenRefresher.logger
            logger.write("Failure to refresh token; scheduling refresh after failure")
            val refresher = (value as TokenRefreshHolder).owner as TokenRefresher
            // Read as Int for the comparisons below, while doubling uses the Long field.
            val seconds = refresher.delaySeconds.toInt()
            // Doubles the delay from 30 s up to 960 s; any other value restarts at 30 s
            refresher.delaySeconds =
                if (seconds != 30 && seconds != 60 && seconds != 120 && seconds != 240 && seconds != 480) {
                    // 960 is kept as it is, so once reached, every later failure waits 960 s.
                    if (seconds != 960) 30L else 960L
                } else {
                    // Steps through 30, 60, 120, 240, 480 and 960; for example a 480 s delay
                    // becomes 960 s.
                    2L * refresher.delaySeconds
                }
            val currentTimeMillis = System.currentTimeMillis()
            // Next refresh time in epoch milliseconds: a 60 s delay at time T gives T + 60000.
            refresher.nextRefreshMillis = refresher.delaySeconds * 1000L + currentTimeMillis
            logger.write("Scheduling refresh for " + refresher.nextRefreshMillis)
            // The task is posted with the same delay, so it fires close to nextRefreshMillis.
            refresher.handler.postDelayed(refresher.refreshTask, refresher.delaySeconds * 1000L)
        }
    }

}
