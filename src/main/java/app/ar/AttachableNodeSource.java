/*
 * Declares a getter for a Sceneform Node and an attach step that takes an Android Context.
 */
package app.ar;

import android.content.Context;

import com.google.ar.sceneform.Node;

public interface AttachableNodeSource {
    Node getNode();
    void attach(Context context);
}
