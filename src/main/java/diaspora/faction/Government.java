/*
 * Defines twelve government types, each pairing a display colour with one MetricRange per metric
 * that bounds Participation, IndividualFreedom, RuleOfLaw and Secularism and carries a preference.
 * A faction's metrics are seeded from these ranges by initMetrics. Legislation is then judged
 * against the same ranges: each Increase or Decrease legislation type maps to one metric with a
 * fixed step of +10 or -10, and resistance, base probability and compatibility are handed to that
 * metric's MetricRange. A metric with no range falls back to fixed defaults: resistance 1,
 * probability 50, and always in range. The whole-faction isCompatibleWith checks all four current
 * values at once.
 */
package diaspora.faction;

import diaspora.color.GeneralColours;
import diaspora.faction.diplomacy.LegislationType;

import java.awt.Color;
import java.util.EnumMap;
import java.util.Random;

public enum Government {
	/**
	 * Each constant takes its colour, then one MetricRange per metric as (metric, min, max,
	 * preference); every constant lists all four metrics, so parameters ends up with four entries
	 * for each type.
	 */
	Federation(	new GeneralColours(new Color(0,154,255)),
			new MetricRange(GovernmentMetric.Participation, 70, 99, MetricPreference.Increase),
			new MetricRange(GovernmentMetric.IndividualFreedom, 70, 99, MetricPreference.Increase),
			new MetricRange(GovernmentMetric.RuleOfLaw, 70, 99, MetricPreference.Increase),
			new MetricRange(GovernmentMetric.Secularism, 60, 99, MetricPreference.Increase)),
	
	Republic(	new GeneralColours(new Color(8,64,129)),
			new MetricRange(GovernmentMetric.Participation, 60, 99, MetricPreference.Increase),
			new MetricRange(GovernmentMetric.IndividualFreedom, 40, 99, MetricPreference.Increase),
			new MetricRange(GovernmentMetric.RuleOfLaw, 40, 99, MetricPreference.Increase),
			new MetricRange(GovernmentMetric.Secularism, 20, 99, MetricPreference.Increase)),
	
	Socialist(	new GeneralColours(new Color(200,0,0)),
			new MetricRange(GovernmentMetric.Participation, 60, 99, MetricPreference.Neutral),
			new MetricRange(GovernmentMetric.IndividualFreedom, 0, 50, MetricPreference.Decrease),
			new MetricRange(GovernmentMetric.RuleOfLaw, 40, 99, MetricPreference.Neutral),
			new MetricRange(GovernmentMetric.Secularism, 20, 99, MetricPreference.Increase)),	
	
	Communist(	new GeneralColours(new Color(230,0,0)),
			new MetricRange(GovernmentMetric.Participation, 60, 99, MetricPreference.Neutral),
			new MetricRange(GovernmentMetric.IndividualFreedom, 0, 50, MetricPreference.Decrease),
			new MetricRange(GovernmentMetric.RuleOfLaw, 0, 50, MetricPreference.Decrease),
			new MetricRange(GovernmentMetric.Secularism, 0, 99, MetricPreference.Increase)),
	
	Aristocracy(	new GeneralColours(new Color(147,37,158)),
			new MetricRange(GovernmentMetric.Participation, 20, 70, MetricPreference.Neutral),
			new MetricRange(GovernmentMetric.IndividualFreedom, 0, 50, MetricPreference.Decrease),
			new MetricRange(GovernmentMetric.RuleOfLaw, 40, 99, MetricPreference.Increase),
			new MetricRange(GovernmentMetric.Secularism, 0, 99, MetricPreference.Neutral)),	
	
	Oligarchy(	new GeneralColours(new Color(255, 127, 39)),
			new MetricRange(GovernmentMetric.Participation, 20, 70, MetricPreference.Neutral),
			new MetricRange(GovernmentMetric.IndividualFreedom, 0, 50, MetricPreference.Decrease),
			new MetricRange(GovernmentMetric.RuleOfLaw, 0, 50, MetricPreference.Decrease),
			new MetricRange(GovernmentMetric.Secularism, 20, 99, MetricPreference.Neutral)),	
	
