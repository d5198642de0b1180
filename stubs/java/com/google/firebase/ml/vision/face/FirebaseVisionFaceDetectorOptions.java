// Stand-in for Firebase ML Vision's FirebaseVisionFaceDetectorOptions (not served by any registry
// here): the options the app sets. The stand-in detector always finds landmarks, so they are kept only.
package com.google.firebase.ml.vision.face;

public class FirebaseVisionFaceDetectorOptions {
    public static final int NO_LANDMARKS = 1;
    public static final int ALL_LANDMARKS = 2;
    public static final int NO_CLASSIFICATIONS = 1;
    public static final int ALL_CLASSIFICATIONS = 2;
    public static final int FAST = 1;
    public static final int ACCURATE = 2;

    /**
     * The stub detector reads only landmarkMode; unlike in Firebase, the other three settings
     * change nothing.
     */
    final int performanceMode;
    final int landmarkMode;
    final int classificationMode;
    final boolean trackingEnabled;

    private FirebaseVisionFaceDetectorOptions(Builder builder) {
        performanceMode = builder.performanceMode;
        landmarkMode = builder.landmarkMode;
        classificationMode = builder.classificationMode;
        trackingEnabled = builder.trackingEnabled;
    }

    /**
     * Unlike the Firebase builder, this one offers no way to set a minimum face size or a contour
     * mode.
     */
    public static class Builder {
        private int performanceMode = FAST;
        private int landmarkMode = NO_LANDMARKS;
        private int classificationMode = NO_CLASSIFICATIONS;
        private boolean trackingEnabled;

        public Builder setPerformanceMode(int performanceMode) {
            this.performanceMode = performanceMode;
            return this;
        }

        public Builder setLandmarkMode(int landmarkMode) {
            this.landmarkMode = landmarkMode;
            return this;
        }

        public Builder setClassificationMode(int classificationMode) {
            this.classificationMode = classificationMode;
            return this;
        }

        public Builder enableTracking() {
            trackingEnabled = true;
            return this;
        }

        public FirebaseVisionFaceDetectorOptions build() {
            return new FirebaseVisionFaceDetectorOptions(this);
        }
    }
}
