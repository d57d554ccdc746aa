/*
 * Shows the inhabitant counts of an InhabitantsView in a sortable, single-selection table and
 * draws columns 1 and 2 as progress bars. Those bars are scaled against the model's largest
 * bucket. Because the view is also the table's model, the row accessors first convert the caller's
 * sorted view row to a model row and then read from the view.
 */
package diaspora.solar.object.fleet;

import diaspora.info.InfoPanel;
import diaspora.renderer.IntegerRenderer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.text.DecimalFormat;
import java.util.logging.Logger;

import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

public class InhabitantsViewPanel extends InfoPanel {
    private final static Logger logger = Logger.getLogger(InhabitantsViewPanel.class.getName());
    private final static TableCellRenderer INHABITANTS_RENDERER = new InhabitantsRenderer();
    private final static TableCellRenderer INTEGER_RENDERER = new IntegerRenderer();
    private final InhabitantsView view;
    private final JTable table;

    private final JLabel labName = new JLabel();
    private final JToolBar toolbar = new JToolBar(SwingConstants.VERTICAL);

    public InhabitantsViewPanel(InhabitantsView view) {
        super("Inhabitants");
        this.view = view;
        this.setLayout(new BorderLayout());
        table = new JTable(view);
        table.setAutoCreateRowSorter(true);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        table.getTableHeader().setReorderingAllowed(false);
        // Sorts ascending on column 0 at startup; getRowSorter is only non-null because
        // autoCreateRowSorter was switched on above.
        table.getRowSorter().toggleSortOrder(0);
        table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.setDefaultRenderer(Integer.class, INTEGER_RENDERER);
        // A renderer set on a column takes precedence over the Integer class default, so columns 1
        // and 2 always draw as bars.
        table.getColumnModel().getColumn(1).setCellRenderer(INHABITANTS_RENDERER);
        table.getColumnModel().getColumn(2).setCellRenderer(INHABITANTS_RENDERER);
        this.add(new JScrollPane(table), BorderLayout.CENTER);
        this.setPreferredSize(new Dimension(400, 200));
    }

    public JTable getTable() {
        return table;
    }

    /**
     * Sorting reorders view rows, so passing the view index straight to the model would read a
     * different row.
     */
    public int getAge(int row) {
        return view.getAge(table.convertRowIndexToModel(row));
    }

    public long getMales(int row) {
        return view.getMales(table.convertRowIndexToModel(row));
    }

    public long getFemales(int row) {
        return view.getFemales(table.convertRowIndexToModel(row));
    }

    @Override
    public void dispose() {
        // Disposing the panel forwards only to the view; the table and renderers hold no resources
        // of their own.
        view.dispose();
    }

    /**
     * One static instance draws every bar cell in every panel, so it must fully reset its maximum,
     * value and label on each call.
     */
    private static class InhabitantsRenderer extends JProgressBar implements TableCellRenderer {
        private final int MAX = 10000;
        private final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#,##0");
        public InhabitantsRenderer() {
            super();
            this.setStringPainted(true);
        }
        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            final long bucket = ((InhabitantsView)table.getModel()).getMaxInhabitantsBucket();
            // A bucket of zero or less would make the scaling below divide by zero, so a full bar
            // labelled "0" is shown instead.
            if(bucket <= 0) {
                this.setMaximum(1);
                this.setValue(1);
                this.setString("0");
            }
            else {
                this.setMaximum(MAX);
                final long v = (Long)value;
                // The value is converted to double before multiplying, so the product is not
                // computed in long arithmetic. Example: bucket 2,000 and v 500 give 500 * 10000 /
                // 2000 = 2500, a quarter-filled bar labelled "500".
                this.setValue((int)((double)v * MAX / bucket));
                this.setString(DECIMAL_FORMAT.format(v));
            }
            return this;
        }
    }
}
