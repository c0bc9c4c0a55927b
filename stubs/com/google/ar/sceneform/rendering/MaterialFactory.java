// Stand-in for Sceneform (com.google.ar.sceneform.rendering), not served by the registry:
// makes materials. Nothing is loaded, so the future is complete when returned.
package com.google.ar.sceneform.rendering;

import android.content.Context;

import java.util.concurrent.CompletableFuture;

public class MaterialFactory {
    private MaterialFactory() {
    }

    public static CompletableFuture<Material> makeOpaqueWithColor(Context context, Color color) {
        return CompletableFuture.completedFuture(new Material(color));
    }
}
