package app.photo.beauty;

import org.wysaid.nativePort.CGEDeformFilterWrapper;

/*Creates the fragment's deform filter for the source bitmap on the GL thread and attaches it*/
public class DeformFilterInitializer implements Runnable {

    public BeautyFragment fragment;

    public DeformFilterInitializer(BeautyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.deformFilter = CGEDeformFilterWrapper.create(fragment.sourceBitmap.getWidth(), fragment.sourceBitmap.getHeight(), 10.0f);
        fragment.glSurface.imageHandler.setFilterWithAddress(fragment.deformFilter.getNativeAddress());
        fragment.glSurface.imageHandler.processFilters();
        fragment.glSurface.requestRender();
    }
}
