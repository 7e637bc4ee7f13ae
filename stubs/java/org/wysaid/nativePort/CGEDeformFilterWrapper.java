package org.wysaid.nativePort;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the native GL image filter library's deform filter, which no registry serves and
 * which needs a GPU. It deforms nothing: it keeps the deform calls since the last restore, with
 * their arguments, where tests can read them.
 */
public class CGEDeformFilterWrapper {

    private static long nextAddress = 1;

    public final long address = nextAddress++;
    public final List<float[]> forwardDeforms = new ArrayList<>();
    public final List<float[]> bloatDeforms = new ArrayList<>();
    public final List<float[]> wrinkleDeforms = new ArrayList<>();
    public boolean released;

    public static CGEDeformFilterWrapper create(int width, int height, float stride) {
        return new CGEDeformFilterWrapper();
    }

    public long getNativeAddress() {
        return address;
    }

    public void forwardDeform(float startX, float startY, float endX, float endY, float width, float height, float radius, float intensity) {
        forwardDeforms.add(new float[]{startX, startY, endX, endY, width, height, radius, intensity});
    }

    public void bloatDeform(float x, float y, float width, float height, float radius, float intensity) {
        bloatDeforms.add(new float[]{x, y, width, height, radius, intensity});
    }

    public void wrinkleDeform(float x, float y, float width, float height, float radius, float intensity) {
        wrinkleDeforms.add(new float[]{x, y, width, height, radius, intensity});
    }

    public void restore() {
        forwardDeforms.clear();
        bloatDeforms.clear();
        wrinkleDeforms.clear();
    }

    public void release(boolean deleteFilter) {
        released = true;
    }
}