	Plutocracy(	new GeneralColours(new Color(230,200,120)),			
			new MetricRange(GovernmentMetric.Participation, 20, 70, MetricPreference.Neutral),
			new MetricRange(GovernmentMetric.IndividualFreedom, 40, 99, MetricPreference.Neutral),
			new MetricRange(GovernmentMetric.RuleOfLaw, 0, 50, MetricPreference.Decrease),
			new MetricRange(GovernmentMetric.Secularism, 20, 99, MetricPreference.Increase)),	
	
	Meritocracy(	new GeneralColours(new Color(130,200,230)),			
			new MetricRange(GovernmentMetric.Participation, 20, 70, MetricPreference.Neutral),
			new MetricRange(GovernmentMetric.IndividualFreedom, 40, 99, MetricPreference.Increase),
			new MetricRange(GovernmentMetric.RuleOfLaw, 40, 99, MetricPreference.Increase),
			new MetricRange(GovernmentMetric.Secularism, 20, 99, MetricPreference.Increase)),	
	
	Theocracy(	new GeneralColours(new Color(0,133,66)),			
			new MetricRange(GovernmentMetric.Participation, 20, 70, MetricPreference.Neutral),
			new MetricRange(GovernmentMetric.IndividualFreedom, 0, 50, MetricPreference.Decrease),
			new MetricRange(GovernmentMetric.RuleOfLaw, 0, 50, MetricPreference.Decrease),
			new MetricRange(GovernmentMetric.Secularism, 0, 30, MetricPreference.Decrease)),	
	
	Dictatorship(	new GeneralColours(new Color(255,255,0)),			
			new MetricRange(GovernmentMetric.Participation, 0, 30, MetricPreference.Decrease),
			new MetricRange(GovernmentMetric.IndividualFreedom, 0, 99, MetricPreference.Neutral),
			new MetricRange(GovernmentMetric.RuleOfLaw, 40, 99, MetricPreference.Increase),
			new MetricRange(GovernmentMetric.Secularism, 0, 99, MetricPreference.Neutral)),	
		
	Autocracy(	new GeneralColours(new Color(185, 122, 87)),			
			new MetricRange(GovernmentMetric.Participation, 0, 30, MetricPreference.Decrease),
			new MetricRange(GovernmentMetric.IndividualFreedom, 0, 99, MetricPreference.Decrease),
			new MetricRange(GovernmentMetric.RuleOfLaw, 0, 50, MetricPreference.Decrease),
			new MetricRange(GovernmentMetric.Secularism, 0, 99, MetricPreference.Neutral)),	
		
	Anarchy(	new GeneralColours(new Color(0,0,0)),			
			new MetricRange(GovernmentMetric.Participation, 0, 30, MetricPreference.Decrease),
			new MetricRange(GovernmentMetric.IndividualFreedom, 40, 99, MetricPreference.Neutral),
			new MetricRange(GovernmentMetric.RuleOfLaw, 0, 50, MetricPreference.Decrease),
			new MetricRange(GovernmentMetric.Secularism, 0, 99, MetricPreference.Neutral)),		
		;
	
	private final GeneralColours colours;
	/**
	 * Keyed by metric, so lookups are direct and iteration follows GovernmentMetric declaration
	 * order; it is filled once by the constructor and only read afterwards.
	 */
	private final EnumMap<GovernmentMetric, MetricRange> parameters = new EnumMap<>(GovernmentMetric.class);

	private Government ( GeneralColours colours, MetricRange ... ranges )
	{
		this.colours = colours;
		
		// A later range for the same metric would replace an earlier one, since put overwrites the
		// existing key.
		for ( MetricRange range : ranges )
			parameters.put(range.getMetric(), range);
	}
	
