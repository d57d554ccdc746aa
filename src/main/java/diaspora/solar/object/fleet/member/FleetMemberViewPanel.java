/*
 * Info panel with two side-by-side tables: a private properties table built from the member's
 * getters, and the member's own CapabilitiesView. Neither table caches values, because each cell
 * is read from the member when it is drawn, so refresh only has to announce that every row
 * changed.
 */
package diaspora.solar.object.fleet.member;

import diaspora.DiasporaContext;
import diaspora.solar.object.fleet.Fleet;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.text.DecimalFormat;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * "Member": what the member is, what it holds and costs, and its capabilities.
 */
public class FleetMemberViewPanel extends RefreshingInfoPanel {

    private static final long serialVersionUID = 1L;

    private final static DecimalFormat NUMBER = new DecimalFormat("#,##0");

    private final static DecimalFormat DECIMAL = new DecimalFormat("#,##0.00");

    /**
     * Order must match the switch in PropertiesView.getValueAt; the last label, Status, falls to
     * the default case.
     */
    private final static String[] ROWS = { "Name", "Type", "Class", "Designation", "Fleet", "Volume", "Damage",
        "Cargo capacity", "Inhabitant capacity", "Maintenance (SCU)", "Dock load / capacity",
        "Shipyard load / capacity", "Acceleration (g)", "Jump drive range", "Status" };

    private final FleetMember member;

    private final PropertiesView properties = new PropertiesView();

    private final CapabilitiesView capabilities;

    public FleetMemberViewPanel(DiasporaContext context, FleetMember member) {
        super("Member", context);
        this.member = member;
        // The capabilities model comes from the member rather than being built here, and refresh
        // updates it through CapabilitiesView.update.
        this.capabilities = member.getCapabilitiesView();
        setLayout(new BorderLayout());
        // One row of two cells: properties on the left and capabilities on the right, each in its
        // own scroll pane.
        JPanel tables = new JPanel(new GridLayout(1, 2));
        tables.add(new JScrollPane(createTable(properties)));
        tables.add(new JScrollPane(createTable(capabilities)));
        add(tables, BorderLayout.CENTER);
        setPreferredSize(new Dimension(600, 260));
    }

    private static JTable createTable(AbstractTableModel model) {
        JTable table = new JTable(model);
        // Columns stretch with the panel, and headers cannot be dragged to reorder them.
        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        table.getTableHeader().setReorderingAllowed(false);
        return table;
    }

    @Override
    protected void refresh() {
        // Marks rows 0 to 14 of the properties table as changed, so the table re-reads every
        // value.
        properties.fireTableRowsUpdated(0, ROWS.length - 1);
        capabilities.update();
    }

    /**
     * An inner class, so it reads the enclosing panel's member; column 0 is the label from ROWS
     * and column 1 is the live value.
     */
    private final class PropertiesView extends AbstractTableModel {

        private static final long serialVersionUID = 1L;

        public int getRowCount() {
            return ROWS.length;
        }

        public int getColumnCount() {
            return 2;
        }

        @Override
        public String getColumnName(int column) {
            return column == 0 ? "Property" : "Value";
        }

        public Object getValueAt(int row, int column) {
            if (column == 0) {
                return ROWS[row];
            }
            switch (row) {
            case 0:
                return member.getName();
            case 1:
                return member.getType();
            case 2:
                return member.getTypeClass();
            case 3:
                // A null designation shows as an empty cell instead of "null"; the fleet row below
                // does the same.
                return member.getDesignation() == null ? "" : member.getDesignation().toString();
            case 4:
                Fleet fleet = member.getFleet();
                return fleet == null ? "" : fleet.getName();
            case 5:
                return NUMBER.format(member.getVolume());
            case 6:
                return NUMBER.format(member.getDamage());
            case 7:
                return NUMBER.format(member.getCargoCapacity());
            case 8:
                return NUMBER.format(member.getInhabitantCapacity());
            case 9:
                return DECIMAL.format(member.getMaintenanceSCU());
            case 10:
                DockSummary dock = member.getDockSummary();
                // Shown as load / capacity, for example "1,200 / 3,000".
                return NUMBER.format(dock.getDockLoad()) + " / " + NUMBER.format(dock.getDockCapacity());
            case 11:
                return NUMBER.format(member.getShipyardSummary().getShipyardLoad()) + " / "
                    + NUMBER.format(member.getShipyardSummary().getShipyardCapacity());
            case 12:
                // Two decimals, so 1.5 g shows as "1.50".
                return DECIMAL.format(member.getAccelerationInG());
            case 13:
                return DECIMAL.format(member.getJumpDriveRange());
            default:
                // Destruction outranks suspended construction, so a destroyed member with
                // suspended sections still reads "Destroyed".
                if (member.isDestroyed()) {
                    return "Destroyed";
                }
                // For DefaultFleetMember, "suspended" means at least one installation section has
                // its construction suspended.
                return member.isConstructionSuspended() ? "Construction suspended" : "Active";
            }
        }
    }
}
