/*
 * Hosts the protractor screen. A FragmentNavigator bound to root_layout places a
 * ProtractorFragment there on first creation; after recreation, the fragment manager restores the
 * existing fragment instead.
 */
package com.pririvo.physicstoolboxsuite.activities

import android.os.Bundle
import android.view.View
import app.base.BaseActivity
import app.navigation.FragmentNavigator
import app.navigation.Navigator
import app.ui.ProtractorFragment
import com.pririvo.physicstoolboxsuite.R

class MainActivity : BaseActivity() {
    val viewCache = mutableMapOf<Int, View?>()
    override val layoutId: Int
        get() = R.layout.activity_main_protractor
    override val rootLayoutId: Int
        get() = R.id.root_layout
    /**
     * Created during construction. rootLayoutId is a constant getter, so the container id is fixed
     * before onCreate runs.
     */
    val navigator: Navigator = FragmentNavigator(supportFragmentManager, rootLayoutId)

    private fun setupNavigator() {
        navigator.replaceTo(
            ProtractorFragment.newInstance(),
            shouldClearBackstack = false
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs only on first creation, when savedInstanceState is null.
        if (savedInstanceState == null) {
            setupNavigator()
        }
    }
}
