/*
 * Requests several runtime permissions through the androidx permission-request intent and turns
 * the reply into a map from each permission name to a granted flag. The launch is skipped when the
 * request is empty or every permission is already held. The companion builder is shared with
 * RequestPermission, so both send the same action and extra.
 */
package permission.contracts

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContract.SynchronousResult
import androidx.core.content.ContextCompat

internal class RequestMultiplePermissions :
    ActivityResultContract<Array<String>, Map<String, Boolean>>() {

    companion object {
        internal fun createIntent(input: Array<String>): Intent =
            Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS")
                .putExtra("androidx.activity.result.contract.extra.PERMISSIONS", input)
    }

    override fun createIntent(context: Context, input: Array<String>): Intent =
        createIntent(input)

    override fun getSynchronousResult(
        context: Context,
        input: Array<String>
    ): SynchronousResult<Map<String, Boolean>>? {
        if (input.isEmpty()) {
            return SynchronousResult(emptyMap())
        }

        val allGranted = input.all {
            ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }
        // Only the all-granted case short-circuits; if one of three permissions is missing, null
        // is returned and all three are requested.
        if (allGranted) {
            val grantedMap = input.associateWith { true }
            return SynchronousResult(grantedMap)
        }
        return null
    }

    override fun parseResult(resultCode: Int, intent: Intent?): Map<String, Boolean> {
        if (resultCode != Activity.RESULT_OK) {
            return emptyMap()
        }
        if (intent == null) return emptyMap()

        val grantResults = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS") ?: return emptyMap()
        val permissions = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS") ?: return emptyMap()

        // zip stops at the shorter array, so a permission without a matching result is dropped;
        // for example, names [A, B] with results [GRANTED] give {A=true}.
        return permissions.toList().zip(grantResults.map { it == PackageManager.PERMISSION_GRANTED })
            .toMap()
    }
}
