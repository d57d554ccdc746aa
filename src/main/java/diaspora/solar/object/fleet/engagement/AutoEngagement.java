/*
 * Settles a battle between two fleets in one step instead of simulating it. Nothing happens if
 * either fleet is already destroyed. Otherwise both mutual intercepts are cleared, and combat
 * follows only if either faction is hostile to the other. Each side's time to exhaust the other's
 * damage capacity is compared; the slower side is destroyed and the winner takes damage in
 * proportion to the time fought. Hostilities and CombatConclusion events go to the faction
 * manager, faction controllers are told the outcome, and a surviving intercepting fleet's task is
 * ticked once.
 */
package diaspora.solar.object.fleet.engagement;

import diaspora.DiasporaContext;
import diaspora.faction.Faction;
import diaspora.faction.diplomacy.CombatConclusionAttachment;
import diaspora.faction.diplomacy.DiplomaticEvent;
import diaspora.faction.diplomacy.DiplomaticEventType;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.member.FleetMember;
import diaspora.solar.object.fleet.task.FleetTask;
import diaspora.solar.object.fleet.task.InterceptTask;

import java.util.Collections;
import java.util.List;

public class AutoEngagement {
    private final Fleet fleet1;
    private final Fleet fleet2;
    private final DiasporaContext context;

    public AutoEngagement(final Fleet fleet1, final Fleet fleet2, final DiasporaContext context) {
        this.context = context;
        this.fleet1 = fleet1;
        this.fleet2 = fleet2;
    }

    public void resolve() {
        if(fleet1.isDestroyed() || fleet2.isDestroyed()) return;

        final SolarModel model = fleet1.getSolarModel();
        // Both directions are cleared before anything is destroyed, whether or not combat follows.
        fleet1.clearIntercept(fleet2);
        fleet2.clearIntercept(fleet1);

        //collect some data up front since destroying and damaging the fleets changes it
        final Faction faction1 = fleet1.getFaction();
        final Faction faction2 = fleet2.getFaction();
        final double originalVolume1 = fleet1.getVolume();
        final boolean origin1IsSovereign = fleet1.isSovereign();
        final double originalVolume2 = fleet2.getVolume();
        final boolean origin2IsSovereign = fleet2.isSovereign();
        // Captured before any damage, because destroy and damageFleet change these values; the
        // controllers later receive them as population.
        final long population1 = fleet1.getTotalAccommodation();
        final long population2 = fleet2.getTotalAccommodation();

        if(faction1.isHostileTowards(faction2) || faction2.isHostileTowards(faction1)) {
            final Force f1 = new Force(fleet1, context.getRandomizer());
            final Force f2 = new Force(fleet2, context.getRandomizer());
            final AutoEngagementEffectors ae1 = f1.getAutoEngagementEffectors();
            final AutoEngagementEffectors ae2 = f2.getAutoEngagementEffectors();
            // Each side's damage rate is taken against the other side's effectors; DR is each
            // force's damage capacity.
            final double f1DPH = ae1.getDamageVersus(ae2);
            final double f2DPH = ae2.getDamageVersus(ae1);
            final double f1DR = f1.getDamageCapacity();
            final double f2DR = f2.getDamageCapacity();
            if(f1DPH > 0.0 && f2DPH > 0.0) {
                // The first value is how long fleet1 needs to use up fleet2's capacity, and the
                // second is the reverse. Example: f1DPH 10 and f2DR 100 give 10; f2DPH 5 and f1DR
                // 80 give 16; 10 < 16, so fleet2 loses.
                final double f1Endurance = f2DR / f1DPH;
                final double f2Endurance = f1DR / f2DPH;
                context.getFactionManager().dispatchDiplomaticEvent(new DiplomaticEvent(DiplomaticEventType.Hostilities, fleet1.getFaction(), fleet2.getFaction()));
                context.getFactionManager().dispatchDiplomaticEvent(new DiplomaticEvent(DiplomaticEventType.Hostilities, fleet2.getFaction(), fleet1.getFaction()));

                // On a tie the else branch runs, so fleet1 is destroyed.
                if(f1Endurance < f2Endurance) {
                    fleet2.destroy();
                    // This is the damage fleet2 dealt during the fight as a fraction of fleet1's
                    // capacity; it stays below 1 because f1Endurance < f2Endurance. With the
                    // numbers above, 10 * 5 / 80 = 0.625.
                    damageFleet(fleet1, f1Endurance * f2DPH / f1DR);
                    context.getFactionManager().dispatchDiplomaticEvent(new DiplomaticEvent(DiplomaticEventType.CombatConclusion, fleet1.getFaction(), fleet2.getFaction(), new CombatConclusionAttachment(1.0, origin2IsSovereign)));
                    // The loser's figure is the share of the winner's pre-battle volume now gone,
                    // read after damageFleet; for example, 200 shrinking to 150 gives 0.25.
                    context.getFactionManager().dispatchDiplomaticEvent(new DiplomaticEvent(DiplomaticEventType.CombatConclusion, fleet2.getFaction(), fleet1.getFaction(), new CombatConclusionAttachment(1.0 - fleet1.getVolume() / originalVolume1, origin1IsSovereign)));
                }
                else {
                    fleet1.destroy();
                    damageFleet(fleet2, f2Endurance * f1DPH / f2DR);
                    context.getFactionManager().dispatchDiplomaticEvent(new DiplomaticEvent(DiplomaticEventType.CombatConclusion, fleet2.getFaction(), fleet1.getFaction(), new CombatConclusionAttachment(1.0, origin1IsSovereign)));
                    context.getFactionManager().dispatchDiplomaticEvent(new DiplomaticEvent(DiplomaticEventType.CombatConclusion, fleet1.getFaction(), fleet2.getFaction(), new CombatConclusionAttachment(1.0 - fleet2.getVolume() / originalVolume2, origin2IsSovereign)));
                }
            }
            else if(f1DPH > 0.0) {
                fleet2.destroy();
                context.getFactionManager().dispatchDiplomaticEvent(new DiplomaticEvent(DiplomaticEventType.Hostilities, fleet1.getFaction(), fleet2.getFaction()));
                context.getFactionManager().dispatchDiplomaticEvent(new DiplomaticEvent(DiplomaticEventType.CombatConclusion, fleet1.getFaction(), fleet2.getFaction(), new CombatConclusionAttachment(1.0, origin2IsSovereign)));
                context.getFactionManager().dispatchDiplomaticEvent(new DiplomaticEvent(DiplomaticEventType.CombatConclusion, fleet2.getFaction(), fleet1.getFaction(), new CombatConclusionAttachment(0.0, origin1IsSovereign)));
            }
            else if(f2DPH > 0.0) {
                fleet1.destroy();
                context.getFactionManager().dispatchDiplomaticEvent(new DiplomaticEvent(DiplomaticEventType.Hostilities, fleet2.getFaction(), fleet1.getFaction()));
                context.getFactionManager().dispatchDiplomaticEvent(new DiplomaticEvent(DiplomaticEventType.CombatConclusion, fleet2.getFaction(), fleet1.getFaction(), new CombatConclusionAttachment(1.0, origin1IsSovereign)));
                context.getFactionManager().dispatchDiplomaticEvent(new DiplomaticEvent(DiplomaticEventType.CombatConclusion, fleet1.getFaction(), fleet2.getFaction(), new CombatConclusionAttachment(0.0, origin2IsSovereign)));
            }
            //notify that the combat is over
            // The player's faction has no controller.
            if(faction1.getFactionController() != null) faction1.getFactionController().factionFleetPostAICombat(model, fleet1, fleet2, population1);
            // This runs for every hostile outcome, including the one where neither side can do
            // damage, no event is dispatched and both fleets survive.
            if(faction2.getFactionController() != null) faction2.getFactionController().factionFleetPostAICombat(model, fleet2, fleet1, population2);
            // The intercepts were cleared above, so the interception manager no longer tells the
            // survivor's task that its target is gone.
            for(final Fleet fleet : new Fleet[] {fleet1, fleet2}) {
                final FleetTask task = fleet.getTask();
                // Only a surviving fleet whose current task is an intercept with a destroyed
                // target is ticked.
                if(!fleet.isDestroyed() && task instanceof InterceptTask && ((InterceptTask) task).getTarget().isDestroyed()) {
                    ((InterceptTask) task).interceptTick(Long.MAX_VALUE, Double.MAX_VALUE, (long) Math.ceil(Fleet.RANGE));
                }
            }
        }
    }

