// Stand-in for Sceneform's RenderableSource: where a model comes from (a URI).
package com.google.ar.sceneform.assets;

import android.content.Context;
import android.net.Uri;

public class RenderableSource {
    public enum SourceType {
        GLB
    }

    public final Uri uri;

    private RenderableSource(Uri uri) {
        this.uri = uri;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private Uri uri;

        public Builder setSource(Context context, Uri uri, SourceType sourceType) {
            this.uri = uri;
            return this;
        }

        /**
         * Ignores the scale, unlike Sceneform, which scales the loaded model.
         */
        public Builder setScale(float scale) {
            return this;
        }

        public RenderableSource build() {
            return new RenderableSource(uri);
        }
    }
}
