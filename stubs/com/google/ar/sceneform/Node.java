// Stand-in for Sceneform (com.google.ar.sceneform), not served by the registry:
// a node of the scene: a parent, and a position, rotation and scale relative to the parent, from
// which its world position, rotation and scale follow; and what it shows (a Renderable, or
// nothing).
package com.google.ar.sceneform;

import com.google.ar.sceneform.math.Quaternion;
import com.google.ar.sceneform.math.Vector3;
import com.google.ar.sceneform.rendering.Renderable;

public class Node extends NodeParent {
    private NodeParent parent;
    private Vector3 localPosition = Vector3.zero();
    private Quaternion localRotation = Quaternion.identity();
    private Vector3 localScale = Vector3.one();
    private Renderable renderable;

    /** Moves this node under parent (a Scene or a Node); NodeParent.addChild calls it. */
    void setParent(NodeParent parent) {
        if (this.parent == parent) {
            return;
        }
        if (this.parent != null) {
            this.parent.detach(this);
        }
        this.parent = parent;
        parent.attach(this);
    }

    private Vector3 getLocalPosition() {
        return new Vector3(localPosition);
    }

    private void setLocalPosition(Vector3 position) {
        localPosition = new Vector3(position);
        changed();
    }

    private Quaternion getLocalRotation() {
        return new Quaternion(localRotation.x, localRotation.y, localRotation.z, localRotation.w);
    }

    private void setLocalRotation(Quaternion rotation) {
        localRotation = rotation.normalized();
        changed();
    }

    public Vector3 getLocalScale() {
        return new Vector3(localScale);
    }

    public void setLocalScale(Vector3 scale) {
        localScale = new Vector3(scale);
        changed();
    }

    private Node parentNode() {
        return parent instanceof Node ? (Node) parent : null;
    }

    public Vector3 getWorldPosition() {
        Node p = parentNode();
        if (p == null) {
            return getLocalPosition();
        }
        Vector3 ps = p.getWorldScale();
        Vector3 scaled = new Vector3(localPosition.x * ps.x, localPosition.y * ps.y, localPosition.z * ps.z);
        return Vector3.add(p.getWorldPosition(), Quaternion.rotateVector(p.getWorldRotation(), scaled));
    }

    public void setWorldPosition(Vector3 position) {
        Node p = parentNode();
        if (p == null) {
            setLocalPosition(position);
            return;
        }
        Vector3 v = Quaternion.rotateVector(p.getWorldRotation().inverted(), Vector3.subtract(position, p.getWorldPosition()));
        Vector3 ps = p.getWorldScale();
        setLocalPosition(new Vector3(v.x / ps.x, v.y / ps.y, v.z / ps.z));
    }

    public Quaternion getWorldRotation() {
        Node p = parentNode();
        return p == null ? getLocalRotation() : Quaternion.multiply(p.getWorldRotation(), localRotation);
    }

    public void setWorldRotation(Quaternion rotation) {
        Node p = parentNode();
        setLocalRotation(p == null ? rotation : Quaternion.multiply(p.getWorldRotation().inverted(), rotation));
    }

    Vector3 getWorldScale() {
        Node p = parentNode();
        if (p == null) {
            return getLocalScale();
        }
        Vector3 ps = p.getWorldScale();
        return new Vector3(localScale.x * ps.x, localScale.y * ps.y, localScale.z * ps.z);
    }

    /** A direction in this node's axes turned into the scene's (rotation only, no scale). */
    public Vector3 localToWorldDirection(Vector3 direction) {
        return Quaternion.rotateVector(getWorldRotation(), direction);
    }

    /** The world direction of this node's -z axis, where a camera looks. */
    public Vector3 getForward() {
        return localToWorldDirection(new Vector3(0, 0, -1));
    }

    Renderable getRenderable() {
        return renderable;
    }

    /** What this node shows; null shows nothing. */
    public void setRenderable(Renderable renderable) {
        this.renderable = renderable;
        changed();
    }

    @Override
    void changed() {
        if (parent != null) {
            parent.changed();
        }
    }
}
