package com.dratavo.code.utils

import com.otaliastudios.cameraview.size.AspectRatio
import com.otaliastudios.cameraview.size.SizeSelector
import com.otaliastudios.cameraview.size.SizeSelectors

object CameraUtil {

    /**
     * The biggest picture size of the given ratio that fits in width x height; else the biggest of
     * that ratio; else the biggest size the camera has.
     */
    fun getOptimalPictureSize(width: Int, height: Int, ratio: AspectRatio): SizeSelector {
        val sameRatio = SizeSelectors.aspectRatio(ratio, 0.01f)
        val fits = SizeSelectors.and(SizeSelectors.maxWidth(width), SizeSelectors.maxHeight(height))
        return SizeSelectors.or(
            SizeSelectors.and(sameRatio, fits, SizeSelectors.biggest()),
            SizeSelectors.and(sameRatio, SizeSelectors.biggest()),
            SizeSelectors.biggest()
        )
    }
}
