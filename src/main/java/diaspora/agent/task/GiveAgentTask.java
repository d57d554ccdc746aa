/*
 * Sends the managing fleet to rendezvous, within Fleet.RANGE, with the fleet given by the first
 * term so that freight can be handed over. The freight type and the amount from the second and
 * third terms become a one-entry target Manifest. That target is paired with a new empty Manifest
 * in a FreightRendezvousAction. Any missing value, or an amount that is not positive, yields null.
 */
package diaspora.agent.task;

import diaspora.agent.behaviour.Behaviour;
import diaspora.agent.term.FleetTerm;
import diaspora.agent.term.FreightTypeTerm;
import diaspora.agent.term.NumberTerm;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermType;
import diaspora.agent.term.constant.FleetConstant;
import diaspora.agent.term.constant.FreightTypeConstant;
import diaspora.agent.term.constant.NumberConstant;
import diaspora.freight.FreightType;
import diaspora.freight.Manifest;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.FreightRendezvousAction;
import diaspora.solar.object.fleet.task.FleetTask;
import diaspora.solar.object.fleet.task.RendezvousTask;

/**
 * The AgentTask implementation of a FreightRendezvousAction, with an empty
 * Manifest.
 * 
 *
 */
public class GiveAgentTask extends AbstractAgentTask{
	public GiveAgentTask() {
		this( new Term[3] );
		terms[0] = new FleetConstant();
		terms[1] = new FreightTypeConstant();
		// Slot order matches getTermType: fleet in slot 0, freight type in slot 1, number in slot
		// 2.
		terms[2] = new NumberConstant();
	}
	
	public GiveAgentTask( final Term[] terms ){
		super( terms );
	}
	
	@Override
	public int getNumberOfTerms() {
		return 3;
	}
	
	@Override
	public TermType getTermType(final int i) {
		switch( i ){
			case 0:
				return TermType.Fleet;
			case 1:
				return TermType.FreightType;
			case 2:
				return TermType.Number;
			default:
				return null;
		}
	}
	
	@Override
	public String toString() {
		return String.format( "%s( %s, %s, %s )", getName(), terms[0], terms[1], terms[2] );
	}
	
	@Override
	public String getName() {
		return "Give";
	}
	
	@Override
	public FleetTask evaluate( final Behaviour behaviour ){
		final FleetTerm ft = (FleetTerm)terms[0];
		final FreightTypeTerm tt = (FreightTypeTerm)terms[1];
		final NumberTerm number = (NumberTerm)terms[2];
		final Fleet managing = agent.getManaging();
		final Fleet f = ft.evaluate();
		final FreightType t = tt.evaluate();
		// The number term evaluates to a boxed Double, so null means it has no value.
		final Double n = number.evaluate();
		if( managing == null || f == null )
			return null;
		// !(n>0D) rejects zero and negatives, and NaN too, because any comparison with NaN is
		// false.
		if( t == null || n == null || !(n>0D) )
			return null;
		final Manifest m = new Manifest();
		final Manifest target = new Manifest();
		// The amount is truncated toward zero, so 2.7 becomes a volume of 2.
		target.setVolume( t, n.longValue() );
		// The empty manifest goes first and the one-entry target second; FreightRendezvousAction
		// defines what each role means.
		final FreightRendezvousAction fa = new FreightRendezvousAction( m, target );
		return new RendezvousTask( managing, context, behaviour, f, Fleet.RANGE, fa );
	}
}
