/*
 * Swing table model that lists an installation's factories, one row per factory across eight
 * columns. It starts from the industrial model's factory list. Later additions, removals and
 * refreshes are posted to the event dispatch thread with invokeLater, so the list change and its
 * matching table event happen together there. Cell values are read live from each Factory on every
 * getValueAt call. Once the installation is destroyed, every cell returns null. The COL_ constants
 * index both getColumnName and getColumnClass, and the class returned for each column lets the
 * table choose a renderer by type.
 */
package diaspora.installation.factory;

import diaspora.freight.FreightStore;
import diaspora.freight.FreightType;
import diaspora.installation.Installation;
import diaspora.renderer.Efficiency;
import diaspora.renderer.LongProgress;
import diaspora.renderer.TaskDescriptor;
import diaspora.renderer.TimeProgress;
import diaspora.renderer.TimedTaskProgress;

import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

public class FactoryView extends AbstractTableModel {

    public static final int COL_TYPE = 0;

    public static final int COL_SPECIALIZATION = 1;

    public static final int COL_MODULES = 2;

    public static final int COL_CONSTRUCTION = 3;

    public static final int COL_EFFICIENCY = 4;

    public static final int COL_TASK = 5;

    public static final int COL_PROGRESS = 6;

    public static final int COL_PRODUCE = 7;

    private final Installation installation;

    /**
     * Row order in the table equals the index order of this list.
     */
    private final List<Factory> factories = new ArrayList<Factory>();

    public FactoryView(Installation installation) {
        this.installation = installation;
        // The elements are copied into this list, so factories added to the industrial model later
        // only appear through addFactory.
        factories.addAll(installation.getIndustrialModel().getFactories());
    }

    public Factory getFactory(int index) {
        // A row index outside 0..size-1 throws IndexOutOfBoundsException from the list.
        return factories.get(index);
    }

    public void update() {
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                // With no rows, fireTableRowsUpdated(0, -1) would name an empty range, so nothing
                // is fired.
                if (factories.size() <= 0) {
                    return;
                }
                // Every row is marked updated because each cell is recomputed from its factory
                // when it is drawn.
                fireTableRowsUpdated(0, factories.size() - 1);
            }
        });
    }

    public void addFactory(final Factory f) {
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                factories.add(f);
                int size = factories.size();
                // The factory is appended, so the new row is the last index; the third factory
                // added to an empty list becomes row 2.
                fireTableRowsInserted(size - 1, size - 1);
            }
        });
    }

    public void removeFactory(final Factory f) {
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                int indexOf = factories.indexOf(f);
                // A factory that is not in the list, or was already removed, is ignored.
                if (indexOf < 0) {
                    return;
                }
                factories.remove(indexOf);
                fireTableRowsDeleted(indexOf, indexOf);
            }
        });
    }

    @Override
    public int getRowCount() {
        return factories.size();
    }

    @Override
    public int getColumnCount() {
        // Must stay in step with the eight COL_ constants, which run from 0 to 7.
        return 8;
    }

    /**
     *
     * [ Type ] [ Specialization ] [ Modules ] [ Construction ] [ Efficiency ] [ Task ]
     * [ Task Progress ] [ Produce ]
     *
     */

    @Override
    public String getColumnName(int column) {
        switch (column) {
        case COL_TYPE:
            return "Type";
        case COL_CONSTRUCTION:
            return "Construction";
        case COL_EFFICIENCY:
            return "Efficiency";
        case COL_MODULES:
            return "Modules";
        case COL_SPECIALIZATION:
            return "Specialization";
        case COL_TASK:
            return "Task";
        case COL_PROGRESS:
            return "Task Progress";
        case COL_PRODUCE:
            return "Produce";
        default:
            // Out-of-range columns get a generated name instead of an exception.
            return "col " + column;
        }
    }

    @Override
    public Class<?> getColumnClass(int column) {
        switch (column) {
        case COL_TYPE:
            return FactoryType.class;
        case COL_CONSTRUCTION:
            return TimedTaskProgress.class;
        case COL_EFFICIENCY:
            return Efficiency.class;
        case COL_MODULES:
            return LongProgress.class;
        case COL_SPECIALIZATION:
            return ManufacturingParameters.class;
        case COL_TASK:
            return TaskDescriptor.class;
        case COL_PROGRESS:
            return TimeProgress.class;
        case COL_PRODUCE:
            return LongProgress.class;
        default:
            return Object.class;
        }
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // A destroyed installation blanks every cell before the row is even looked up.
        if (installation.isDestroyed()) {
            return null;
        }
        Factory factory = factories.get(rowIndex);
        FreightType specialization = factory.getSpecialization();
        switch (columnIndex) {
        case COL_TYPE:
            return factory.getFactoryType();
        case COL_CONSTRUCTION:
            return factory.getConstructionProgress();
        case COL_EFFICIENCY:
            return factory.getEfficiency();
        case COL_MODULES:
            // Built fresh on each call from the current and specified module counts.
            return new LongProgress(factory.getModules(), factory.getSpecifiedModules());
        case COL_SPECIALIZATION:
            return factory.getManufacturingParameters();
        case COL_TASK:
            return factory.getTaskDescriptor();
        case COL_PROGRESS:
            return factory.getTaskProgress();
        case COL_PRODUCE:
            // A factory with no specialization has nothing to count in the store.
            if (specialization == null) {
                return null;
            }
            // Load and limit come from the installation's shared freight store for the specialized
            // type, not from the factory itself.
            FreightStore freightStore = installation.getInstallationContainer().getFreightStore();
            Long limit = freightStore.getLimit(specialization);
            long load = freightStore.getLoad(specialization);
            // The Long is unboxed only when it is non-null, and a missing limit shows as -1; for
            // example, load 40 with no limit gives LongProgress(40, -1).
            return new LongProgress(load, limit == null ? -1 : limit);
        default:
            return null;
        }
    }
}
