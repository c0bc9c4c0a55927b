/*
 * Declares a single getter that returns a Sceneform Node.
 */
package app.ar;

import com.google.ar.sceneform.Node;

public interface NodeSource {
    Node getNode();
}