	/**
	 * Fills only the metrics the faction has not set yet and leaves existing values untouched;
	 * random is drawn from in metric order, so the same seed gives the same starting values.
	 */
	public void initMetrics ( FactionGovernmentMetrics metrics, Random random )
	{
		for ( MetricRange range : parameters.values() )
			if ( !metrics.isSet(range.getMetric()) ) { 
				// For Federation Participation 70..99, mid = 84 and half = 14 by integer division;
				// each nextInt(14) yields 0..13, so the value lands in 71..97, strictly inside the
				// range. nextInt needs half above zero, which holds while max - min is at least 2.
				int mid = (range.getMin()+range.getMax())/2;
				int half = (range.getMax()-range.getMin())/2;
				
				// random offset around the middle of the allowed range
				metrics.set(range.getMetric(), 
						mid + random.nextInt(half) - random.nextInt(half));
			}
	}

	public GeneralColours getColours() {
		return colours;
	}
	
	/**
	 * Builds the name with an article for display text, using the constant name from toString:
	 * Anarchy, Aristocracy, Autocracy and Oligarchy get "an", Communist and Socialist get no
	 * article, and the rest get "a", giving for example "an Oligarchy" or "a Republic".
	 */
	public String getIndefiniteForm()
	{
		switch ( this )
		{
		case Anarchy:
		case Aristocracy:
		case Autocracy:
		case Oligarchy:
			return "an " + toString();
			
		case Communist:
		case Socialist:
			return toString();
			
		default:
			return "a " + toString();
		}
	}
	
	/**
	 * True for eight of the twelve types; only Federation, Republic, Socialist and Meritocracy
	 * fall through to false.
	 */
	public boolean isAggressive ()
	{
		switch ( this )
		{
		case Anarchy:
		case Aristocracy:
		case Autocracy:
		case Oligarchy:
		case Communist:
		case Dictatorship:
		case Plutocracy:
		case Theocracy:
			return true;
		default:
			return false;
		}
	}
	
	/**
	 * Maps each single-metric legislation to its metric with a step of -10 or +10 and asks that
	 * metric's range; ReformGovernment has a fixed resistance of 5, and any other type gets 1.
	 */
	public int getResistance ( FactionGovernmentMetrics metrics, LegislationType type )
	{
		switch ( type )
		{
		case DecreaseIndividualFreedom:
			return getResistance(metrics, GovernmentMetric.IndividualFreedom, -10);
		case DecreaseParticipation:
			return getResistance(metrics, GovernmentMetric.Participation, -10);
		case DecreaseRuleOfLaw:
			return getResistance(metrics, GovernmentMetric.RuleOfLaw, -10);
		case DecreaseSecularism:
			return getResistance(metrics, GovernmentMetric.Secularism, -10);
		case IncreaseIndividualFreedom:
			return getResistance(metrics, GovernmentMetric.IndividualFreedom, 10);
		case IncreaseParticipation:
			return getResistance(metrics, GovernmentMetric.Participation, 10);
		case IncreaseRuleOfLaw:
			return getResistance(metrics, GovernmentMetric.RuleOfLaw, 10);
		case IncreaseSecularism:
			return getResistance(metrics, GovernmentMetric.Secularism, 10);
		case ReformGovernment:
			return 5;
		default:
			return 1;
		
		}
	}
	
	/**
	 * Looks up the faction's current value and passes it along with the change, which is not
	 * applied here; the range decides how the two combine.
	 */
	public int getResistance ( FactionGovernmentMetrics metrics, GovernmentMetric metric, int change ) 
	{
		return getResistance ( metric, metrics.get(metric), change );
	}

	public int getResistance ( GovernmentMetric metric, int value, int change )
	{
		MetricRange range = parameters.get(metric);
		
		// Default resistance when this government has no range for the metric.
		if ( range == null ) return 1;
		
		return range.getResistance(value, change);
	}
	
