// Stand-in for Sceneform (com.google.ar.sceneform), not served by the registry:
// a rotation as a unit quaternion (x, y, z, w).
package com.google.ar.sceneform.math;

public class Quaternion {
    public float x;
    public float y;
    public float z;
    public float w;

    public Quaternion(float x, float y, float z, float w) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.w = w;
    }

    public static Quaternion identity() {
        return new Quaternion(0, 0, 0, 1);
    }

    /** A turn of degrees about axis (right-handed). */
    private static Quaternion axisAngle(Vector3 axis, float degrees) {
        Vector3 a = axis.normalized();
        double half = Math.toRadians(degrees) / 2;
        float s = (float) Math.sin(half);
        return new Quaternion(a.x * s, a.y * s, a.z * s, (float) Math.cos(half));
    }

    /** The shortest rotation that turns direction start into direction end. */
    public static Quaternion rotationBetweenVectors(Vector3 start, Vector3 end) {
        Vector3 s = start.normalized(), e = end.normalized();
        float cos = Vector3.dot(s, e);
        if (cos < -0.9999f) {
            // Opposite directions: half a turn about any axis at right angles to start.
            Vector3 axis = Vector3.cross(new Vector3(1, 0, 0), s);
            if (axis.length() < 0.01f) axis = Vector3.cross(new Vector3(0, 1, 0), s);
            return axisAngle(axis, 180);
        }
        Vector3 c = Vector3.cross(s, e);
        Quaternion q = new Quaternion(c.x, c.y, c.z, 1 + cos);
        return q.normalized();
    }

    /** The rotation b followed by the rotation a. */
    public static Quaternion multiply(Quaternion a, Quaternion b) {
        return new Quaternion(
                a.w * b.x + a.x * b.w + a.y * b.z - a.z * b.y,
                a.w * b.y - a.x * b.z + a.y * b.w + a.z * b.x,
                a.w * b.z + a.x * b.y - a.y * b.x + a.z * b.w,
                a.w * b.w - a.x * b.x - a.y * b.y - a.z * b.z);
    }

    public Quaternion normalized() {
        float n = (float) Math.sqrt(x * x + y * y + z * z + w * w);
        return n == 0 ? identity() : new Quaternion(x / n, y / n, z / n, w / n);
    }

    public Quaternion inverted() {
        return new Quaternion(-x, -y, -z, w);
    }

    /** v turned by this rotation. */
    public static Vector3 rotateVector(Quaternion q, Vector3 v) {
        Quaternion p = multiply(multiply(q, new Quaternion(v.x, v.y, v.z, 0)), q.inverted());
        return new Vector3(p.x, p.y, p.z);
    }
}
