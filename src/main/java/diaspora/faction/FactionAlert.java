/*
 * Holds one unchanging alert: its text, which is also its string form, and the time it was given
 * when created.
 */
package diaspora.faction;

/**
 * A warning raised to a faction that needs its attention, stamped with the time it was raised.
 */
public class FactionAlert {
	private final long timeMillans;
	private final String text;

	public FactionAlert(long timeMillans, String text) {
		this.timeMillans = timeMillans;
		this.text = text;
	}

	public long getTimeMillans() {
		return timeMillans;
	}

	public String getText() {
		return text;
	}

	@Override
	public String toString() {
		return text;
	}
}
