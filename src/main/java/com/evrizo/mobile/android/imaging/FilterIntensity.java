package com.evrizo.mobile.android.imaging;

import jp.co.cyberagent.android.gpuimage.filter.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageHazeFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImagePixelationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSepiaToneFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageWhiteBalanceFilter;

/**
 * Drives the strength of one GPUImage filter from the intensity bar (0..100): each kind of filter
 * maps the value onto its own parameter range. Filters without a strength are left as they are.
 */
public class FilterIntensity {
    private final GPUImageFilter filter;

    public FilterIntensity(GPUImageFilter filter) {
        this.filter = filter;
    }

    public void setIntensity(int percent) {
        float value = Math.max(0, Math.min(100, percent)) / 100f;
        if (filter instanceof GPUImageBrightnessFilter) {
            ((GPUImageBrightnessFilter) filter).setBrightness(value - 0.5f);
        } else if (filter instanceof GPUImageSaturationFilter) {
            ((GPUImageSaturationFilter) filter).setSaturation(value * 2f);
        } else if (filter instanceof GPUImageSepiaToneFilter) {
            ((GPUImageSepiaToneFilter) filter).setIntensity(value * 2f);
        } else if (filter instanceof GPUImageHazeFilter) {
            ((GPUImageHazeFilter) filter).setDistance(value * 0.6f - 0.3f);
        } else if (filter instanceof GPUImageWhiteBalanceFilter) {
            ((GPUImageWhiteBalanceFilter) filter).setTemperature(2000f + value * 8000f);
        } else if (filter instanceof GPUImagePixelationFilter) {
            ((GPUImagePixelationFilter) filter).setPixel(1f + value * 40f);
        } else if (filter instanceof GPUImageEmbossFilter) {
            ((GPUImageEmbossFilter) filter).setIntensity(value * 4f);
        } else if (filter instanceof GPUImageVignetteFilter) {
            ((GPUImageVignetteFilter) filter).setVignetteStart(0.75f - value * 0.75f);
        }
    }
}
