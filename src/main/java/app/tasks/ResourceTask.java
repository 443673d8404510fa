package app.tasks;

import app.result.Resource;
import app.result.ResourceHolder;

/**
 * Each task performs one fixed action on its holder, chosen by the mode at construction.
 */
public final class ResourceTask implements Runnable {
    /**
     *  mode 0 runs the resource unless it is done, closing it on failure
     *  mode 1 resets the resource
     *  any other mode closes the resource
     */
    public final int mode;
    public final ResourceHolder holder;

    public ResourceTask(ResourceHolder holder, int mode) {
        this.mode = mode;
        this.holder = holder;
    }

    @Override
    public final void run() {
        switch (mode) {
            case 0: {
                Resource resource = holder.resource;
                // A finished resource is skipped, so rerunning this task does nothing.
                if (!resource.isDone()) {
                    try {
                        resource.execute();
                    } catch (Throwable e) {
                        holder.parent.onError(e);
                        resource.close();
                    }
                }
                break;
            }
            case 1:
                holder.resource.reset();
                break;
            default:
                holder.resource.close();
                break;
        }
    }
}
