package diaspora.command;

import javax.swing.AbstractAction;
import javax.swing.Icon;

public abstract class ToolAction extends AbstractAction {
	public ToolAction(String name, String tooltipArg) {
		super(name);
		putValue(SHORT_DESCRIPTION, tooltipArg);
	}

	/**
	 * Icon-only action: the name stays null, so the tooltip set here is the only text the action
	 * carries.
	 */
	public ToolAction(Icon icon, String tooltipArg) {
		super(null, icon);
		putValue(SHORT_DESCRIPTION, tooltipArg);
	}

	/**
	 * Sets the tooltip for this command.
	 */
	public void setTooltip(String strArg) {
		putValue(SHORT_DESCRIPTION, strArg);
	}

	/**
	 * Sets the icon for this command.
	 */
	public void setIcon(Icon iconArg) {
		putValue(SMALL_ICON, iconArg);
	}
}
