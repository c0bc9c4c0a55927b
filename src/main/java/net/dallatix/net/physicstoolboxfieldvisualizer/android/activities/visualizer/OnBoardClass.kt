/*
 * Shows four onboarding slides with AppIntro and sets the bar and separator colours. getStarted
 * moves on to the camera-permission screen.
 */
package net.dallatix.net.physicstoolboxfieldvisualizer.android.activities.visualizer

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View

import com.github.appintro.AppIntro

import onboarding.SecondSlide
import onboarding.FirstSlide
import onboarding.ThirdSlide
import onboarding.FourthSlide

class OnBoardClass : AppIntro() {
    private val viewCache = mutableMapOf<Int, View>()

    private fun openCameraPermission() {
        val i = Intent(this@OnBoardClass, CameraPermissionActivity::class.java)
        startActivity(i)
        // Finishing removes the slides from the back stack.
        finish()
    }


    /**
     * The single View parameter fits the android:onClick layout signature; the argument is not
     * used.
     */
    fun getStarted(v: View) {
        openCameraPermission()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Slides appear in the order they are added.
        addSlide(FirstSlide())
        addSlide(SecondSlide())
        addSlide(ThirdSlide())
        addSlide(FourthSlide())
        // Override bar/separator color.
        setBarColor(Color.parseColor("#d32f2f"))
        setSeparatorColor(Color.parseColor("#2196F3"))
    }


}
