/*
 * Holds one inbox message, built in one of two ways. A live message takes the sender, fleet and
 * system objects and derives their UIDs and the sender's display name from them. A saved message
 * takes only the UIDs and the name and leaves the objects null until recover resolves them. Apart
 * from recover, the read flag is the only state that changes after construction, and it is read
 * and written under the instance lock.
 */
package diaspora.faction.diplomacy.correspondence;

import diaspora.faction.Faction;
import diaspora.game.RecoveryYellowPages;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.Fleet;

/**
 * A message in a faction's inbox, sent at a time by a faction, optionally about a fleet and a
 * system. Important messages are those the player must act on. A message starts unread.
 */
public class Message {
	private final long timeMillans;
	private final String subject;
	private final String body;
	private final boolean important;
	private boolean read;

	/**
	 * Not final, since recover fills these in after a saved message is built.
	 */
	private Faction sender;
	private String senderUID;
	private String senderName;
	private Fleet fleet;
	private String fleetUID;
	private SolarModel solarModel;
	private String solarModelUID;

	public Message(long timeMillans, Faction sender, String subject, String body, boolean important) {
		this(timeMillans, sender, subject, body, null, null, important);
	}

	public Message(long timeMillans, Faction sender, String subject, String body, Fleet fleet, SolarModel solarModel, boolean important) {
		this.timeMillans = timeMillans;
		this.subject = subject;
		this.body = body;
		this.important = important;
		this.sender = sender;
		// With no sender, both the UID and the name stay null.
		this.senderUID = sender == null ? null : sender.getUID();
		this.senderName = sender == null ? null : sender.getFullName(true);
		this.fleet = fleet;
		this.fleetUID = fleet == null ? null : fleet.getUID();
		this.solarModel = solarModel;
		this.solarModelUID = solarModel == null ? null : solarModel.getUID();
	}

	/**
	 * A saved message; the sender, fleet and system are looked up by UID in recover. The sender's
	 * name is kept, as the sender may since have been destroyed.
	 */
	public Message(long timeMillans, String senderUID, String senderName, String subject, String body, String fleetUID, String solarModelUID, boolean important, boolean read) {
		this.timeMillans = timeMillans;
		this.subject = subject;
		this.body = body;
		this.important = important;
		// Only this constructor sets read; the others leave it false, so new messages start
		// unread.
		this.read = read;
		this.senderUID = senderUID;
		this.senderName = senderName;
		this.fleetUID = fleetUID;
		this.solarModelUID = solarModelUID;
	}

	public void recover(RecoveryYellowPages yellowPages) {
		// Each lookup runs only when a UID was saved, so absent references stay null; on a saved
		// message, recover must run before getSender, getFleet or getSolarModel return anything.
		sender = senderUID == null ? null : yellowPages.getFaction(senderUID);
		fleet = fleetUID == null ? null : yellowPages.getFleet(fleetUID);
		solarModel = solarModelUID == null ? null : yellowPages.getSolarModel(solarModelUID);
	}

	public long getTimeMillans() {
		return timeMillans;
	}

	public Faction getSender() {
		return sender;
	}

	public String getSenderUID() {
		return senderUID;
	}

	public String getSenderName() {
		return senderName;
	}

	public String getSubject() {
		return subject;
	}

	public String getBody() {
		return body;
	}

	public Fleet getFleet() {
		return fleet;
	}

	public String getFleetUID() {
		return fleetUID;
	}

	/**
	 * Null when no system was given, or on a saved message before recover; the panel checks for
	 * null before printing a location.
	 */
	public SolarModel getSolarModel() {
		return solarModel;
	}

	public String getSolarModelUID() {
		return solarModelUID;
	}

	public boolean isImportant() {
		return important;
	}

	public synchronized boolean isRead() {
		return read;
	}

	public synchronized void setRead(boolean read) {
		this.read = read;
	}

	@Override
	public String toString() {
		return subject;
	}
}
