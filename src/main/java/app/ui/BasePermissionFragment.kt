/*
 * Base fragment that inflates a layout given by the subclass and, once the view exists, runs the
 * bind, listener and data hooks in that order. It sends the result of one permission request to
 * the granted or denied hook. The views map is emptied when the view is destroyed.
 */
package app.ui

import android.content.pm.PackageManager
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

abstract class BasePermissionFragment : Fragment() {

    protected lateinit var permissionLauncher: ActivityResultLauncher<String>

    @JvmField
    val views = mutableMapOf<Int, View>()

    abstract val layoutId: Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Registered in onCreate because the activity result API requires registration before the
        // fragment is started.
        permissionLauncher = registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { isGranted ->
            if (isGranted) {
                onPermissionGranted()
            } else {
                onPermissionDenied()
            }
        }
    }

    protected open fun onPermissionGranted() {}

    protected open fun onPermissionDenied() {}

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(layoutId, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Views are bound before listeners and data loading, so those hooks can use them.
        bindViews(view)
        setupListeners()
        loadData()
    }

    protected open fun bindViews(view: View) {}

    protected open fun setupListeners() {}

    protected open fun loadData() {}

    protected fun hasPermission(requestedPermission: String): Boolean {
        return ContextCompat.checkSelfPermission(requireContext(), requestedPermission) ==
            PackageManager.PERMISSION_GRANTED
    }

    open fun clearViews() {
        views.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViews()
    }
}
