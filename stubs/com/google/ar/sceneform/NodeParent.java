// Stand-in for Sceneform (com.google.ar.sceneform), not served by the registry:
// what holds nodes: a Scene or a Node. Its children are kept in the order they were added.
package com.google.ar.sceneform;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class NodeParent {
    private final List<Node> children = new ArrayList<>();

    public final List<Node> getChildren() {
        return Collections.unmodifiableList(children);
    }

    public final void addChild(Node child) {
        child.setParent(this);
    }

    // Called by Node.setParent, which keeps both sides in step.
    final void attach(Node child) {
        children.add(child);
        changed();
    }

    final void detach(Node child) {
        children.remove(child);
        changed();
    }

    /** Something below this parent moved or changed; passed up to the scene, which redraws. */
    void changed() {
    }
}
