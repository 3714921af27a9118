package com.evrizo.mobile.android.imaging.util;

import android.hardware.Camera;

import java.util.List;

/** Picks camera preview and picture sizes for a screen. */
public final class CameraSizes {

    private CameraSizes() {
    }

    /** The supported preview size whose aspect ratio is nearest the screen's, the largest among those; else the current one. */
    public static Camera.Size findBestPreviewSize(Camera.Parameters parameters, int screenWidth, int screenHeight) {
        Camera.Size best = bestFor(parameters.getSupportedPreviewSizes(), screenWidth, screenHeight);
        return best != null ? best : parameters.getPreviewSize();
    }

    public static Camera.Size findBestPictureSize(Camera.Parameters parameters, int screenWidth, int screenHeight) {
        Camera.Size best = bestFor(parameters.getSupportedPictureSizes(), screenWidth, screenHeight);
        return best != null ? best : parameters.getPictureSize();
    }

    public static boolean isSupportedSize(List<Camera.Size> sizes, int width, int height) {
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                if (size.width == width && size.height == height) {
                    return true;
                }
            }
        }
        return false;
    }

    private static Camera.Size bestFor(List<Camera.Size> sizes, int screenWidth, int screenHeight) {
        // Camera sizes are landscape; the screen may be portrait.
        double target = Math.max(screenWidth, screenHeight) / (double) Math.max(1, Math.min(screenWidth, screenHeight));
        Camera.Size best = null;
        double bestDiff = Double.MAX_VALUE;
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                double diff = Math.abs(size.width / (double) Math.max(1, size.height) - target);
                if (best == null || diff < bestDiff - 0.01 || Math.abs(diff - bestDiff) <= 0.01 && size.width * size.height > best.width * best.height) {
                    best = size;
                    bestDiff = Math.min(diff, bestDiff);
                }
            }
        }
        return best;
    }
}
