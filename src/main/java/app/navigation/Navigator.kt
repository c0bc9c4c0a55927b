package app.navigation

import androidx.fragment.app.Fragment

interface Navigator {
    /**
     * Shows fragment in place of the current screen; with shouldClearBackstack the screens kept
     * on the back stack are dropped first.
     */
    fun replaceTo(fragment: Fragment, shouldClearBackstack: Boolean)
}
