// Stand-in for Sceneform (com.google.ar.sceneform), not served by the registry: the view of a
// Scene. There is no 3-D renderer behind it: over its background it draws, for each node that
// has a renderable, the shape that renderable describes (a cylinder, as a line along its axis
// as thick as its diameter, in its material's colour), seen from the scene's camera (looking down
// its -z with y up). A node without a renderable shows nothing.
package com.google.ar.sceneform;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.google.ar.sceneform.math.Quaternion;
import com.google.ar.sceneform.math.Vector3;
import com.google.ar.sceneform.rendering.ModelRenderable;
import com.google.ar.sceneform.rendering.Renderable;

public class SceneView extends View {
    private final Scene scene = new Scene(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    SceneView(Context context) {
        super(context);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public Scene getScene() {
        return scene;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Node node : scene.getChildren()) {
            draw(canvas, node);
        }
    }

    private void draw(Canvas canvas, Node node) {
        Renderable renderable = node.getRenderable();
        if (renderable instanceof ModelRenderable) {
            drawCylinder(canvas, node, (ModelRenderable) renderable);
        }
        for (Node child : node.getChildren()) {
            draw(canvas, child);
        }
    }

    private void drawCylinder(Canvas canvas, Node node, ModelRenderable cylinder) {
        Vector3 center = cylinder.getCenter();
        float half = cylinder.getHeight() / 2;
        Vector3 a = toCamera(toWorld(node, new Vector3(center.x, center.y - half, center.z)));
        Vector3 b = toCamera(toWorld(node, new Vector3(center.x, center.y + half, center.z)));
        float[] pa = project(a), pb = project(b);
        if (pa == null || pb == null) {
            return;
        }
        com.google.ar.sceneform.rendering.Color c = cylinder.getMaterial().getColor();
        paint.setColor(Color.argb(Math.round(c.a * 255), Math.round(c.r * 255), Math.round(c.g * 255), Math.round(c.b * 255)));
        float depth = -(a.z + b.z) / 2;
        float diameter = 2 * cylinder.getRadius() * node.getWorldScale().x;
        paint.setStrokeWidth(Math.max(1, focal() * diameter / depth));
        canvas.drawLine(pa[0], pa[1], pb[0], pb[1], paint);
    }

    /** A point in the node's own axes, in the scene's. */
    private static Vector3 toWorld(Node node, Vector3 p) {
        Vector3 s = node.getWorldScale();
        Vector3 scaled = new Vector3(p.x * s.x, p.y * s.y, p.z * s.z);
        return Vector3.add(node.getWorldPosition(), Quaternion.rotateVector(node.getWorldRotation(), scaled));
    }

    /** A point of the scene, in the camera's axes. */
    private Vector3 toCamera(Vector3 p) {
        Camera camera = scene.getCamera();
        return Quaternion.rotateVector(camera.getWorldRotation().inverted(), Vector3.subtract(p, camera.getWorldPosition()));
    }

    private float focal() {
        return Math.max(getWidth(), getHeight());
    }

    /** Screen position of a point (camera axes) in front of the camera, or null for one behind it. */
    private float[] project(Vector3 p) {
        if (p.z > -0.05f) {
            return null;
        }
        float focal = focal();
        return new float[]{getWidth() / 2f + focal * p.x / -p.z, getHeight() / 2f - focal * p.y / -p.z};
    }
}
