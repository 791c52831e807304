// Stand-in for Sceneform's ModelRenderable: no renderer here; build() fetches the model's bytes
// from its source URL (before returning, so the future is already complete) and keeps them.
package com.google.ar.sceneform.rendering;

import android.content.Context;

import com.google.ar.sceneform.assets.RenderableSource;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.CompletableFuture;

public class ModelRenderable {
    public final byte[] data;

    private ModelRenderable(byte[] data) {
        this.data = data;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private RenderableSource source;

        public Builder setSource(Context context, RenderableSource source) {
            this.source = source;
            return this;
        }

        public Builder setRegistryId(Object registryId) {
            return this;
        }

        /**
         * Blocks the caller while fetching; Sceneform's build loads asynchronously and returns at
         * once.
         */
        public CompletableFuture<ModelRenderable> build() {
            CompletableFuture<ModelRenderable> future = new CompletableFuture<>();
            try (InputStream in = new URL(source.uri.toString()).openStream()) {
                future.complete(new ModelRenderable(in.readAllBytes()));
            } catch (IOException e) {
                future.completeExceptionally(e);
            }
            return future;
        }
    }
}
