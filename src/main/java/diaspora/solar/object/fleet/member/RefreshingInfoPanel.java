/*
 * Subclasses supply refresh. Showing the frame schedules a repeating task on the context's
 * renderer executor; the task moves to the Swing thread and calls refresh under BigLock. Hiding or
 * disposing the panel cancels the task.
 */
package diaspora.solar.object.fleet.member;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.info.InfoPanel;

import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.SwingUtilities;

/**
 * An info panel that refreshes every 500 ms while its window is visible, on the Swing thread
 * and holding BigLock, as SystemViewPanel does.
 */
public abstract class RefreshingInfoPanel extends InfoPanel {

    private static final long serialVersionUID = 1L;

    protected final DiasporaContext context;

    /**
     * Non-null exactly while a refresh is scheduled; it is read and written only under BigLock.
     */
    private ScheduledFuture<?> refreshFuture;

    private final Runnable refreshRunnable = new Runnable() {
        public void run() {
            ReentrantLock lock = BigLock.getLock();
            lock.lock();
            try {
                refresh();
            } finally {
                lock.unlock();
            }
        }
    };

    protected RefreshingInfoPanel(String title, DiasporaContext context) {
        super(title);
        this.context = context;
    }

    /**
     * Reads the model again; runs on the Swing thread.
     */
    protected abstract void refresh();

    @Override
    public void setParentFrameVisible(boolean visible) {
        ReentrantLock lock = BigLock.getLock();
        lock.lock();
        try {
            if (visible) {
                // Without a context there is no executor, so nothing is scheduled. A second show
                // does not schedule a second task.
                if (refreshFuture == null && context != null) {
                    refreshFuture = context.getRendererExecutorService().scheduleWithFixedDelay(new Runnable() {
                        public void run() {
                            try {
                                // invokeAndWait blocks until refresh ends, so the 500 ms delay
                                // counts from then. Exceptions are caught because one escaping
                                // would stop all later runs of a fixed-delay task.
                                SwingUtilities.invokeAndWait(refreshRunnable);
                            } catch (Exception e) {
                            }
                        }
                    }, 500, 500, TimeUnit.MILLISECONDS);
                }
            } else if (refreshFuture != null) {
                // cancel(false) lets a refresh already running finish.
                refreshFuture.cancel(false);
                refreshFuture = null;
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public void dispose() {
        setParentFrameVisible(false);
    }
}
