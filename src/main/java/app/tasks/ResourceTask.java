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
                ResourceHolder holder = this.holder;
                Resource resource = (Resource) holder.resource;
                Resource target = (Resource) holder.resource;
                // A finished resource is skipped, so rerunning this task does nothing.
                if (!resource.isDone()) {
                    try {
                        target.execute();
                    } catch (Throwable e) {
                        ((ResourceHolder) holder.parent).onError(e);
                        target.close();
                    }
                }
                break;
            }
            case 1:
                ((Resource) this.holder.resource).reset();
                break;
            default:
                ((Resource) this.holder.resource).close();
                break;
        }
    }
}
