package diaspora.solar.object.fleet.engagement;

/**
 * The offensive strength one side brings to an {@link AutoEngagement}.
 */
public class AutoEngagementEffectors
{
	/** Damage dealt per hit. */
	private final double impact;

	public AutoEngagementEffectors(double impact)
	{
		this.impact = Math.max(0, impact);
	}

	/**
	 * Gets the damage per hit these effectors deal to a side with the <code>other</code>
	 * effectors. Defences are not modelled yet, so this is the plain impact.
	 */
	public double getDamageVersus(AutoEngagementEffectors other)
	{
		return impact;
	}
}
