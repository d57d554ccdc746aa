/*
 * Shows a faction demand in a table cell. A tribute demand becomes a separate progress bar filled
 * by its filled proportion, with the demand's message painted on the bar. Any other demand appears
 * as plain text on this label, and a null cell shows "--".
 */
package diaspora.renderer;

import diaspora.faction.diplomacy.demand.FactionDemandModel;
import diaspora.faction.diplomacy.demand.TributeFactionDemandModel;

import java.awt.Component;
import java.text.DecimalFormat;

import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class FactionDemandModelRenderer extends DefaultTableCellRenderer
{

	private final JProgressBar progressBar = new JProgressBar();
	private final int PROGRESS_MAX = 10000;
	private final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#,##0");

	public FactionDemandModelRenderer()
	{
		progressBar.setStringPainted(true);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table,
			Object factionDemandModelObject, boolean isSelected,
			boolean hasFocus, int row, int column)
	{

		// The default renderer runs first so the label carries the table's colors and border; the
		// tribute branch returns the bar instead, so that styling is not applied to it.
		super.getTableCellRendererComponent(table, factionDemandModelObject,
				isSelected, hasFocus, row, column);

		if (factionDemandModelObject == null)
		{
			setText("--");
		} else
		{
			final FactionDemandModel model = (FactionDemandModel) factionDemandModelObject;

			if (model instanceof TributeFactionDemandModel)
			{
				final TributeFactionDemandModel tributeModel = (TributeFactionDemandModel) model;
				progressBar.setMaximum(PROGRESS_MAX);
				// The proportion is scaled onto 10000: a filled proportion of 0.4 gives 4000, a
				// bar 40% full.
				progressBar.setValue((int) (PROGRESS_MAX * tributeModel
						.getFilledProportion()));
				progressBar.setString(model.getMessage());
				return progressBar;
			} else
			{
				setText(model.getMessage());
			}
		}

		return this;
	}

}
