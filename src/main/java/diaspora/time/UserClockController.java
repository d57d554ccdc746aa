/*
 * Builds Swing buttons that pause, resume and change the rate of the clock reached through the
 * context. Each create method records its button in a per-kind list, so a pause toggle or a call
 * to setRateImpl can enable or disable every button of a kind together. speedUp and slowDown
 * double or halve the rate, while the min and max buttons jump to 1 or MAX_CLOCK_RATE. init must
 * run before any create method, because those read the clock's current rate.
 */
package diaspora.time;

import diaspora.DiasporaContext;
import diaspora.IconLoader;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JButton;

public class UserClockController
	{
	/**
	 * Lock handed to the clock's pause and release; userPaused records whether this controller
	 * holds it, so the next press releases instead of pausing again.
	 */
	private final PauseLock pauseLock = new PauseLock("user request");
	private boolean userPaused = false;

	private DiasporaContext context;
	/**
	 * 16384 is 2 to the 14th, so doubling from 1 reaches it in 14 steps.
	 */
	private static final int MAX_CLOCK_RATE = 16384;
	private final List<JButton> pauseButtons = new LinkedList<JButton>();
	private final List<JButton> slowButtons = new LinkedList<JButton>();
	private final List<JButton> speedButtons = new LinkedList<JButton>();

	private final List<JButton> minButtons = new LinkedList<JButton>();
	private final List<JButton> maxButtons = new LinkedList<JButton>();

	public void init(DiasporaContext context)
		{
		this.context = context;

		}

	public JButton createPauseButton()
		{
		final JButton button = new JButton(IconLoader.getIcon(
			"diaspora/icons/dias_control_pause_blue.png"));
		button.addActionListener(new ActionListener()
			{
			@Override
			public void actionPerformed(ActionEvent e)
				{
				DiasporaClock clock = context.getClock();
				if (userPaused)
					{
					clock.release(pauseLock);
					userPaused = false;
					}
				else
					{
					clock.pause(pauseLock);
					userPaused = true;
					}
				// While paused, speed and slow buttons are disabled whatever the rate; on resume
				// they follow the current rate.
				int rate = context.getClock().getRate();
				for (Iterator i = speedButtons.iterator(); i.hasNext();)
					{
					JButton b = (JButton)i.next();
					b.setEnabled(!userPaused && rate < MAX_CLOCK_RATE);
					}
				for (Iterator i = slowButtons.iterator(); i.hasNext();)
					{
					JButton b = (JButton)i.next();
					b.setEnabled(!userPaused && rate > 1);
					}
				for (JButton b : pauseButtons)
					{
					// Every pause button is updated, not only the one pressed, so all copies show
					// the same icon and tooltip.
					b.setIcon(userPaused ? IconLoader.getIcon(
						"diaspora/icons/dias_control_play_blue.png") : IconLoader
						.getIcon("diaspora/icons/dias_control_pause_blue.png"));
					b.setToolTipText(userPaused ? "resume clock" : "pause clock");
					}
				}

			});
		button.setToolTipText("pause clock");
		pauseButtons.add(button);
		return button;
		}

	public JButton createMinButton()
		{
		final JButton min = new JButton(IconLoader.getIcon(
			"diaspora/icons/dias_control_start_blue.png"));
		min.addActionListener(new ActionListener()
			{
			@Override
			public void actionPerformed(ActionEvent e)
				{
				// At rate 1 the button only disables itself; otherwise setRateImpl refreshes all
				// buttons before setting the rate.
				if (context.getClock().getRate() == 1)
					{
					min.setEnabled(false);
					return;
					}
				setRateImpl(1);
				}
			});
		min.setToolTipText("minimum clock rate");
		min.setEnabled(context.getClock().getRate() > 1);
		minButtons.add(min);
		return min;
		}

	public JButton createSlowButton()
		{
		final JButton slower = new JButton(IconLoader.getIcon(
			"diaspora/icons/dias_control_rewind_blue.png"));
		slower.addActionListener(new ActionListener()
			{
			@Override
			public void actionPerformed(ActionEvent e)
				{
				// slowDown returns false only at rate 1, and then this button disables itself.
				if (!slowDown())
					{
					slower.setEnabled(false);
					}
				}
			});
		slower.setToolTipText("decrease clock rate");
		slower.setEnabled(context.getClock().getRate() > 1);
		slowButtons.add(slower);
		return slower;
		}

	/**
	 * Example: 8192 becomes 16384; setRateImpl then disables the speed and max buttons because the
	 * new rate is no longer below the limit.
	 */
	public boolean speedUp()
		{
		int rate = context.getClock().getRate();
		if (rate < MAX_CLOCK_RATE)
			{
			int newRate;
			setRateImpl(newRate = rate * 2);
			return true;
			}
		return false;
		}

	/**
	 * Integer halving: 2 becomes 1, which disables the slow and min buttons; 3 would become 1.
	 */
	public boolean slowDown()
		{
		int rate = context.getClock().getRate();
		if (rate > 1)
			{
			int newRate;
			setRateImpl(newRate = rate / 2);
			return true;
			}
		return false;
		}

	/**
	 * Swing components must be changed on the event dispatch thread, so a call from another thread
	 * is queued and applied after this returns.
	 */
	public void setRate(final int clockRate)
		{
		if (EventQueue.isDispatchThread())
			{
			setRateImpl(clockRate);
			return;
			}

		EventQueue.invokeLater(new Runnable()
			{
			@Override
			public void run()
				{
				setRateImpl(clockRate);
				}
			});
		}

	/**
	 * Button states come from the new rate and the pause flag before the clock itself is changed.
	 */
	private void setRateImpl(int newRate)
		{
		for (JButton b : maxButtons)
			{
			b.setEnabled(!userPaused && newRate < MAX_CLOCK_RATE);
			}
		for (JButton b : speedButtons)
			{
			b.setEnabled(!userPaused && newRate < MAX_CLOCK_RATE);
			}
		for (JButton b : slowButtons)
			{
			b.setEnabled(!userPaused && newRate > 1);
			}
		for (JButton b : minButtons)
			{
			b.setEnabled(!userPaused && newRate > 1);
			}

		context.getClock().setRate(newRate);
		}

	public JButton createSpeedButton()
		{
		final JButton faster = new JButton(IconLoader.getIcon(
			"diaspora/icons/dias_control_fastforward_blue.png"));
		faster.addActionListener(new ActionListener()
			{
			@Override
			public void actionPerformed(ActionEvent e)
				{
				if (!speedUp())
					{
					faster.setEnabled(false);
					}
				}
			});
		faster.setToolTipText("increase clock rate");
		faster.setEnabled(context.getClock().getRate() < MAX_CLOCK_RATE);
		speedButtons.add(faster);
		return faster;
		}

	public JButton createMaxButton()
		{
		final JButton max = new JButton(IconLoader.getIcon(
			"diaspora/icons/dias_control_end_blue.png"));
		max.addActionListener(new ActionListener()
			{
			@Override
			public void actionPerformed(ActionEvent e)
				{
				// At the limit the button only disables itself instead of setting the same rate
				// again.
				if (context.getClock().getRate() == MAX_CLOCK_RATE)
					{
					max.setEnabled(false);
					return;
					}

				setRateImpl(MAX_CLOCK_RATE);
				}
			});
		max.setToolTipText("maximum clock rate");
		max.setEnabled(context.getClock().getRate() < MAX_CLOCK_RATE);
		maxButtons.add(max);
		return max;
		}
	}
