package app.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

/**
 * Activity that shows layoutId; rootLayoutId names the container in it that screens swap into.
 */
abstract class BaseActivity : AppCompatActivity() {
    abstract val layoutId: Int
    abstract val rootLayoutId: Int

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
    }
}
