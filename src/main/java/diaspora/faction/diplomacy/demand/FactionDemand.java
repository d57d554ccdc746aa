/*
 * Records one diplomatic demand: when it was made, its optional deadline, what is asked for (the
 * model) and the faction, fleet and system it concerns. A live demand is built from the objects
 * themselves and keeps their UIDs. A saved one is built from UIDs alone, and recover must run
 * before its objects or getTimeElapsedPercent are used. The updated time is the one mutable field,
 * and it is read and written under the object's lock.
 */
package diaspora.faction.diplomacy.demand;

import diaspora.DiasporaContext;
import diaspora.faction.Faction;
import diaspora.game.RecoveryYellowPages;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.Fleet;

/**
 * A demand made by a faction, held by the faction it is made of. A storyline ID other than 0 ties
 * the demand to a storyline event. A deadline of 0 means none. The reference fleet and system, if
 * any, are what the demand is about.
 */
public class FactionDemand {
	private final int storylineID;
	private final long createdMillans;
	private final long deadlineMillans;
	private long updatedMillans;
	private final FactionDemandModel model;

	/**
	 * Null for a demand built from UIDs until recover supplies it; getTimeElapsedPercent needs it.
	 */
	private DiasporaContext context;
	private Faction faction;
	/**
	 * The UIDs are kept beside the objects so a demand can be saved and looked up again; a null
	 * object gives a null UID.
	 */
	private final String factionUID;
	private Fleet referenceFleet;
	private final String referenceFleetUID;
	private SolarModel referenceSolarModel;
	private final String referenceSolarModelUID;

	public FactionDemand(DiasporaContext context, int storylineID, long createdMillans, long deadlineMillans, Faction faction, FactionDemandModel model, Fleet referenceFleet, SolarModel referenceSolarModel) {
		this.context = context;
		this.storylineID = storylineID;
		this.createdMillans = createdMillans;
		this.deadlineMillans = deadlineMillans;
		// A new demand counts as updated at the moment it is created.
		this.updatedMillans = createdMillans;
		this.faction = faction;
		this.factionUID = faction == null ? null : faction.getUID();
		this.model = model;
		this.referenceFleet = referenceFleet;
		this.referenceFleetUID = referenceFleet == null ? null : referenceFleet.getUID();
		this.referenceSolarModel = referenceSolarModel;
		this.referenceSolarModelUID = referenceSolarModel == null ? null : referenceSolarModel.getUID();
	}

	/**
	 * A saved demand; the faction, fleet and system are looked up by UID in recover.
	 */
	public FactionDemand(int storylineID, long createdMillans, long deadlineMillans, long updatedMillans, String factionUID, FactionDemandModel model, String referenceFleetUID, String referenceSolarModelUID) {
		this.storylineID = storylineID;
		this.createdMillans = createdMillans;
		this.deadlineMillans = deadlineMillans;
		this.updatedMillans = updatedMillans;
		this.factionUID = factionUID;
		this.model = model;
		this.referenceFleetUID = referenceFleetUID;
		this.referenceSolarModelUID = referenceSolarModelUID;
	}

	/**
	 * Replaces the context and looks each UID up in the yellow pages; a null UID leaves its object
	 * null without calling the lookup.
	 */
	public void recover(DiasporaContext context, RecoveryYellowPages yellowPages) {
		this.context = context;
		faction = factionUID == null ? null : yellowPages.getFaction(factionUID);
		referenceFleet = referenceFleetUID == null ? null : yellowPages.getFleet(referenceFleetUID);
		referenceSolarModel = referenceSolarModelUID == null ? null : yellowPages.getSolarModel(referenceSolarModelUID);
	}

	public int getStorylineID() {
		return storylineID;
	}

	public long getCreatedMillans() {
		return createdMillans;
	}

	public long getDeadlineMillans() {
		return deadlineMillans;
	}

	public synchronized long getUpdatedMillans() {
		return updatedMillans;
	}

	public synchronized void setUpdatedMillans(long updatedMillans) {
		this.updatedMillans = updatedMillans;
	}

	/**
	 * The faction making the demand.
	 */
	public Faction getFaction() {
		return faction;
	}

	public String getFactionUID() {
		return factionUID;
	}

	public FactionDemandModel getModel() {
		return model;
	}

	/**
	 * Delegates to the model, so the model must not be null.
	 */
	public FactionDemandType getType() {
		return model.getType();
	}

	public Fleet getReferenceFleet() {
		return referenceFleet;
	}

	public String getReferenceFleetUID() {
		return referenceFleetUID;
	}

	public SolarModel getReferenceSolarModel() {
		return referenceSolarModel;
	}

	public String getReferenceSolarModelUID() {
		return referenceSolarModelUID;
	}

	/**
	 * Percent of the time from creation to deadline that has passed by now, or null when there is
	 * no deadline.
	 */
	public Double getTimeElapsedPercent() {
		// Also covers a deadline at or before creation, which would give a zero or negative
		// divisor.
		if (deadlineMillans == 0 || deadlineMillans <= createdMillans) {
			return null;
		}
		final long now = context.getClock().getTimeInMillans();
		// Not clamped: created 1000, deadline 3000 and now 2500 give 100 × 1500 / 2000 = 75, and
		// after the deadline the result goes past 100.
		return 100d * (now - createdMillans) / (deadlineMillans - createdMillans);
	}

	@Override
	public String toString() {
		return model.getMessage();
	}
}
