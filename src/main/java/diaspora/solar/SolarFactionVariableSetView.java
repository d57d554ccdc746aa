/*
 * Table model showing the faction system variables that belong to one solar model, in Key, Type
 * and Value columns. It registers as a listener on the variable set when built, and dispose
 * removes it. Each set event is applied inside a runnable posted to the Swing event thread, then
 * the matching table event is fired. A full image rebuilds the list. Adds are filtered to
 * variables whose key's system evaluates to this exact solar model instance. Updates and removes
 * act on the first row with an equal key.
 */
package diaspora.solar;

import diaspora.agent.term.TermType;
import diaspora.agent.term.constant.ConstantTerm;
import diaspora.faction.variable.system.FactionSystemVariable;
import diaspora.faction.variable.system.FactionSystemVariableSet;
import diaspora.faction.variable.system.FactionSystemVariableSetListener;

import java.util.ArrayList;

import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;

public class SolarFactionVariableSetView extends AbstractTableModel implements FactionSystemVariableSetListener {
  private final SolarModel solarModel;
  private final FactionSystemVariableSet variableSet;
  /**
   * Rows in display order; changed only inside runnables run on the event thread.
   */
  private ArrayList<FactionSystemVariable> variables = new ArrayList<FactionSystemVariable>();
  
  private final static int COL_KEY = 0;
  private final static int COL_TYPE = 1;
  private final static int COL_VALUE = 2;
  
  public SolarFactionVariableSetView(SolarModel solarModel, FactionSystemVariableSet variableSet) {
    this.solarModel = solarModel;
    this.variableSet = variableSet;
    // dispose undoes this registration.
    this.variableSet.addFactionSystemVariableSetListener(this);
  }
  
  /**
   * The index is a row index; an out-of-range one makes the ArrayList throw
   * IndexOutOfBoundsException.
   */
  public FactionSystemVariable getVariable(int i) {
    return this.variables.get(i);
  }
  
  public void dispose() {
    this.variableSet.removeFactionSystemVariableSetListener(this);
  }

  public int getRowCount() {
    return this.variables.size();
  }
  
  public int getColumnCount() {
    return 3;
  }
  
  public String getColumnName(int column) {
    switch (column) {
      case COL_KEY: return "Key";
      case COL_TYPE: return "Type";
      case COL_VALUE: return "Value";
    }
    
    // Unknown columns get a generated name, for example column 5 gives "col 5".
    return "col " + column;
  }

  public Class<?> getColumnClass(int columnIndex) {
    switch (columnIndex) {
      case COL_KEY: return String.class;
      case COL_TYPE: return TermType.class;
      case COL_VALUE: return ConstantTerm.class;
    }
    
    return Object.class;
  }

  public Object getValueAt(int rowIndex, int columnIndex) {
    // The row is fetched before the column switch, so a bad row index throws even for an unknown
    // column, which otherwise yields null.
    FactionSystemVariable variable = this.variables.get(rowIndex);
    switch (columnIndex) {
      case COL_KEY: return variable.getKey().getDefinition().getKey();
      case COL_TYPE: return variable.getKey().getDefinition().getType();
      case COL_VALUE: return variable.getTerm();
    }
    
    return null;
  }

  public void factionSystemVariableImage(FactionSystemVariableSet fsvs, final ArrayList<FactionSystemVariable> image) {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        // The image replaces everything, so rows not in it disappear even if no remove event
        // arrived.
        SolarFactionVariableSetView.this.variables.clear();
        for (FactionSystemVariable v : image) {
          // Reference comparison: only the same solar model object matches, not an equal one.
          if (v.getKey().getSystem().evaluate() == SolarFactionVariableSetView.this.solarModel) {
            SolarFactionVariableSetView.this.variables.add(v);
          }
        }
        
        SolarFactionVariableSetView.this.fireTableDataChanged();
      }
    });
  }

  public void factionSystemVariableAdded(FactionSystemVariableSet fsvs, final FactionSystemVariable variable) {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        if (variable.getKey().getSystem().evaluate() == SolarFactionVariableSetView.this.solarModel) {
          // New rows go at the end: with 3 rows shown, the variable lands at index 3 and rows 3..3
          // are reported inserted.
          int idx = SolarFactionVariableSetView.this.variables.size();
          SolarFactionVariableSetView.this.variables.add(idx, variable);
          SolarFactionVariableSetView.this.fireTableRowsInserted(idx, idx);
        }
      }
    });
  }

  public void factionSystemVariableUpdated(FactionSystemVariableSet fsvs, final FactionSystemVariable variable) {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        for (int i = 0; i < SolarFactionVariableSetView.this.variables.size(); i++) {
          // Matching is by key equality with no system check. A variable not already shown is
          // ignored, and only the first matching row is replaced.
          if (SolarFactionVariableSetView.this.variables.get(i).getKey().equals(variable.getKey())) {
            SolarFactionVariableSetView.this.variables.set(i, variable);
            SolarFactionVariableSetView.this.fireTableRowsUpdated(i, i);
            return;
          }
        }
      }
    });
  }

  public void factionSystemVariableRemoved(FactionSystemVariableSet fsvs, final FactionSystemVariable variable) {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        for (int i = 0; i < SolarFactionVariableSetView.this.variables.size(); i++) {
          if (SolarFactionVariableSetView.this.variables.get(i).getKey().equals(variable.getKey())) {
            // The row is removed before the deletion event fires with the same index. The loop
            // stops at the first match, so nothing is shifted past.
            SolarFactionVariableSetView.this.variables.remove(i);
            SolarFactionVariableSetView.this.fireTableRowsDeleted(i, i);
            return;
          }
        }
      }
    });
  }
  
}
