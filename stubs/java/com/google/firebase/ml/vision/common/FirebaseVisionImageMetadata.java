// Stand-in for Firebase ML Vision's FirebaseVisionImageMetadata (not served by any registry here):
// the frame format, size and quarter-turn rotation the app sets through the builder.
package com.google.firebase.ml.vision.common;

public class FirebaseVisionImageMetadata {
    final int format;
    final int width;
    final int height;
    /** Quarter turns (0..3) that make the frame upright. */
    final int rotation;

    private FirebaseVisionImageMetadata(Builder builder) {
        format = builder.format;
        width = builder.width;
        height = builder.height;
        rotation = builder.rotation;
    }

    public static class Builder {
        private int format;
        private int width;
        private int height;
        private int rotation;

        public Builder setFormat(int format) {
            this.format = format;
            return this;
        }

        public Builder setWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setRotation(int rotation) {
            this.rotation = rotation;
            return this;
        }

        public FirebaseVisionImageMetadata build() {
            return new FirebaseVisionImageMetadata(this);
        }
    }
}
