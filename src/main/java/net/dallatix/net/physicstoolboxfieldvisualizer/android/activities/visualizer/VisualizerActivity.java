package net.dallatix.net.physicstoolboxfieldvisualizer.android.activities.visualizer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.ar.sceneform.Camera;
import com.google.ar.sceneform.Node;
import com.google.ar.sceneform.Scene;
import com.google.ar.sceneform.math.Quaternion;
import com.google.ar.sceneform.math.Vector3;
import com.google.ar.sceneform.rendering.MaterialFactory;
import com.google.ar.sceneform.rendering.ShapeFactory;
import com.google.ar.sceneform.ux.ArFragment;
import com.pririvo.physicstoolboxsuite.ar.R;

import net.dallatix.net.physicstoolboxfieldvisualizer.android.activities.settings.DescriptionActivity;
import net.dallatix.net.physicstoolboxfieldvisualizer.android.activities.settings.ProjectTeamActivity;

import java.util.Locale;

import app.ar.AttachableNodeSource;
import app.ar.NodeSource;

/**
 * The AR magnetic-field view. The magnetometer reading is shown as a strength; each press of the
 * place button leaves a field vector in the AR scene in front of the camera: an arrow pointing
 * along the field, its length growing with the strength (0.1 m for 50 µT).
 */
public class VisualizerActivity extends AppCompatActivity implements SensorEventListener {

    /**
     * The strength drawn at the arrow's base length, about that of the Earth's field.
     */
    static final float REFERENCE_MICROTESLA = 50f;

    ArFragment arFragment;
    TextView fieldText;
    private SensorManager sensorManager;
    Sensor magneticSensor;
    final float[] field = new float[3];
    boolean hasReading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visualizer);
        arFragment = (ArFragment) getSupportFragmentManager().findFragmentById(R.id.ux_fragment);
        fieldText = findViewById(R.id.field_strength);
        findViewById(R.id.place_vector).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                placeFieldVector();
            }
        });

        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        magneticSensor = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

        // Counts the visits that LaunchScreenActivity reads.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.edit().putInt("launchCountAR", prefs.getInt("launchCountAR", 0) + 1).apply();
    }

    @Override
    protected void onResume() {
        super.onResume();
        sensorManager.registerListener(this, magneticSensor, SensorManager.SENSOR_DELAY_UI);
    }

    @Override
    protected void onPause() {
        super.onPause();
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        System.arraycopy(event.values, 0, field, 0, 3);
        hasReading = true;
        fieldText.setText(String.format(Locale.getDefault(), "%.1f µT", strength()));
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    float strength() {
        return (float) Math.sqrt(field[0] * field[0] + field[1] * field[1] + field[2] * field[2]);
    }

    /**
     * The reading is in the device's axes, which the camera node shares, so the camera turns it
     * into the scene's axes. Nothing is placed before the first reading.
     */
    void placeFieldVector() {
        if (!hasReading) return;
        Scene scene = arFragment.getArSceneView().getScene();
        Camera camera = scene.getCamera();
        Vector3 position = Vector3.add(camera.getWorldPosition(), camera.getForward().scaled(0.3f));
        Vector3 direction = camera.localToWorldDirection(new Vector3(field[0], field[1], field[2]));
        FieldVector vector = new FieldVector(position, direction, strength());
        vector.attach(this);
        scene.addChild(vector.getNode());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_visualizer, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.visualizer_description) {
            startActivity(new Intent(this, DescriptionActivity.class));
            return true;
        }
        if (id == R.id.visualizer_team) {
            startActivity(new Intent(this, ProjectTeamActivity.class));
            return true;
        }
        if (id == R.id.visualizer_compass) {
            startActivity(new Intent(this, CompassActivity.class));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * One field vector: a node at a place in the scene, turned so its y axis follows the field
     * and stretched along it by strength / REFERENCE_MICROTESLA. attach gives it its arrow.
     */
    static class FieldVector implements NodeSource, AttachableNodeSource {
        private final Node node = new Node();

        FieldVector(Vector3 position, Vector3 direction, float strength) {
            node.setWorldPosition(position);
            node.setWorldRotation(Quaternion.rotationBetweenVectors(Vector3.up(), direction.normalized()));
            node.setLocalScale(new Vector3(1f, strength / REFERENCE_MICROTESLA, 1f));
        }

        @Override
        public Node getNode() {
            return node;
        }

        @Override
        public void attach(Context context) {
            MaterialFactory.makeOpaqueWithColor(context, new com.google.ar.sceneform.rendering.Color(android.graphics.Color.rgb(211, 47, 47)))
                    .thenAccept(material -> node.setRenderable(
                            ShapeFactory.makeCylinder(0.005f, 0.1f, new Vector3(0f, 0.05f, 0f), material)));
        }
    }
}
