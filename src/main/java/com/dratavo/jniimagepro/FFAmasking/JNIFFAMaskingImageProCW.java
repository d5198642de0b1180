package com.dratavo.jniimagepro.FFAmasking;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/**
 * Plain Java stand-in for the native FFA masking library (libJNIFFAMaskingImageProCWCore), which
 * can't be had. It paints the cloud's mask over the front image instead of the native rendering.
 * The mask file (downloaded from the FFA answer's mask.url) is text: one line per mask row, one
 * character per column, '1' marking a masked cell; the grid is stretched over the image. The
 * result is a JPEG at resultPath, and the value returned is the masked share of the cells (0..1).
 */
public class JNIFFAMaskingImageProCW {
    private static final int PORES_COLOR = Color.argb(110, 0, 120, 255);
    private static final int WRINKLES_COLOR = Color.argb(110, 255, 200, 0);
    private static final int SPOTS_COLOR = Color.argb(110, 160, 60, 0);
    private static final int DARK_CIRCLE_COLOR = Color.argb(110, 120, 0, 160);

    public double readMaskJni(String imgPath, String configPath, String resultPath) throws IOException {
        return paintMask(imgPath, configPath, resultPath, PORES_COLOR);
    }

    public double readMaskFFAWrinklesJni(String imgPath, String configPath, String resultPath) throws IOException {
        return paintMask(imgPath, configPath, resultPath, WRINKLES_COLOR);
    }

    public double readMaskFFASpotsJni(String imgPath, String configPath, String resultPath) throws IOException {
        return paintMask(imgPath, configPath, resultPath, SPOTS_COLOR);
    }

    public double readMaskFFADarkCircleJni(String imgPath, String configPath, String resultPath) throws IOException {
        return paintMask(imgPath, configPath, resultPath, DARK_CIRCLE_COLOR);
    }

    /**
     * The native library crops the face region; this stand-in keeps the whole frame and copies it.
     */
    public void FFACropWideJni(String imgPath, String resultPath) throws IOException {
        Files.copy(new File(imgPath).toPath(), new File(resultPath).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    private double paintMask(String imgPath, String maskPath, String resultPath, int color) throws IOException {
        List<String> rows = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new FileReader(maskPath))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (!line.trim().isEmpty()) {
                    rows.add(line.trim());
                }
            }
        }

        Bitmap source = BitmapFactory.decodeFile(imgPath);
        if (source == null) {
            throw new IOException("Cannot decode " + imgPath);
        }
        Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint();
        paint.setColor(color);

        int masked = 0;
        int cells = 0;
        for (int r = 0; r < rows.size(); r++) {
            String row = rows.get(r);
            for (int c = 0; c < row.length(); c++) {
                cells++;
                if (row.charAt(c) == '1') {
                    masked++;
                    canvas.drawRect(
                            (float) c * result.getWidth() / row.length(),
                            (float) r * result.getHeight() / rows.size(),
                            (float) (c + 1) * result.getWidth() / row.length(),
                            (float) (r + 1) * result.getHeight() / rows.size(),
                            paint);
                }
            }
        }

        try (OutputStream out = new FileOutputStream(resultPath)) {
            result.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return cells == 0 ? 0.0 : (double) masked / cells;
    }
}