	/**
	 * Uses the same legislation-to-metric mapping as getResistance, but ReformGovernment gives 0
	 * and any other type gets 50.
	 */
	public int getBaseProbability ( FactionGovernmentMetrics metrics, LegislationType type )
	{
		switch ( type )
		{
		case DecreaseIndividualFreedom:
			return getBaseProbability(metrics, GovernmentMetric.IndividualFreedom, -10);
		case DecreaseParticipation:
			return getBaseProbability(metrics, GovernmentMetric.Participation, -10);
		case DecreaseRuleOfLaw:
			return getBaseProbability(metrics, GovernmentMetric.RuleOfLaw, -10);
		case DecreaseSecularism:
			return getBaseProbability(metrics, GovernmentMetric.Secularism, -10);
		case IncreaseIndividualFreedom:
			return getBaseProbability(metrics, GovernmentMetric.IndividualFreedom, 10);
		case IncreaseParticipation:
			return getBaseProbability(metrics, GovernmentMetric.Participation, 10);
		case IncreaseRuleOfLaw:
			return getBaseProbability(metrics, GovernmentMetric.RuleOfLaw, 10);
		case IncreaseSecularism:
			return getBaseProbability(metrics, GovernmentMetric.Secularism, 10);
		case ReformGovernment:
			return 0;
		default:
			return 50;
		}		
	}
	
	public int getBaseProbability ( FactionGovernmentMetrics metrics, GovernmentMetric metric, int change )
	{
		return getBaseProbability ( metric, metrics.get(metric), change );
	}
	
	public int getBaseProbability ( GovernmentMetric metric, int value, int change )
	{
		MetricRange range = parameters.get(metric);
		
		// Default of 50 when this government has no range for the metric, matching the fallback
		// for unmapped legislation.
		if ( range == null ) return 50;
		
		return range.getBaseProbability(value, change);
	}
	
	/**
	 * Unlike the resistance and probability lookups, this applies the step to the current value
	 * first and tests the result. ReformGovernment and any other type always pass. For example, a
	 * Theocracy with Secularism 25 proposing IncreaseSecularism tests 35 against its 0..30 range.
	 */
	public boolean isCompatibleWith ( FactionGovernmentMetrics metrics, LegislationType type )
	{
		switch ( type )
		{
		case DecreaseIndividualFreedom:
			return inRange(metrics, GovernmentMetric.IndividualFreedom, -10);
		case DecreaseParticipation:
			return inRange(metrics, GovernmentMetric.Participation, -10);
		case DecreaseRuleOfLaw:
			return inRange(metrics, GovernmentMetric.RuleOfLaw, -10);
		case DecreaseSecularism:
			return inRange(metrics, GovernmentMetric.Secularism, -10);
		case IncreaseIndividualFreedom:
			return inRange(metrics, GovernmentMetric.IndividualFreedom, 10);
		case IncreaseParticipation:
			return inRange(metrics, GovernmentMetric.Participation, 10);
		case IncreaseRuleOfLaw:
			return inRange(metrics, GovernmentMetric.RuleOfLaw, 10);
		case IncreaseSecularism:
			return inRange(metrics, GovernmentMetric.Secularism, 10);
		default:
			return true;
		}		
	}

	public boolean inRange ( FactionGovernmentMetrics metrics, GovernmentMetric metric, int change )
	{
		// The change is added before the range test, so this asks whether the value after the
		// legislation would still fit.
		return inRange ( metric, metrics.get(metric) + change );
	}
	
	public boolean inRange ( GovernmentMetric metric, int value )
	{
		MetricRange range = parameters.get(metric);
		
		// No range means this government places no constraint on the metric.
		if ( range == null ) return true;

		return range.inRange(value);
	}
	
	/**
	 * Checks the current values with no change applied; && stops at the first metric out of range,
	 * testing IndividualFreedom first.
	 */
	public boolean isCompatibleWith ( FactionGovernmentMetrics metrics )
	{
		int participation = metrics.get(GovernmentMetric.Participation);
		int individualFreedom = metrics.get(GovernmentMetric.IndividualFreedom);
		int ruleOfLaw = metrics.get(GovernmentMetric.RuleOfLaw);
		int secularism = metrics.get(GovernmentMetric.Secularism);

		return inRange(GovernmentMetric.IndividualFreedom, individualFreedom) &&
			inRange(GovernmentMetric.Participation, participation) &&
			inRange(GovernmentMetric.RuleOfLaw, ruleOfLaw) &&
			inRange(GovernmentMetric.Secularism, secularism);
	}
}
