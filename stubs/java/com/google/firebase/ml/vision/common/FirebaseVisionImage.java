// Stand-in for Firebase ML Vision's FirebaseVisionImage (not served by any registry here): a camera
// frame (YUV bytes, luminance plane first, as NV21/YV12 frames hold it) and its metadata.
package com.google.firebase.ml.vision.common;

public class FirebaseVisionImage {
    private final byte[] data;
    private final FirebaseVisionImageMetadata metadata;

    private FirebaseVisionImage(byte[] data, FirebaseVisionImageMetadata metadata) {
        this.data = data;
        this.metadata = metadata;
    }

    public static FirebaseVisionImage fromByteArray(byte[] data, FirebaseVisionImageMetadata metadata) {
        return new FirebaseVisionImage(data, metadata);
    }

    /** Luminance (0..255) at (x, y) of the frame as delivered, before rotation. */
    public int getLuminance(int x, int y) {
        return data[y * metadata.width + x] & 0xFF;
    }

    public int getWidth() {
        return metadata.width;
    }

    public int getHeight() {
        return metadata.height;
    }

    public int getRotation() {
        return metadata.rotation;
    }

    /** True when the bytes hold at least a full luminance plane. */
    public boolean hasLuminancePlane() {
        return data != null && metadata.width > 0 && metadata.height > 0
                && data.length >= metadata.width * metadata.height;
    }
}