    private void damageFleet(final Fleet fleet, final double lethalityApplied) {
        // The target volume to remove is the fleet's volume times the lethality; for example, 1000
        // * 0.625 = 625.
        final double volumeToLose = fleet.getVolume() * lethalityApplied;
        double volumeLost = 0.0;
        final List<FleetMember> members = fleet.getConstituents();
        // The list returned by getConstituents is shuffled in place, so which members are
        // destroyed is random.
        Collections.shuffle(members);
        for(final FleetMember member : members) {
            final double volume = member.getVolume();
            // A whole member is destroyed only while the running total stays under the target.
            // Example with target 625 and members of 300, 200 and 250: 300 and 200 die (500), but
            // 250 would reach 750, so it and every later member are only damaged.
            if(volume + volumeLost < volumeToLose) {
                member.destroy();
                volumeLost += volume;
            }
            else {
                // The percentage is the lethality as a percent, capped by a random value from 10
                // to 24, since nextInt(15) returns 0 to 14. For example, 62.5 against 17 gives 17.
                final double percent = Math.min(lethalityApplied * 100.0, 10 + context.getRandomizer().nextInt(15));
                // The long cast truncates to a whole amount; for example, volume 250 at 17 percent
                // gives 42.
                final double baseDamage = (long)(volume * percent / 100.0);
                final int updates = 50;
                //spread the damage over several smaller hits
                for(int i = 0; i < updates; i ++) {
                    // Each of the 50 hits is at least 1, so a member always takes at least 50. For
                    // example, 42 / 50 truncates to 0 and becomes 1 per hit.
                    member.receiveDamage(Math.max(1, (long)(baseDamage / (double) updates)));
                }
            }
        }
    }
}
