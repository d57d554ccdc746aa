/*
 * Swing table model that reads a member's defence and bonus figures on every cell request and
 * caches nothing, so update only has to tell listening tables that all rows changed. Column 0
 * holds the row label, column 1 the value reduced by damage, and column 2 the undamaged value.
 */
package diaspora.solar.object.fleet.member;

import java.text.DecimalFormat;

import javax.swing.table.AbstractTableModel;

/**
 * Table of a member's defences and bonuses: one row per capability, with the current value
 * (reduced by damage) and the value undamaged.
 */
public class CapabilitiesView extends AbstractTableModel {

    private static final long serialVersionUID = 1L;

    private final static String[] COLUMNS = { "Capability", "Current", "Undamaged" };

    /**
     * Row order must match the cases in getValueAt: index 0 is the hull class, and index 8, the
     * last, falls to the default threat case.
     */
    private final static String[] ROWS = { "Hull class", "Armour", "Deflector field", "Deflector stabiliser boost",
        "EPM shell", "EPM agency boost", "Targetting bonus", "Evasion bonus", "Threat" };

    private final static DecimalFormat NUMBER = new DecimalFormat("#,##0");

    private final static DecimalFormat PERCENT = new DecimalFormat("0%");

    private final FleetMember member;

    public CapabilitiesView(FleetMember member) {
        this.member = member;
    }

    public int getRowCount() {
        return ROWS.length;
    }

    public int getColumnCount() {
        return COLUMNS.length;
    }

    @Override
    public String getColumnName(int column) {
        return COLUMNS[column];
    }

    public Object getValueAt(int row, int column) {
        if (column == 0) {
            return ROWS[row];
        }
        // Any column other than 1 is read as the undamaged column; hull class, the two boosts and
        // the two bonuses show the same value in both columns.
        boolean current = column == 1;
        switch (row) {
        case 0:
            return String.valueOf(member.getHullClass());
        case 1:
            // NUMBER rounds to whole units with thousands grouping, so 1234.6 shows as "1,235".
            return NUMBER.format(current ? member.getArmourStrength() : member.getDesiredArmourStrength());
        case 2:
            return NUMBER.format(current ? member.getDeflectorFieldStrength() : member.getDesiredDeflectorFieldStrength());
        case 3:
            // PERCENT scales by 100, so a boost of 0.25 shows as "25%".
            return PERCENT.format(member.getDeflectorStabiliserBoost());
        case 4:
            return NUMBER.format(current ? member.getEPMStrength() : member.getDesiredEPMStrength());
        case 5:
            return PERCENT.format(member.getEPMAgencyBoost());
        case 6:
            return String.valueOf(member.getTargettingBonus());
        case 7:
            return String.valueOf(member.getEvasionBonus());
        default:
            // Threat has no undamaged figure, so that cell is left blank.
            return current ? NUMBER.format(member.getThreatValue()) : "";
        }
    }

    public void update() {
        fireTableRowsUpdated(0, ROWS.length - 1);
    }
}
