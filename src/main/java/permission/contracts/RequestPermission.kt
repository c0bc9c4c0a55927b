/*
 * Requests a single runtime permission by sending a one-element array through the intent builder
 * of RequestMultiplePermissions and reducing the reply to a boolean. A permission that is already
 * held is answered at once with true, so no dialog is shown.
 */
package permission.contracts

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContract.SynchronousResult
import androidx.core.content.ContextCompat

internal class RequestPermission :
    ActivityResultContract<String, Boolean>() {


    override fun createIntent(context: Context, input: String): Intent =
        RequestMultiplePermissions.createIntent(arrayOf(input))


    override fun getSynchronousResult(
        context: Context,
        input: String
    ): SynchronousResult<Boolean>? =
        if (ContextCompat.checkSelfPermission(context, input) == PackageManager.PERMISSION_GRANTED) {
            SynchronousResult(true)
        } else null


    override fun parseResult(resultCode: Int, intent: Intent?): Boolean {
        // A cancelled request, a missing intent and missing grant results all read as denied.
        if (intent == null || resultCode != Activity.RESULT_OK) return false

        val grantResults = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS")
            ?: return false

        return grantResults.any { it == PackageManager.PERMISSION_GRANTED }
    }
}
