/*
 * Info panel titled "System" that shows a SystemView in a sortable table with a vertical toolbar
 * on its right. Its one tool, "track object", is enabled only while exactly one row is selected,
 * and it passes the selected object to the solar frame's watch method. While the parent frame is
 * visible, a task on the context's renderer executor runs every 500 ms. On the event dispatch
 * thread and under the BigLock, it asks the view to repaint its rows, so a change in remarks
 * visibility shows up.
 */
package diaspora.solar;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.IconLoader;
import diaspora.command.ToolAction;
import diaspora.info.InfoPanel;
import diaspora.renderer.SolarObjectTypeRenderer;
import diaspora.solar.object.SolarObject;
import diaspora.solar.object.SolarObjectType;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.JButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SystemViewPanel extends InfoPanel {

    private final DiasporaContext context;
    private final SolarModel solarModel;
    private final SystemView view;
    public boolean open = true;
    private final JTable table;
    private final JToolBar toolbar = new JToolBar(JToolBar.VERTICAL);
    /**
     * Executed on the event thread through invokeAndWait; holds the shared BigLock while queueing
     * the repaint, and the finally block releases it even if update throws.
     */
    private final Runnable renderRunnable = new Runnable() {

        public void run() {
            ReentrantLock lock = getLock();
            lock.lock();
            try {
                view.update();
            } finally {
                lock.unlock();
            }
        }
    };
    private ScheduledFuture<?> renderFuture;

    public SystemViewPanel(final DiasporaContext context, SolarModel solarModel) {
        super("System");
        this.context = context;
        this.solarModel = solarModel;

        this.view = new SystemView(context, solarModel);

        setLayout(new BorderLayout());

        table = new JTable(view);
        // With an automatic row sorter, view and model rows can differ, hence the index conversion
        // in the track action.
        table.setAutoCreateRowSorter(true);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        table.getTableHeader().setReorderingAllowed(false);
        // The first toggle on column 0 sorts by name in ascending order.
        table.getRowSorter().toggleSortOrder(0);
        // Several rows may be selected, but the track tool stays disabled unless exactly one is.
        table.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

        final ToolAction trackAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_eye.png"), "track object") {

            public void actionPerformed(ActionEvent e) {
                // getSelectedRow returns the first selected view row, or -1 when nothing is
                // selected.
                int row = table.getSelectedRow();
                if (row >= 0) {
                    int modelRow = table.convertRowIndexToModel(row);
                    SolarObject solarObject = view.getObject(modelRow);

                    context.getFrameManager().getSolarFrame().watch(solarObject);
                }
            }
        };
        // Starts disabled because the table opens with no selection.
        trackAction.setEnabled(false);
        toolbar.add(new JButton(trackAction));

        table.setDefaultRenderer(SolarObjectType.class, new SolarObjectTypeRenderer());

        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {

            public void valueChanged(ListSelectionEvent e) {
                // Skips the intermediate events fired while a selection is being dragged and acts
                // once it settles.
                if (!e.getValueIsAdjusting()) {
                    int[] rows = table.getSelectedRows();
                    // For example, selecting rows 2 and 5 gives an array of length 2, so the
                    // action is disabled.
                    trackAction.setEnabled(rows.length == 1);
                }
            }
        });
        add(new JScrollPane(table), BorderLayout.CENTER);

        toolbar.setFloatable(false);
        add(toolbar, BorderLayout.EAST);

        setPreferredSize(new Dimension(400, 200));

    }

    @Override
    public void dispose() {
        open = false;
        view.dispose();
    }

    private final ReentrantLock getLock() {
        return BigLock.getLock();
    }

    public void setParentFrameVisible(boolean visible) {
        ReentrantLock lock = getLock();
        lock.lock();
        try {
            if (visible) {
                // Schedules only when no live task exists, so calling this twice with true keeps a
                // single task.
                if (renderFuture == null || renderFuture.isCancelled()) {
                    renderFuture =
                        context.getRendererExecutorService().scheduleWithFixedDelay(new Runnable() {

                        public void run() {
                            try {
                                // Exceptions are caught so the fixed-delay schedule continues,
                                // since an exception escaping the task would suppress all later
                                // runs.
                                SwingUtilities.invokeAndWait(renderRunnable);
                            } catch (Exception e) { }

                        }
                    }, 500, 500, TimeUnit.MILLISECONDS);
                }
            } else {
                if (renderFuture != null) {
                    // cancel(false) lets a run in progress finish; nulling the field lets the next
                    // visible call reschedule.
                    renderFuture.cancel(false);
                    renderFuture = null;
                }
            }
        } finally {
            lock.unlock();
        }
    }
}
