/*
 * Callback contract for one FactionRelation: image methods deliver a full snapshot of treaties,
 * modifiers or influence, and updated methods report later changes with old and new values.
 */
package diaspora.faction.diplomacy;

import java.util.Collection;

/**
 * Told of changes to a FactionRelation. Each image is sent once on registration.
 */
public interface FactionRelationListener {
	void treatyImage(FactionRelation relation, Collection<Treaty> treaties, Collection<PossibleTreaty> possibleTreaties);

	void opinionModifierImage(FactionRelation relation, Collection<OpinionModifier> modifiers);

	/**
	 * Both the modifier list and the total opinion before and after are passed, so a listener need
	 * not recompute the opinion.
	 */
	void opinionModifierUpdated(FactionRelation relation, Collection<OpinionModifier> modifiers, int oldOpinion, int newOpinion);

	void influenceImage(FactionRelation relation, int influence);

	void influenceUpdated(FactionRelation relation, int oldInfluence, int newInfluence);
}
