/*
 * Stands for a faction's relation to itself. getTarget returns the owner, the relation is always
 * allied, seen, non-hostile and under a non-aggression pact, and the opinion is fixed at 100
 * Congenial. It has no opinion modifiers, treaty lists or influence. Every mutator either does
 * nothing or returns false, and tick does nothing. init must run before getOwner or getTarget
 * return anything other than null.
 */
package diaspora.faction.diplomacy;

import diaspora.DiasporaContext;
import diaspora.faction.Attitude;
import diaspora.faction.Faction;
import diaspora.solar.SolarModel;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class SelfFactionRelation implements FactionRelation {
	
	private static final int FLAGS = 1;
	/**
	 * This is per instance, not static, because the summary must point back at this relation
	 * object.
	 */
	private final RelationSummary selfSummary = new RelationSummary(this, Attitude.Allied, false, 100);
	/**
	 * This is shared by every self relation because it holds no reference to a faction.
	 */
	private static final OpinionValue SELF_OPINION = new OpinionValue(OpinionDescriptor.Congenial, 100);

	private Faction owner;

	/**
	 * The list stays empty, since no modifier method ever changes it. Collections.emptyList also
	 * rejects direct mutation through getOpinionModifiers.
	 */
	private List<OpinionModifier> opinionModifiers = Collections.emptyList();
	
	@Override
	public void init(DiasporaContext context, Faction owner, Faction self) {
		// Only the owner is kept. The context and the self argument are ignored.
		this.owner = owner;
	}

	@Override
	public int getFlags() {
		return FLAGS;
	}

	@Override
	public Attitude getAttitude() {
		return Attitude.Allied;
	}

	@Override
	public boolean isSeen() {
		return true;
	}

	@Override
	public boolean isHostile() {
		return false;
	}

	@Override
	public boolean setSeen(boolean isSeen) {
		return false;
	}

	@Override
	public boolean setSeen(boolean isSeen, SolarModel model) {
		return false;
	}

	@Override
	public boolean isAllied() {
		return true;
	}

	@Override
	public boolean isNonAggressionPact() {
		return true;
	}

	@Override
	public Collection<OpinionModifier> getOpinionModifiers() {
		return opinionModifiers;
	}

	@Override
	public void tick() {
	}

	@Override
	public Faction getOwner() {
		return owner;
	}

	@Override
	public Faction getTarget() {
		// The target is the owner itself, which is what makes this a self relation.
		return owner;
	}

	@Override
	public void addFactionRelationListener(FactionRelationListener listener) {
		// The listener is not stored. It gets one image of the empty modifier list at once and
		// never hears from this relation again, which is why removal does nothing.
		listener.opinionModifierImage(this, opinionModifiers);
	}

	@Override
	public void removeFactionRelationListener(FactionRelationListener listener) {
	}

	@Override
	public int getOpinion() {
		return SELF_OPINION.getOpinion();
	}
	
	/**
	 * The opinion modifier setters do nothing, so getOpinionModifier stays 0 and the opinion stays
	 * 100.
	 */
	@Override
	public void setOpinionModifier(OpinionModifierTrigger trigger, int value) {
	}

	@Override
	public void incrementOpinionModifier(OpinionModifierTrigger trigger, int delta) {
	}

	@Override
	public OpinionDescriptor getOpinionDescriptor() {
		return SELF_OPINION.getDescriptor();
	}

	@Override
	public OpinionValue getOpinionValue() {
		return SELF_OPINION;
	}

	@Override
	public void shrinkOpinionModifier(OpinionModifierTrigger trigger,int delta) {
	}

	@Override
	public Collection<Treaty> getActiveTreaties() {
		return Collections.emptySet();
	}
	
	@Override
	public Collection<PossibleTreaty> getPossibleTreaties() {
		return Collections.emptySet();
	}
	
	@Override
	public boolean addActiveTreaty(Treaty treaty) {
		return false;
	}
	
	@Override
	public boolean removeActiveTreaty(TreatyType treaty) {
		return false;
	}
	
	@Override
	public boolean addPossibleTreaty(PossibleTreaty treaty) {
		return false;
	}
	
	@Override
	public boolean removePossibleTreaty(TreatyType treaty) {
		return false;
	}
	
	@Override
	public Treaty getActiveTreaty(TreatyType treaty) {
		return null;
	}
	
	@Override
	public PossibleTreaty getPossibleTreaty(TreatyType treaty) {
		return null;
	}
	
	@Override
	public boolean isPossibleTreaty(TreatyType treaty) {
		return false;
	}
	
	@Override
	public boolean isActiveTreaty(TreatyType treaty) {
		// CulturalExchange, NonAggressionPact and Trade report as active even though
		// getActiveTreaties is empty. For those types getActiveTreaty still returns null.
		switch ( treaty ) {
			case CulturalExchange:
			case NonAggressionPact:
			case Trade: return true;
			default: return false;
		}
	}
	
	@Override
	public int getOpinionModifier(OpinionModifierTrigger trigger) {
		return 0;
	}
	
	@Override
	public RelationSummary getRelationSummary() {
		return selfSummary;
	}

	@Override
	public int getInfluence() {
		return 0;
	}

	@Override
	public void incrementInfluence(int delta) {
	}

}
