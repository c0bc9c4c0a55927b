package com.pririvo.physicstoolboxsuite;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.ar.sceneform.Camera;
import com.google.ar.sceneform.Node;
import com.google.ar.sceneform.Scene;
import com.google.ar.sceneform.math.Quaternion;
import com.google.ar.sceneform.math.Vector3;
import com.google.ar.sceneform.rendering.MaterialFactory;
import com.google.ar.sceneform.rendering.ShapeFactory;
import com.google.ar.sceneform.ux.ArFragment;

/**
 * The AR 3D compass of the magnetometer screens: a needle in the AR scene in front of the camera,
 * turned toward magnetic north. North is the magnetometer reading with its vertical part taken
 * away; up is the accelerometer reading, or the scene's y axis before the first one.
 */
public class ArCompassFragment extends Fragment implements SensorEventListener {

    ArFragment arFragment;
    private SensorManager sensorManager;
    Sensor magneticSensor;
    Sensor accelerometer;
    final float[] field = new float[3];
    final float[] gravity = new float[3];
    boolean hasField = false;
    boolean hasGravity = false;
    final Node compassNode = new Node();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ar_compass, container, false);
        arFragment = (ArFragment) getChildFragmentManager().findFragmentById(R.id.ux_fragment);

        sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
        magneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

        // The needle: a red cylinder 0.1 m long from the node's centre along its y axis.
        MaterialFactory.makeOpaqueWithColor(getActivity(), new com.google.ar.sceneform.rendering.Color(android.graphics.Color.rgb(211, 47, 47)))
                .thenAccept(material -> compassNode.setRenderable(
                        ShapeFactory.makeCylinder(0.005f, 0.1f, new Vector3(0f, 0.05f, 0f), material)));
        return view;
    }

    /**
     * The child ArFragment has its scene from here on. The needle stands 0.3 m in front of the
     * camera and 0.1 m below its centre line.
     */
    @Override
    public void onResume() {
        super.onResume();
        Scene scene = arFragment.getArSceneView().getScene();
        Camera camera = scene.getCamera();
        Vector3 position = Vector3.add(camera.getWorldPosition(), camera.getForward().scaled(0.3f));
        compassNode.setWorldPosition(Vector3.add(position, camera.localToWorldDirection(new Vector3(0f, -0.1f, 0f))));
        scene.addChild(compassNode);
        sensorManager.registerListener(this, magneticSensor, SensorManager.SENSOR_DELAY_UI);
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    public void onPause() {
        super.onPause();
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            System.arraycopy(event.values, 0, field, 0, 3);
            hasField = true;
        } else if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            System.arraycopy(event.values, 0, gravity, 0, 3);
            hasGravity = true;
        }
        if (hasField) {
            turnToNorth();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * The readings are in the device's axes, which the camera node shares, so the camera turns
     * them into the scene's axes. The needle's y axis is turned onto the horizontal part of the
     * field, which points to magnetic north.
     */
    void turnToNorth() {
        Camera camera = arFragment.getArSceneView().getScene().getCamera();
        Vector3 up = hasGravity
                ? camera.localToWorldDirection(new Vector3(gravity[0], gravity[1], gravity[2])).normalized()
                : Vector3.up();
        Vector3 magnetic = camera.localToWorldDirection(new Vector3(field[0], field[1], field[2]));
        Vector3 north = Vector3.subtract(magnetic, up.scaled(Vector3.dot(magnetic, up)));
        compassNode.setWorldRotation(Quaternion.rotationBetweenVectors(Vector3.up(), north.normalized()));
    }
}
