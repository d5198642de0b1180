package com.dratavo.jniimagepro.CMAMasking;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * Plain Java stand-in for the native CMA image library, which can't be had. The native routine
 * cuts the skin region of interest out of a capture; this stand-in keeps the whole frame and copies
 * it to resultPath, so the callers' later copy of the result finds it.
 */
public class CMAJNIImageProCW {

    public double getSkinROIJni(String imgPath, String resultPath, double pixelSize, double radius) throws IOException {
        Files.copy(new File(imgPath).toPath(), new File(resultPath).toPath(), StandardCopyOption.REPLACE_EXISTING);
        return 0.0;
    }
}
