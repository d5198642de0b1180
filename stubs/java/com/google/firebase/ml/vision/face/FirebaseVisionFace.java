// Stand-in for Firebase ML Vision's FirebaseVisionFace (not served by any registry here): the
// landmarks the stand-in detector placed, in upright image pixels.
package com.google.firebase.ml.vision.face;

import java.util.HashMap;
import java.util.Map;

public class FirebaseVisionFace {
    private final Map<Integer, FirebaseVisionFaceLandmark> landmarks = new HashMap<>();

    void putLandmark(FirebaseVisionFaceLandmark landmark) {
        landmarks.put(landmark.getLandmarkType(), landmark);
    }

    /** Null for a landmark the detector did not place. */
    public FirebaseVisionFaceLandmark getLandmark(int landmarkType) {
        return landmarks.get(landmarkType);
    }
}
