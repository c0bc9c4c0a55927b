/*
 * Presents two intro slides with a red bar and a blue separator, then moves to MainKotlinActivity
 * whether the user taps done, skips, or triggers getStarted from a view. Every exit path starts
 * the main activity and finishes this one, so Back cannot return to the intro.
 */
package com.pririvo.physicstoolboxsuite

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.github.appintro.AppIntro
import java.util.LinkedHashMap

class Intro : AppIntro() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        addSlide(IntroFragment())
        addSlide(SecondSlideFragment())


        // The !! makes onCreate throw if the theme provides no action bar.
        supportActionBar!!.hide()
        setBarColor(Color.parseColor("#d32f2f"))
        setSeparatorColor(Color.parseColor("#2196F3"))
    }

    override fun onDonePressed(currentFragment: Fragment?) {
        super.onDonePressed(currentFragment)
        openMainAndFinish()
        finish()
    }

    override fun onSkipPressed(currentFragment: Fragment?) {
        super.onSkipPressed(currentFragment)
        openMainAndFinish()
        finish()
    }


    private fun openMainAndFinish() {
        startActivity(Intent(this, MainKotlinActivity::class.java))
        finish()
    }


    @JvmField
    val viewCache: MutableMap<Int, View> = LinkedHashMap()


    fun getStarted(view: View?) {
        openMainAndFinish()
    }


}
