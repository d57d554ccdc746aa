/*
 * Exposes a solar model's sovereignty claims as a two-column Swing table model: claim time and
 * claiming faction. The constructor registers the view as a model listener and schedules a first
 * load. Each added or removed claim triggers a full rebuild of the rows, done on the event
 * dispatch thread from the model's faction-to-claim map. update() only asks the table to repaint
 * the existing rows, and dispose() must be called to stop listening to the model.
 */
package diaspora.solar;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.faction.Faction;
import diaspora.solar.object.fleet.Fleet;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

/**
 * A solar model view of sovereignity claims.
 */
public class SolarSovereigntyView extends AbstractTableModel implements SolarModelListener {

    private final DiasporaContext context;
    private final SolarModel solarModel;
    /**
     * Rows are only cleared and refilled inside updateClaims' event-thread task, one entry per
     * faction key of the claims map.
     */
    private ArrayList<SovereigntyDatum> data = new ArrayList<SovereigntyDatum>();

    public SolarSovereigntyView(DiasporaContext context, SolarModel solarModel) {
        this.context = context;
        this.solarModel = solarModel;

        solarModel.addSolarModelListener(this);
        // The load is posted to the event thread, so the table starts empty and fills once the
        // queued task runs.
        updateClaims();
    }

    public void dispose() {
        solarModel.removeSolarModelListener(this);
    }

    @Override
    public int getRowCount() {
        return data.size();
    }

    @Override
    public int getColumnCount() {
        return 2;
    }

    /** time of claim */
    public static final int COL_TIME = 0;

    /** faction claiming sovereignity */
    public static final int COL_FACTION = 1;

    @Override
    public String getColumnName(int column) {
        switch (column) {
            case COL_TIME:
                return "Time";
            case COL_FACTION:
                return "Faction";

            default:
                return "col " + column;
        }
    }

    /**
     * Long here lets a renderer registered for Long draw the time column; getValueAt returns the
     * time boxed to match.
     */
    @Override
    public Class<?> getColumnClass(int column) {
        switch (column) {
            case COL_TIME:
                return Long.class;
            case COL_FACTION:
                return Faction.class;

            default:
                return Object.class;
        }
    }

    @Override
    public Object getValueAt(int row, int column) {
        // The row is a model index, so a sorted or filtered table must convert its view row before
        // calling this.
        SovereigntyDatum datum = data.get(row);

        switch (column) {
            case COL_TIME:
                return datum.time;
            case COL_FACTION:
                return datum.faction;

            default:
                return null;
        }
    }

    public void fleetAdded(SolarModel source, Fleet newFleet) {
    }

    public void fleetRemoved(SolarModel source, Fleet goneFleet) {
    }

    public void watchStateChanged(SolarModel source, boolean watchState) {
    }

    public void nameChanged(SolarModel source, String name) {
    }

    public void sovereigntyClaimAdded(Faction faction, SovereigntyClaim claim) {
        updateClaims();
    }

    public void sovereigntyClaimRemoved(Faction faction, SovereigntyClaim claim) {
        updateClaims();
    }

    /**
     * Repaints every row without changing the row set; with zero rows nothing is fired, since the
     * range 0 to -1 would be empty.
     */
    public void update() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                int rowCount = getRowCount();
                if (rowCount > 0) {
                    fireTableRowsUpdated(0, rowCount - 1);
                }
            }
        });
    }

    private ReentrantLock getLock() {
        return BigLock.getLock();
    }

    /**
     * Clears and refills rather than patching, so row order follows the map's iteration order and
     * sorting is left to the table. For example, two entries in the map give two rows, then
     * fireTableDataChanged makes the table re-read the count and all cells.
     */
    private void updateClaims() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                data.clear();

                for (Map.Entry<Faction, SovereigntyClaim> entry : solarModel.getSovereigntyClaims().entrySet()) {
                    data.add(new SovereigntyDatum(entry.getKey(), entry.getValue().getTimeInMillans()));
                }

                fireTableDataChanged();
            }
        });
    }

    private static final class SovereigntyDatum {
        private final Faction faction;
        private final long time;

        public SovereigntyDatum(Faction faction, long time) {
            this.faction = faction;
            this.time = time;
        }
    }
}
