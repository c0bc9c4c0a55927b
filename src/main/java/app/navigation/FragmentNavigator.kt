/*
 * Replaces the fragment in one container with a committed transaction, after emptying the back
 * stack when asked.
 */
package app.navigation

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/**
 * Navigator that swaps fragments in the container containerId.
 */
class FragmentNavigator(
    private val fragmentManager: FragmentManager,
    private val containerId: Int
) : Navigator {

    override fun replaceTo(fragment: Fragment, shouldClearBackstack: Boolean) {
        if (shouldClearBackstack) {
            // Null with the inclusive flag pops every back stack entry.
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        }
        fragmentManager.beginTransaction()
            .replace(containerId, fragment)
            .commit()
    }
}
