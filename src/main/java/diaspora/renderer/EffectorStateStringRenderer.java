/*
 * Draws an effector state as one panel with three stacked parts: a thin progress bar on top, the
 * state name in the middle and the target text below. The EffectorState supplies the colors, its
 * secondary color for text and its primary color for the background, darkened when the row is
 * selected. A single panel and its children are reused for every cell, so each call resets the
 * bar, both texts, the fonts, the border and the colors.
 */
package diaspora.renderer;

import diaspora.solar.object.fleet.engagement.EffectorState;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.table.TableCellRenderer;

public class EffectorStateStringRenderer extends JPanel implements
		TableCellRenderer
{

	private static final int PROGRESS_MAX = 10000;

	private final JProgressBar epm = new JProgressBar();
	private final JLabel stateLabel = new JLabel();
	private final JLabel targetLabel = new JLabel();

	/**
	 * Both borders have the same insets, so a cell's content does not shift when it gains or loses
	 * focus.
	 */
	private final Border focusBorder;
	private final Border defaultBorder;

	public EffectorStateStringRenderer()
	{
		super();

		setLayout(new BorderLayout());
		setOpaque(true);

		// A gray one-pixel line is the fallback when the look and feel supplies no focus border.
		Border inputBorder = UIManager.getBorder("Table.focusCellHighlightBorder");
		if (inputBorder == null)
		{
			inputBorder = new LineBorder(Color.GRAY, 1);
		}
		focusBorder = inputBorder;
		defaultBorder = new EmptyBorder(inputBorder.getBorderInsets(this));

		// The small preferred height keeps the bar a thin strip in the NORTH region above the
		// labels.
		epm.setPreferredSize(new Dimension(100, 8));
		stateLabel.setHorizontalAlignment(JLabel.CENTER);
		targetLabel.setHorizontalAlignment(JLabel.CENTER);

		add(epm, BorderLayout.NORTH);
		add(stateLabel, BorderLayout.CENTER);
		add(targetLabel, BorderLayout.SOUTH);

	}

	@Override
	public Component getTableCellRendererComponent(final JTable table,
			final Object effectorStateStringObject, final boolean isSelected,
			final boolean hasFocus, final int row, final int column)
	{

		if (hasFocus)
		{
			setBorder(focusBorder);
		} else
		{
			setBorder(defaultBorder);
		}

		// A null cell borrows the Idle state's colors, so every cell gets some color pair.
		final EffectorState state;

		final EffectorStateString effectorStateString = (EffectorStateString) effectorStateStringObject;

		// The labels take the table's font on each call so they match the other columns.
		Font font = table.getFont();
		stateLabel.setFont(font);
		targetLabel.setFont(font);

		if (effectorStateString == null)
		{
			setProgress(epm, (LongFieldProgress) null);
			stateLabel.setText("--");
			targetLabel.setText("");
			state = EffectorState.Idle;
		} else
		{
			setProgress(epm, effectorStateString.getEPM());
			stateLabel.setText(effectorStateString.getState().toString());
			targetLabel.setText(effectorStateString.getTarget());
			state = effectorStateString.getState();
		}

		setAllForeground(state.getSecondaryColor());
		if (isSelected)
		{
			setAllBackground(state.getPrimaryColor().darker());
		} else
		{
			setAllBackground(state.getPrimaryColor());
		}

		return this;
	}

	/**
	 * Sets the same background on the panel and both labels; the progress bar keeps its own
	 * colors.
	 */
	private final void setAllBackground(final Color bg)
	{
		super.setBackground(bg);
		stateLabel.setBackground(bg);
		targetLabel.setBackground(bg);
	}

	private final void setAllForeground(final Color fg)
	{
		super.setForeground(fg);
		stateLabel.setForeground(fg);
		targetLabel.setForeground(fg);
	}

	/**
	 * Maps a LongFieldProgress onto the bar at a 10000 scale. A null progress, or one whose max
	 * and value are both zero or below, gives an empty bar; a negative max with a positive value
	 * also gives an empty bar.
	 */
	private void setProgress(final JProgressBar progressBar,
			final LongFieldProgress progress)
	{
		if (progress == null)
		{
			progressBar.setMaximum(1);
			progressBar.setValue(0);
		} else
		{
			final long value = progress.getValue();
			final long max = progress.getMax();
			if (max <= 0 && value <= 0)
			{
				progressBar.setMaximum(1);
				progressBar.setValue(0);
			} else
			{
				progressBar.setMaximum(PROGRESS_MAX);
				if (max < 0)
				{
					progressBar.setValue(0);
				} else
				{
					// Dividing in double avoids long overflow and truncation: value 30 of max 120
					// gives 2500. A zero max with a positive value divides to Infinity, which the
					// int cast turns into Integer.MAX_VALUE, and the bar's default model then
					// holds it at the maximum.
					progressBar.setValue((int) (value * (double) PROGRESS_MAX / max));
				}
			}
		}
	}

}
