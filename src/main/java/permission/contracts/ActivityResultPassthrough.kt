/*
 * Launches a caller-built Intent as it is and hands back the raw result code and data wrapped in
 * an ActivityResult, with no parsing and no synchronous shortcut.
 */
package permission.contracts

import android.content.Context
import android.content.Intent
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContract

/** Contract to [Intent] -> [ActivityResult]. */
internal class ActivityResultPassthrough : ActivityResultContract<Intent, ActivityResult>() {

    companion object {}

    override fun parseResult(resultCode: Int, intent: Intent?) =
        ActivityResult(resultCode, intent)

    override fun createIntent(context: Context, input: Intent) = input
}
