/*
 * Contract for the owner's view of a single target faction. Opinion is built from modifiers keyed
 * by OpinionModifierTrigger and read back three ways: as a raw int, as its OpinionDescriptor band,
 * or as an OpinionValue. Active and possible treaties are each added as whole objects but looked
 * up, tested and removed by TreatyType alone. Influence is a separate integer changed only by a
 * delta. Listeners added here receive the images and updates declared in FactionRelationListener.
 */
package diaspora.faction.diplomacy;

import diaspora.DiasporaContext;
import diaspora.faction.Attitude;
import diaspora.faction.Faction;
import diaspora.solar.SolarModel;

import java.util.Collection;

/**
 * What one faction (the owner) knows and thinks of another (the target): whether it has been
 * seen, the opinion and its modifiers, active and possible treaties, and influence.
 */
public interface FactionRelation {
	void init(DiasporaContext context, Faction owner, Faction target);

	/** Saved flags; bit 1 is the seen flag. */
	int getFlags();

	Attitude getAttitude();

	boolean isSeen();

	/** Returns true only when the seen flag changed. */
	boolean setSeen(boolean seen);

	/** As setSeen(boolean), naming the system where the target was seen. */
	boolean setSeen(boolean seen, SolarModel solarModel);

	boolean isHostile();

	boolean isAllied();

	boolean isNonAggressionPact();

	Faction getOwner();

	Faction getTarget();

	void addFactionRelationListener(FactionRelationListener listener);

	void removeFactionRelationListener(FactionRelationListener listener);

	int getOpinion();

	OpinionDescriptor getOpinionDescriptor();

	OpinionValue getOpinionValue();

	Collection<OpinionModifier> getOpinionModifiers();

	int getOpinionModifier(OpinionModifierTrigger trigger);

	void setOpinionModifier(OpinionModifierTrigger trigger, int value);

	void incrementOpinionModifier(OpinionModifierTrigger trigger, int delta);

	void shrinkOpinionModifier(OpinionModifierTrigger trigger, int delta);

	/** Daily update: opinion modifiers decay, then influence moves with the opinion. */
	void tick();

	Treaty getActiveTreaty(TreatyType type);

	boolean addActiveTreaty(Treaty treaty);

	boolean removeActiveTreaty(TreatyType type);

	boolean isActiveTreaty(TreatyType type);

	Collection<Treaty> getActiveTreaties();

	PossibleTreaty getPossibleTreaty(TreatyType type);

	boolean addPossibleTreaty(PossibleTreaty treaty);

	boolean removePossibleTreaty(TreatyType type);

	boolean isPossibleTreaty(TreatyType type);

	Collection<PossibleTreaty> getPossibleTreaties();

	RelationSummary getRelationSummary();

	int getInfluence();

	void incrementInfluence(int delta);
}
