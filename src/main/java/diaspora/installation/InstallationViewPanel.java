/*
 * Builds a Swing panel with a table of the installation's seven sections above a factory table. A
 * suspend/resume button acts on the selected section row. For a player faction whose installation
 * specifies shipyard modules, a design chooser calls the shipyard's build. Section rows read live
 * values from installation.getSections() by row index, and SECTION_NAMES labels that array by
 * position. refresh repaints every section row and updates the factory view, and the suspend
 * button calls it after each toggle.
 */
package diaspora.installation;

import diaspora.DiasporaContext;
import diaspora.faction.Faction;
import diaspora.installation.factory.FactoryView;
import diaspora.installation.factory.ManufacturingParameters;
import diaspora.renderer.Efficiency;
import diaspora.renderer.EfficiencyRenderer;
import diaspora.renderer.LongProgress;
import diaspora.renderer.LongProgressRenderer;
import diaspora.renderer.ManufacturingParametersRenderer;
import diaspora.renderer.TimeProgress;
import diaspora.renderer.TimeProgressRenderer;
import diaspora.renderer.TimedTaskProgress;
import diaspora.renderer.TimedTaskProgressRenderer;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.member.MobileHullDesign;
import diaspora.solar.object.fleet.member.RefreshingInfoPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;

/**
 * "Installation": the sections with their built, allocated and specified modules and the batch
 * under construction, a button to suspend or resume the selected section's construction, for the
 * player's shipyards the designs to build, and the factories.
 */
public class InstallationViewPanel extends RefreshingInfoPanel {

    private static final long serialVersionUID = 1L;

    /**
     * getValueAt indexes getSections() with rows 0 to 6, so that array needs at least seven
     * entries in this order.
     */
    private final static String[] SECTION_NAMES = { "Accommodation", "Cargo bay", "Equipment bay", "Dock", "Shipyard",
        "Recreation", "Industry" };

    /**
     * Columns 1 to 4 map to the module getters in getValueAt; column 5 falls to the default status
     * case.
     */
    private final static String[] COLUMNS = { "Section", "Modules", "Allocated", "Specified", "Pending", "Construction" };

    private final Installation installation;

    private final SectionsView sections = new SectionsView();

    private final FactoryView factories;

    public InstallationViewPanel(DiasporaContext context, Installation installation) {
        super("Installation", context);
        this.installation = installation;
        this.factories = new FactoryView(installation);
        setLayout(new BorderLayout());
        // Final so the button listener can read its selection when clicked.
        final JTable sectionTable = new JTable(sections);
        sectionTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        sectionTable.getTableHeader().setReorderingAllowed(false);
        // Single selection, so the button always acts on exactly one section.
        sectionTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        JButton suspend = new JButton("Suspend / resume");
        suspend.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int row = sectionTable.getSelectedRow();
                if (row >= 0) {
                    // The table has no sorter, so the selected row is also the index into the
                    // sections array.
                    InstallationModuleModel section = InstallationViewPanel.this.installation.getSections()[row];
                    // Toggles from the current state; updateConstructionSuspended ignores a call
                    // that changes nothing.
                    section.updateConstructionSuspended(!section.isConstructionSuspended());
                    // Repaints now so the status column shows the toggle at once.
                    refresh();
                }
            }
        });
        JPanel top = new JPanel(new BorderLayout());
        top.add(new JScrollPane(sectionTable), BorderLayout.CENTER);
        JPanel buttons = new JPanel(new GridLayout(0, 1));
        buttons.add(suspend);
        // The faction comes from the container's fleet; with no fleet there is no faction and so
        // no build panel.
        Fleet fleet = installation.getInstallationContainer().getFleet();
        Faction faction = fleet == null ? null : fleet.getFaction();
        // Decided once, when the panel is built: later changes to the specification or owner do
        // not add or remove the build panel.
        if (installation.getShipyardModel().getSpecifiedModules() > 0 && faction != null && faction.isPlayerFaction()) {
            buttons.add(createBuildPanel(faction));
        }
        top.add(buttons, BorderLayout.SOUTH);
        JTable factoryTable = new JTable(factories);
        factoryTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        factoryTable.getTableHeader().setReorderingAllowed(false);
        // JTable picks a renderer by each column's class, so the factory view's column classes
        // decide which of these draws a cell.
        factoryTable.setDefaultRenderer(TimedTaskProgress.class, new TimedTaskProgressRenderer());
        factoryTable.setDefaultRenderer(Efficiency.class, new EfficiencyRenderer());
        factoryTable.setDefaultRenderer(LongProgress.class, new LongProgressRenderer());
        factoryTable.setDefaultRenderer(ManufacturingParameters.class, new ManufacturingParametersRenderer());
        factoryTable.setDefaultRenderer(TimeProgress.class, new TimeProgressRenderer());
        // Two equal rows: sections with their buttons above, factories below.
        JPanel tables = new JPanel(new GridLayout(2, 1));
        tables.add(top);
        tables.add(new JScrollPane(factoryTable));
        add(tables, BorderLayout.CENTER);
        setPreferredSize(new Dimension(700, 360));
    }

    /**
     * The faction's ship designs and a button that hands the chosen one to the shipyard.
     */
    private JPanel createBuildPanel(Faction faction) {
        // The designs are copied into the combo box when the panel is built and do not follow
        // later changes to the faction's designs.
        final JComboBox<MobileHullDesign> designs =
            new JComboBox<MobileHullDesign>(faction.getShipDesigns().toArray(new MobileHullDesign[0]));
        JButton build = new JButton("Build in shipyard");
        build.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                MobileHullDesign design = (MobileHullDesign) designs.getSelectedItem();
                // build returns null only when the design is too large, which is the one case this
                // warning reports.
                if (design != null && installation.getShipyardModel().build(design) == null) {
                    JOptionPane.showMessageDialog(InstallationViewPanel.this, "The " + design.getType()
                        + " is larger than the shipyard.", "Build in shipyard", JOptionPane.WARNING_MESSAGE);
                }
            }
        });
        JPanel panel = new JPanel(new BorderLayout());
        panel.add(designs, BorderLayout.CENTER);
        panel.add(build, BorderLayout.EAST);
        return panel;
    }

    @Override
    protected void refresh() {
        // Only row updates are fired, since the row count is fixed at the number of section names.
        sections.fireTableRowsUpdated(0, SECTION_NAMES.length - 1);
        factories.update();
    }

    private final class SectionsView extends AbstractTableModel {

        private static final long serialVersionUID = 1L;

        public int getRowCount() {
            return SECTION_NAMES.length;
        }

        public int getColumnCount() {
            return COLUMNS.length;
        }

        @Override
        public String getColumnName(int column) {
            return COLUMNS[column];
        }

        public Object getValueAt(int row, int column) {
            // Read on every paint, so the table shows current values without caching them.
            InstallationModuleModel section = installation.getSections()[row];
            switch (column) {
            case 0:
                return SECTION_NAMES[row];
            case 1:
                return section.getModules();
            case 2:
                return section.getAllocatedModules();
            case 3:
                return section.getSpecifiedModules();
            case 4:
                return section.getPendingModules();
            // Suspended takes precedence. Otherwise it shows Building while modules are below the
            // allocation, even between batches, and Complete once they reach it, even if the
            // specification is higher.
            default:
                if (section.isConstructionSuspended()) {
                    return "Suspended";
                }
                return section.getModules() < section.getAllocatedModules() ? "Building" : "Complete";
            }
        }
    }
}
