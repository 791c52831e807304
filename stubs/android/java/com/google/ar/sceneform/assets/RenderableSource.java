// Stand-in for Sceneform's RenderableSource: where a model comes from (a URI) and its scale.
package com.google.ar.sceneform.assets;

import android.content.Context;
import android.net.Uri;

public class RenderableSource {
    public enum SourceType {
        GLB
    }

    public final Uri uri;
    public final float scale;

    private RenderableSource(Uri uri, float scale) {
        this.uri = uri;
        this.scale = scale;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private Uri uri;
        private float scale = 1f;

        public Builder setSource(Context context, Uri uri, SourceType sourceType) {
            this.uri = uri;
            return this;
        }

        public Builder setScale(float scale) {
            this.scale = scale;
            return this;
        }

        public RenderableSource build() {
            return new RenderableSource(uri, scale);
        }
    }
}
