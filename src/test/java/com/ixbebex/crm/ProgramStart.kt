/*
 * Finds the one activity the manifest marks as launcher and drives it through Robolectric's full
 * setup. It then draws the activity's decor view and every shown DialogFragment onto one bitmap,
 * saves that bitmap as a PNG, and prints the texts of both.
 */
package com.ixbebex.crm

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.ixbebex.crm.testing.Backend
import com.ixbebex.crm.testing.CrmTestRunner
import com.ixbebex.crm.testing.app
import com.ixbebex.crm.testing.texts
import com.ixbebex.crm.testing.idle
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The program's start (not a test; README: `mvn -q test -Dtest=ProgramStart`): starts the backend
 * stand-in, boots CrmApp and the launcher activity that the manifest declares, under Robolectric,
 * writes the first screen to target/first-screen.png and prints its visible texts.
 */
@RunWith(CrmTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ProgramStart {

    @Test
    fun start() {
        println("Backend stand-in: ${Backend.server.baseUrl}")
        // single() throws if the package declares no launcher activity or more than one.
        val launcher = app.packageManager.queryIntentActivities(
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName), 0
        ).single().activityInfo
        @Suppress("UNCHECKED_CAST")
        val type = Class.forName(launcher.name) as Class<Activity>
        val activity = Robolectric.buildActivity(type, Intent(Intent.ACTION_MAIN).setClassName(app, launcher.name)).setup().get()
        idle(1000)

        val root = activity.window.decorView
        // Dialog windows are not children of the activity's decor view, so their views are
        // collected from the fragment manager and drawn separately. An activity that is not a
        // FragmentActivity yields none.
        val dialogs = (activity as? FragmentActivity)?.supportFragmentManager?.fragments.orEmpty()
            .filterIsInstance<DialogFragment>().mapNotNull { it.dialog?.window?.decorView }
        // createBitmap rejects a zero width or height, so the decor view must have been laid out
        // by now.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        root.draw(canvas)
        dialogs.forEach { dialog ->
            canvas.save()
            // Centers each dialog: a 900x600 dialog over a 1080x1920 root is drawn at (90, 660).
            // Save and restore keep the shifts from adding up.
            canvas.translate((root.width - dialog.width) / 2f, (root.height - dialog.height) / 2f)
            dialog.draw(canvas)
            canvas.restore()
        }
        val png = File("target/first-screen.png")
        // Throws if the target directory is missing. use closes the stream, and the quality value
        // has no effect for lossless PNG.
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }

        println("First screen: ${launcher.name} (${png.absolutePath})")
        (root.texts() + dialogs.flatMap { it.texts() }).filter { it.isNotBlank() }.forEach { println("  $it") }
    }
}
