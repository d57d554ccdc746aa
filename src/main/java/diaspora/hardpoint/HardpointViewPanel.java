/*
 * Shows a container's hardpoints as a read-only table with a limits line below it. refresh copies
 * the container's current mounts into a fresh list and hands it to the table model. It then
 * recomputes the summary from that list and from the container's limits. The constructor runs
 * refresh once, so the panel is filled before it is first shown.
 */
package diaspora.hardpoint;

import diaspora.DiasporaContext;
import diaspora.solar.object.fleet.member.RefreshingInfoPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * "Hardpoints": one row per hardpoint of the container, and the fitted count and volume against
 * the container's limits.
 */
public class HardpointViewPanel extends RefreshingInfoPanel {

    private static final long serialVersionUID = 1L;

    private final static String[] COLUMNS = { "Type", "Count", "Points", "Volume", "Status" };

    private final HardpointContainer container;

    private final HardpointsView view = new HardpointsView();

    private final JLabel limits = new JLabel();

    public HardpointViewPanel(DiasporaContext context, HardpointContainer container) {
        super("Hardpoints", context);
        this.container = container;
        setLayout(new BorderLayout());
        JTable table = new JTable(view);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        // Column headers cannot be dragged into a different order.
        table.getTableHeader().setReorderingAllowed(false);
        add(new JScrollPane(table), BorderLayout.CENTER);
        add(limits, BorderLayout.SOUTH);
        setPreferredSize(new Dimension(400, 200));
        // Fills the table and limits line before the panel is first shown.
        refresh();
    }

    @Override
    protected void refresh() {
        // Copying into a new list gives the table a fixed set of rows. Mounts added to the
        // container afterwards appear only on the next refresh.
        List<HardpointModel> rows = new ArrayList<HardpointModel>();
        MountingList list = container.getHardpoints();
        for (HardpointModel hpm : list) {
            rows.add(hpm);
        }
        view.setRows(rows);
        // Counts fitted emplacements of every status, so damaged and destroyed mounts still count
        // against the volume limit.
        long volume = list.getSpecifiedVolume();
        // The count includes empty mounts, because rows holds every hardpoint. With 3 rows on a
        // limit of 4 and volume 220 of 3000, the line reads "Hardpoints 3 of 4, volume 220 of
        // 3000".
        limits.setText("Hardpoints " + rows.size() + " of " + container.getHardpointCountLimit() + ", volume " + volume
            + " of " + container.getHardpointVolumeLimit());
    }

    private static final class HardpointsView extends AbstractTableModel {

        private static final long serialVersionUID = 1L;

        private List<HardpointModel> rows = new ArrayList<HardpointModel>();

        void setRows(List<HardpointModel> rows) {
            // The list is replaced, not edited, and the event makes the JTable re-read every row
            // and cell.
            this.rows = rows;
            fireTableDataChanged();
        }

        public int getRowCount() {
            return rows.size();
        }

        public int getColumnCount() {
            return COLUMNS.length;
        }

        @Override
        public String getColumnName(int column) {
            return COLUMNS[column];
        }

        public Object getValueAt(int row, int column) {
            HardpointModel hpm = rows.get(row);
            Emplacement e = hpm.getEmplacement();
            switch (column) {
            case 0:
                // An empty mount has no emplacement, so it shows "(empty)" here and blanks in the
                // number columns.
                return e == null ? "(empty)" : e.getType().toString();
            case 1:
                return e == null ? "" : String.valueOf(e.getCount());
            case 2:
                return e == null ? "" : String.valueOf(e.getIndividualPoints());
            case 3:
                return e == null ? "" : String.valueOf(e.getVolume());
            default:
                // The last column, index 4, is the only one read for an empty mount as well.
                return hpm.getStatus().toString();
            }
        }
    }
}
