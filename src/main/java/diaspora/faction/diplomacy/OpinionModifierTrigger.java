/*
 * Each constant names a cause of one faction's opinion of another and carries three fixed values:
 * a display text, whether the effect decays, and a maximum modifier.
 */
package diaspora.faction.diplomacy;

public enum OpinionModifierTrigger {
	AllianceLeave("Left alliance", true, 20),
	Alliance("Alliance", false, 20),
	Animosity("Animosity", false, 100),
	Kindred("Kindred", false, 20),
	Hostilities("Hostilities", true, 100),
	HostilitiesVFriend("Hostilities versus friends", true, 40),
	HostilitiesVRival("Hostilities versus rivals", true, 40),
	MiningViolation("Mining in claimed territory", true, 100),
	NeutralZoneMiningViolation("Mining in the Neutral Zone", true, 40),
	Encroachment("Encroachment into sovereign territory", false, 100),
	Tribute("Failed to deliver tribute", false, 100),
	CulturalInfluence("Cultural influence", false, 20),
	NonAggressionPact("Non-aggression pact", false, 10),
	Commerce("Commerce", true, 20),
	CommerceFriend("Commerce with friends", true, 10),
	CommerceRival("Commerce with rivals", true, 20),
	ForeignAid("Provision of aid", true, 20),
	AidFriend("Provision of aid to friends", true, 10),
	AidRival("Provision of aid to rivals", true, 20),
	ViolationNeutralZone("Violation of the Neutral Zone", true, 100),
	Mistrust("General mistrust due to past actions", false, 100),
	Proximity("Proximity of sovereign territory", false, 100);

	private final String description;
	/**
	 * The flag is true for the hostile-action, mining, Neutral Zone, commerce, aid and
	 * alliance-leaving triggers. It is false for standing conditions such as Alliance, Kindred,
	 * Proximity and Mistrust.
	 */
	private final boolean decays;
	/**
	 * Each constant sets this to 10, 20, 40 or 100. It is stored unchanged and only returned by
	 * getMaxModifier.
	 */
	private final int maxModifier;

	private OpinionModifierTrigger(String description, boolean decays, int maxModifier) {
		this.description = description;
		this.decays = decays;
		this.maxModifier = maxModifier;
	}

	public String getDescription() {
		return description;
	}

	public boolean decays() {
		return decays;
	}

	public int getMaxModifier() {
		return maxModifier;
	}
	
}
