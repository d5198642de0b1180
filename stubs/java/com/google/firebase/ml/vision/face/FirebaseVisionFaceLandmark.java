// Stand-in for Firebase ML Vision's FirebaseVisionFaceLandmark (not served by any registry here).
package com.google.firebase.ml.vision.face;

import com.google.firebase.ml.vision.common.FirebaseVisionPoint;

/**
 * Only five landmark types are declared; the real class defines more, such as NOSE_BASE.
 */
public class FirebaseVisionFaceLandmark {
    public static final int MOUTH_BOTTOM = 0;
    public static final int LEFT_EAR = 3;
    public static final int LEFT_EYE = 4;
    public static final int RIGHT_EAR = 9;
    public static final int RIGHT_EYE = 10;

    private final int landmarkType;
    private final FirebaseVisionPoint position;

    FirebaseVisionFaceLandmark(int landmarkType, FirebaseVisionPoint position) {
        this.landmarkType = landmarkType;
        this.position = position;
    }

    public int getLandmarkType() {
        return landmarkType;
    }

    public FirebaseVisionPoint getPosition() {
        return position;
    }
}
