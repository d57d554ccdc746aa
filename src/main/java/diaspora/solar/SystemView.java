/*
 * Table model listing a solar system's objects by name, type and remarks. The object list is
 * copied from the model once, in the constructor, and only read afterward; update() repaints the
 * same rows. Remarks show only when the player has scanned the system's volume or the context is
 * in wizard mode. That check runs on every cell read, so a repaint reflects a change in either.
 */
package diaspora.solar;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.solar.object.SolarObject;
import diaspora.solar.object.SolarObjectType;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

public class SystemView extends AbstractTableModel {

    private final DiasporaContext context;
    private final SolarModel solarModel;
    /**
     * Snapshot taken in the constructor; rows keep this order, and sorting is left to the table.
     */
    private ArrayList<SolarObject> objects = new ArrayList<SolarObject>();

    public SystemView(DiasporaContext context, SolarModel solarModel) {
        this.context = context;
        this.solarModel = solarModel;
        this.objects.addAll(solarModel.getSystemObjects());
    }

    /**
     * Takes a model row index; callers using a sorted table must convert the view index first.
     */
    public SolarObject getObject(int row) {
        return objects.get(row);
    }

    public void dispose() {
    }

    @Override
    public int getRowCount() {
        return objects.size();
    }

    @Override
    public int getColumnCount() {
        return 3;
    }

    /** the name of the object */
    public static final int COL_NAME = 0;

    /** type of the object */
    public static final int COL_TYPE = 1;

    /** any remarks on the object */
    public static final int COL_REMARKS = 2;

    @Override
    public String getColumnName(int column) {
        switch (column) {
            case COL_NAME:
                return "Name";
            case COL_TYPE:
                return "Type";
            case COL_REMARKS:
                return "Remarks";

            default:
                return "col " + column;
        }
    }

    @Override
    public Class<?> getColumnClass(int column) {
        switch (column) {
            case COL_NAME:
                return String.class;
            case COL_TYPE:
                // SolarObjectType as the column class lets the panel attach its type renderer to
                // this column.
                return SolarObjectType.class;
            case COL_REMARKS:
                return String.class;

            default:
                return Object.class;
        }
    }

    @Override
    public Object getValueAt(int row, int column) {
        SolarObject object = objects.get(row);

        switch (column) {
            case COL_NAME:
                return object.getName();
            case COL_TYPE:
                return object.getType();
            case COL_REMARKS:
                if (solarModel.getVolume().isPlayerScanned() || context.isWizardMode()) {
                    return object.getAllRemarks();
                } else {
                    // Returning null leaves the cell blank, hiding remarks without changing the
                    // row count.
                    return null;
                }

            default:
                return null;
        }
    }

    /**
     * Fires an update for rows 0 to rowCount-1 on the event thread, skipped when there are no
     * objects; the row set stays the same and only cells are redrawn.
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
}
