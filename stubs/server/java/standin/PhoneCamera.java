// Stand-in for the phone camera behind CameraView (com.otaliastudios.cameraview 2.7.2), which can't
// open a camera under Robolectric: the camera takes a picture from a file. A frame of the picture
// (NV21, its luminance from the pixels) goes to the view's frame processors, as the live preview's
// would, then the picture (the file's bytes) to its camera listeners through CameraView's own
// dispatch method.
package standin;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ImageFormat;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.controls.PictureFormat;
import com.otaliastudios.cameraview.engine.offset.Angles;
import com.otaliastudios.cameraview.frame.ByteBufferFrameManager;
import com.otaliastudios.cameraview.frame.Frame;
import com.otaliastudios.cameraview.frame.FrameProcessor;
import com.otaliastudios.cameraview.size.Size;
import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class PhoneCamera {
    private PhoneCamera() {
    }

    /** The camera sees the file (its frame processed), then takes it (the listeners get it on the main looper). */
    public static void take(CameraView camera, File file) throws Exception {
        byte[] bytes = Files.readAllBytes(file.toPath());
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        Size size = new Size(bitmap.getWidth(), bitmap.getHeight());

        ByteBufferFrameManager frames = new ByteBufferFrameManager(1, null);
        frames.setUp(ImageFormat.NV21, size, new Angles());
        Frame frame = frames.getFrame(nv21(bitmap, frames.getFrameBytes()), System.currentTimeMillis());
        List<FrameProcessor> processors = new ArrayList<>(PhoneCamera.<List<FrameProcessor>>field(camera, "mFrameProcessors"));
        Thread worker = new Thread(() -> processors.forEach(p -> p.process(frame)));
        worker.start();
        worker.join();

        Constructor<PictureResult.Stub> stubConstructor = PictureResult.Stub.class.getDeclaredConstructor();
        stubConstructor.setAccessible(true);
        PictureResult.Stub stub = stubConstructor.newInstance();
        stub.data = bytes;
        stub.size = size;
        stub.format = PictureFormat.JPEG;
        stub.facing = camera.getFacing();
        Object callbacks = field(camera, "mCameraCallbacks");
        Method dispatch = callbacks.getClass().getMethod("dispatchOnPictureTaken", PictureResult.Stub.class);
        dispatch.setAccessible(true);
        dispatch.invoke(callbacks, stub);
    }

    /** The luminance plane from the pixels, the chroma planes neutral. */
    private static byte[] nv21(Bitmap bitmap, int frameBytes) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        byte[] data = new byte[frameBytes];
        Arrays.fill(data, w * h, frameBytes, (byte) 128);
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            data[i] = (byte) ((299 * Color.red(c) + 587 * Color.green(c) + 114 * Color.blue(c)) / 1000);
        }
        return data;
    }

    @SuppressWarnings("unchecked")
    private static <T> T field(Object target, String name) throws Exception {
        Field f = CameraView.class.getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(target);
    }
}
