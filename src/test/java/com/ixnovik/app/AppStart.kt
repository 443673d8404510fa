/*
 * Resolves the launcher activity through the package manager and builds it with Robolectric so it
 * is fully started. It then walks the decor view depth first, printing the hints and non-empty
 * texts of visible views.
 */
package com.ixnovik.app

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.google.android.material.textfield.TextInputLayout
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * Not a test: the README's start command. Starts the activity that the manifest's MAIN/LAUNCHER
 * intent names, as Android would, and prints what its screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // first() throws when no launcher activity is declared for this package.
        val name = app.packageManager.queryIntentActivities(launch, 0).first().activityInfo.name
        @Suppress("UNCHECKED_CAST")
        val activity = Robolectric.buildActivity(Class.forName(name) as Class<Activity>, launch).setup().get()
        println("== " + activity.javaClass.simpleName + " ==")
        show(activity.window.decorView)
    }

    private fun show(view: View) {
        // An invisible or gone view hides its whole subtree, so its children are skipped too.
        if (view.visibility != View.VISIBLE) return
        // Hints print in brackets so they can be told apart from entered or shown text.
        if (view is TextInputLayout && view.hint != null) println("[" + view.hint + "]")
        if (view is TextView && !view.text.isNullOrEmpty()) println(view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) show(view.getChildAt(i))
    }
}
