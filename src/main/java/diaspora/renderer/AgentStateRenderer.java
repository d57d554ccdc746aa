/*
 * Table cell renderer that writes an agent's state as text and picks colours on every call: yellow
 * for a suspended agent, otherwise the table's own colours.
 */
package diaspora.renderer;

import diaspora.agent.AgentState;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows an agent's state; a suspended agent gets a yellow background, as suspended values do in
 * SuspendableLongRenderer.
 */
public class AgentStateRenderer extends DefaultTableCellRenderer
{

	private final Color BG_SUSPENDED = Color.YELLOW;
	private final Color BG_SUSPENDED_SELECTED = Color.YELLOW.darker();

	public AgentStateRenderer()
	{
	}

	@Override
	public Component getTableCellRendererComponent(JTable table,
			Object stateObj, boolean isSelected, boolean hasFocus, int row,
			int column)
	{

		// The superclass call runs first so its settings are in place before the text and colours
		// below replace them.
		final Component renderer = super.getTableCellRendererComponent(table,
				stateObj, isSelected, hasFocus, row, column);

		// A null state shows "--" rather than an empty cell.
		if (stateObj == null)
		{
			setText("--");
		} else
		{
			setText(stateObj.toString());
		}

		// The colours are set on every call, so a reused renderer never keeps an earlier row's.
		if (stateObj == AgentState.Suspended)
		{
			setForeground(Color.BLACK);
			// Black text stays readable on both yellows; a selected suspended row takes the darker
			// shade so the selection still shows.
			setBackground(isSelected ? BG_SUSPENDED_SELECTED : BG_SUSPENDED);
		} else if (isSelected)
		{
			setForeground(table.getSelectionForeground());
			setBackground(table.getSelectionBackground());
		} else
		{
			setForeground(table.getForeground());
			setBackground(table.getBackground());
		}

		return renderer;
	}

}
