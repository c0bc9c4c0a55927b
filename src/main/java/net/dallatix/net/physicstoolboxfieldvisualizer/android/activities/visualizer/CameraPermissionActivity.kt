/*
 * Keeps the visualizer behind the camera permission. When the permission is missing it asks for
 * it. Once the permission is granted it starts VisualizerActivity and finishes itself, so Back
 * does not return here. onResume repeats the check, so a grant made while this screen was covered
 * leads on to the visualizer on return.
 */
package net.dallatix.net.physicstoolboxfieldvisualizer.android.activities.visualizer

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

import com.pririvo.physicstoolboxsuite.ar.R

class CameraPermissionActivity : AppCompatActivity() {

    private fun requestCameraPermission() {
        // Asks only when not yet granted; the request returns at once and the user's answer
        // arrives later.
        if (checkCallingOrSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CAMERA), 1)
        }
    }

    private val viewCache = mutableMapOf<Int, View>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.camera_permission)
        println("Test")


        requestCameraPermission()

        // Covers a launch where the permission was already held; calling finish() inside onCreate
        // skips onResume, so the visualizer is not started twice.
        if (checkCallingOrSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED ) {
            val intent = Intent(this, VisualizerActivity::class.java)
            startActivity(intent)
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        if (checkCallingOrSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED ) {
            val intent = Intent(this, VisualizerActivity::class.java)
            startActivity(intent)
            finish()
        }
    }



}
