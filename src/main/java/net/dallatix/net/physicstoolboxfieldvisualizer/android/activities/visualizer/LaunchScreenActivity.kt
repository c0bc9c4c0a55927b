/*
 * Shows a full-screen splash for 2000 ms, then routes the user. It goes to the onboarding slides
 * when the stored launchCountAR preference is 0 or absent, and otherwise straight to
 * VisualizerActivity. onCreate sets the layout and window flags, then posts a delayed callback.
 * The preference is read when that callback runs, not at creation.
 */
package net.dallatix.net.physicstoolboxfieldvisualizer.android.activities.visualizer

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.preference.PreferenceManager
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity

import com.pririvo.physicstoolboxsuite.ar.R

class LaunchScreenActivity : AppCompatActivity() {

    private val viewCache = mutableMapOf<Int, View>()


    /**
     * Holds the value read in openVisualizer; it is overwritten on each call.
     */
    private var launchCount = 0



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.splash_activity)
        setFullScreen()

        scheduleLaunch()
    }

    private fun setFullScreen() {
        // Full screen
        @Suppress("DEPRECATION")
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )

        // The ?. call skips hide() when the theme supplies no action bar.
        supportActionBar?.hide()
    }

    private fun openVisualizer() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        // A missing key reads as 0: the first launch shows the onboarding slides.
        launchCount = prefs.getInt("launchCountAR", 0)
        // For example, a stored value of 3 takes the else branch to the visualizer, and only 0
        // opens onboarding.
        if (launchCount == 0) {
            val intent = Intent(this@LaunchScreenActivity, OnBoardClass::class.java)
            startActivity(intent)
        } else {
            val intent = Intent(this@LaunchScreenActivity, VisualizerActivity::class.java)
            startActivity(intent)
        }
    }

    private fun scheduleLaunch() {
        val splashDelay: Long = getSplashDelay()

        val activity: LaunchScreenActivity = this

        // A Handler built without a Looper uses the current thread's looper, here the main thread,
        // so the callback may start activities.
        Handler().postDelayed({
            openVisualizerAndFinish(activity)
        }, splashDelay)
    }

    /**
     * Delay in milliseconds passed to postDelayed.
     */
    private fun getSplashDelay() = 2000L


    companion object {

        /**
         * The next activity is started before finish(), so the splash is removed from the back
         * stack once routing is done.
         */
        private fun openVisualizerAndFinish(activity: LaunchScreenActivity) {
            activity.openVisualizer()
            activity.finish()
        }
    }

}
