package gl.render.view;

/**
 * Runs a task on the GL thread. With render set, it then processes the handler's filters and asks
 * for a new frame.
 */
public class GlRunnableEvent implements Runnable {

    public FilterGLView view;
    public Runnable runnable;
    public boolean render;

    public GlRunnableEvent(FilterGLView view, Runnable runnable, boolean render) {
        this.view = view;
        this.runnable = runnable;
        this.render = render;
    }

    @Override
    public void run() {
        runnable.run();
        if (render) {
            view.imageHandler.processFilters();
            view.requestRender();
        }
    }
}
