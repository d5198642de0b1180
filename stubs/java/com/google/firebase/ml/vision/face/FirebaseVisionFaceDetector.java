// Stand-in for Firebase ML Vision's face detector (not served by any registry here). It reports the
// face the frame shows: the region whose luminance stands apart from the frame's border (the
// background), as one box; the landmarks are placed in that box, the eyes around the centre of the
// region's mass so that a turned head moves them towards one ear. A frame with no such region gives
// no face. Coordinates are those of the upright image (the metadata rotation applied); LEFT_* lie on
// the low-x side of the box, RIGHT_* on the high-x side.
package com.google.firebase.ml.vision.face;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.firebase.ml.vision.common.FirebaseVisionPoint;
import java.util.Collections;
import java.util.List;

public class FirebaseVisionFaceDetector {
    /** Luminance difference from the background that makes a pixel part of the face. */
    private static final int FOREGROUND_THRESHOLD = 40;
    /** Smallest share of the sampled pixels a face must cover. */
    private static final float MIN_FACE_SHARE = 0.02f;

    private final FirebaseVisionFaceDetectorOptions options;

    public FirebaseVisionFaceDetector(FirebaseVisionFaceDetectorOptions options) {
        this.options = options;
    }

    public Task<List<FirebaseVisionFace>> detectInImage(FirebaseVisionImage image) {
        FirebaseVisionFace face = image.hasLuminancePlane() ? detect(image) : null;
        List<FirebaseVisionFace> faces = face == null
                ? Collections.<FirebaseVisionFace>emptyList() : Collections.singletonList(face);
        return Tasks.forResult(faces);
    }

    private FirebaseVisionFace detect(FirebaseVisionImage image) {
        int w = image.getWidth();
        int h = image.getHeight();
        int step = Math.max(1, Math.min(w, h) / 160);

        long borderSum = 0;
        int borderCount = 0;
        for (int x = 0; x < w; x += step) {
            borderSum += image.getLuminance(x, 0) + image.getLuminance(x, h - 1);
            borderCount += 2;
        }
        for (int y = 0; y < h; y += step) {
            borderSum += image.getLuminance(0, y) + image.getLuminance(w - 1, y);
            borderCount += 2;
        }
        int background = (int) (borderSum / borderCount);

        int left = w, top = h, right = -1, bottom = -1;
        long sumX = 0, sumY = 0;
        int count = 0, sampled = 0;
        for (int y = 0; y < h; y += step) {
            for (int x = 0; x < w; x += step) {
                sampled++;
                if (Math.abs(image.getLuminance(x, y) - background) > FOREGROUND_THRESHOLD) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                    sumX += x;
                    sumY += y;
                    count++;
                }
            }
        }
        if (count < sampled * MIN_FACE_SHARE) {
            return null;
        }

        // Upright box and centre of mass.
        float[] a = upright(left, top, w, h, image.getRotation());
        float[] b = upright(right, bottom, w, h, image.getRotation());
        float[] c = upright(sumX / (float) count, sumY / (float) count, w, h, image.getRotation());
        float boxLeft = Math.min(a[0], b[0]);
        float boxRight = Math.max(a[0], b[0]);
        float boxTop = Math.min(a[1], b[1]);
        float boxBottom = Math.max(a[1], b[1]);
        float boxWidth = boxRight - boxLeft;
        float boxHeight = boxBottom - boxTop;
        float centreX = c[0];

        FirebaseVisionFace face = new FirebaseVisionFace();
        if (options.landmarkMode == FirebaseVisionFaceDetectorOptions.ALL_LANDMARKS) {
            float earY = boxTop + boxHeight * 0.45f;
            float eyeY = boxTop + boxHeight * 0.40f;
            float eyeOffset = boxWidth * 0.2f;
            put(face, FirebaseVisionFaceLandmark.LEFT_EAR, boxLeft, earY);
            put(face, FirebaseVisionFaceLandmark.RIGHT_EAR, boxRight, earY);
            put(face, FirebaseVisionFaceLandmark.LEFT_EYE, clamp(centreX - eyeOffset, boxLeft, boxRight), eyeY);
            put(face, FirebaseVisionFaceLandmark.RIGHT_EYE, clamp(centreX + eyeOffset, boxLeft, boxRight), eyeY);
            put(face, FirebaseVisionFaceLandmark.MOUTH_BOTTOM, centreX, boxTop + boxHeight * 0.8f);
        }
        return face;
    }

    private static void put(FirebaseVisionFace face, int type, float x, float y) {
        face.putLandmark(new FirebaseVisionFaceLandmark(type, new FirebaseVisionPoint(x, y)));
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    /** Maps a point of the w x h frame into the image turned upright by the given quarter turns. */
    private static float[] upright(float x, float y, int w, int h, int rotation) {
        switch (rotation & 3) {
            case 1:
                return new float[]{h - 1 - y, x};
            case 2:
                return new float[]{w - 1 - x, h - 1 - y};
            case 3:
                return new float[]{y, w - 1 - x};
            default:
                return new float[]{x, y};
        }
    }
}
