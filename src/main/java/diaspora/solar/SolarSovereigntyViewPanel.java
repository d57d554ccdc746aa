/*
 * Shows a SolarSovereigntyView in a sortable, single-selection table inside an info panel titled
 * "Sovereignty". Rows appear only in wizard mode or once the player has scanned the system's
 * volume; otherwise the filter hides every row. While the parent frame is visible, a task on the
 * context's renderer executor runs every 50 ms and, through the event dispatch thread, asks the
 * view to repaint its rows. Wizard-mode changes reinstall the filter so it is evaluated again, and
 * dispose() detaches the view from the model.
 */
package diaspora.solar;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.WizardStateListener;
import diaspora.faction.Faction;
import diaspora.info.InfoPanel;
import diaspora.renderer.FactionRenderer;
import diaspora.renderer.TimeRenderer;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.RowFilter;
import javax.swing.RowSorter;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;
import javax.swing.table.TableRowSorter;

/**
 * A panel displaying sovereignity claims of a solar system.
 */
public class SolarSovereigntyViewPanel extends InfoPanel implements WizardStateListener {

    private final DiasporaContext context;
    private final SolarModel solarModel;
    private final SolarSovereigntyView view;
    private TableRowSorter<SolarSovereigntyView> tableSorter;
    public boolean open = true;
    private final JTable table;
    /**
     * Runs on the event dispatch thread, called through invokeAndWait from the scheduled task;
     * view.update only queues a further repaint event.
     */
    private final Runnable renderRunnable = new Runnable() {

        public void run() {
            view.update();
        }
    };
    /**
     * Handle of the periodic repaint task, null while the frame is hidden; it is read and replaced
     * only while setParentFrameVisible holds the BigLock.
     */
    private ScheduledFuture<?> renderFuture;

    public SolarSovereigntyViewPanel(DiasporaContext context, SolarModel solarModel) {
        super("Sovereignty");
        this.context = context;
        this.solarModel = solarModel;

        this.view = new SolarSovereigntyView(context, solarModel);

        setLayout(new BorderLayout());

        table = new JTable(view);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        table.getTableHeader().setReorderingAllowed(false);

        tableSorter = new TableRowSorter<SolarSovereigntyView>(view);
        table.setRowSorter(tableSorter);
        setFilter();

        // Sorts by claim time ascending, so the lowest claim time is listed first.
        List<RowSorter.SortKey> sortKeys = new ArrayList<RowSorter.SortKey>();
        sortKeys.add(new RowSorter.SortKey(SolarSovereigntyView.COL_TIME, SortOrder.ASCENDING));
        tableSorter.setSortKeys(sortKeys);

        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        table.setDefaultRenderer(Faction.class, new FactionRenderer());
        // These match the view's column classes: Long for the time column, Faction for the faction
        // column.
        table.setDefaultRenderer(Long.class, new TimeRenderer());

        add(new JScrollPane(table), BorderLayout.CENTER);

        setPreferredSize(new Dimension(400, 200));

        // Registering here is what lets wizardStateChanged reapply the filter when the mode flips.
        context.getWizardState().addWizardStateListener(this);
    }

    @Override
    public void dispose() {
        open = false;
        view.dispose();
    }

    public void setParentFrameVisible(boolean visible) {
        ReentrantLock lock = getLock();
        lock.lock();
        try {
            if (visible) {
                // Schedules only when no live task exists, so repeated calls with true do not
                // stack tasks.
                if (renderFuture == null || renderFuture.isCancelled()) {
                    renderFuture =
                        context.getRendererExecutorService().scheduleWithFixedDelay(new Runnable() {

                        public void run() {
                            try {
                          // invokeAndWait blocks the executor thread until the runnable has run.
                          // Exceptions are caught so the fixed-delay schedule keeps going, since
                          // an exception escaping the task would stop all later runs.
                          SwingUtilities.invokeAndWait(renderRunnable);
                            } catch (Exception e) { }

                        }
                    }, 50, 50, TimeUnit.MILLISECONDS);

                }
            } else {
                if (renderFuture != null) {
                    // cancel(false) lets a run already in progress finish; clearing the field lets
                    // the next visible call schedule afresh.
                    renderFuture.cancel(false);
                    renderFuture = null;
                }
            }

        } finally {
            lock.unlock();
        }
    }
    
    private final ReentrantLock getLock() {
        return BigLock.getLock();
    }

    /**
     * Setting a new row filter makes the sorter re-filter all rows at once, which is how a
     * wizard-mode change takes effect.
     */
    private void setFilter() {
        tableSorter.setRowFilter(new RowFilter<SolarSovereigntyView, Integer>() {

            @Override
            public boolean include(Entry<? extends SolarSovereigntyView, ? extends Integer> entry) {
                if (context.isWizardMode()) {
                    return true;
                } else {
                    if (solarModel.getVolume().isPlayerScanned()) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        });
    }

    public void wizardStateChanged(boolean wizardMode) {
        // Deferred to the event thread because the sorter belongs to the Swing table.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                setFilter();
            }
        });
    }
}
