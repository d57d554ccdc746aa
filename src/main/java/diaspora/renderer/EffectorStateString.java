/*
 * Immutable bundle of an effector's state, target name and optional charge progress.
 */
package diaspora.renderer;

import diaspora.solar.object.fleet.engagement.EffectorState;

/**
 * An effector's combat state, its target's name and its EPM charge, for
 * EffectorStateStringRenderer.
 */
public class EffectorStateString
{

	private final EffectorState state;
	private final String target;
	private final LongFieldProgress epm;

	/**
	 * @param epm may be null
	 */
	public EffectorStateString(EffectorState state, String target,
			LongFieldProgress epm)
	{
		this.state = state;
		this.target = target;
		this.epm = epm;
	}

	public EffectorState getState()
	{
		return state;
	}

	public String getTarget()
	{
		return target;
	}

	public LongFieldProgress getEPM()
	{
		return epm;
	}

	@Override
	public String toString()
	{
		// The text joins only state and target with a space; the EPM charge is left out and is
		// read through getEPM instead.
		return state + " " + target;
	}

}
