package org.wysaid.nativePort;

import android.graphics.Bitmap;

/**
 * Stand-in for the native GL image filter library's image handler, which no registry serves and
 * which needs a GPU. It keeps the image, the filter config and the attached deform filter, and
 * gives the image back as its result; it draws nothing.
 */
public class CGEImageHandler {

    public Bitmap bitmap;
    public String filterConfig;
    public long filterAddress;

    public void initWithBitmap(Bitmap bmp) {
        bitmap = bmp;
    }

    public void setFilterWithConfig(String config) {
        filterConfig = config;
    }

    public void setFilterWithAddress(long address) {
        filterAddress = address;
    }

    public void processFilters() {
    }

    public void drawResult() {
    }

    public Bitmap getResultBitmap() {
        return bitmap.copy(Bitmap.Config.ARGB_8888, false);
    }

    public void release() {
        bitmap = null;
    }
}
