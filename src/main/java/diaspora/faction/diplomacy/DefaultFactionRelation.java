/*
 * Tracks one faction's standing toward another. Opinion modifiers are keyed by trigger and summed
 * into a cached OpinionValue. Active and possible treaties are each keyed by type, a flag word
 * holds the seen bit, and an influence score is adjusted each tick. init must run before any call
 * that reaches the owner, target or clock. tick decays the modifiers first and then derives the
 * influence change from the resulting opinion. Most public methods take the shared BigLock, and
 * after a real change they push fresh snapshots to the registered listeners; a newly added
 * listener first receives full images of the current state.
 */
package diaspora.faction.diplomacy;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.faction.Attitude;
import diaspora.faction.Faction;
import diaspora.faction.diplomacy.correspondence.Message;
import diaspora.solar.SolarModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

public class DefaultFactionRelation implements FactionRelation
{
	/**
	 * At most one modifier per trigger. The cached opinion is rebuilt from these values whenever
	 * one of them changes.
	 */
	private final EnumMap<OpinionModifierTrigger,OpinionModifier> opinionModifiers;
	private Faction owner;
	private Faction target;
	/**
	 * Notification loops iterate over a snapshot of this list, so a listener that adds or removes
	 * listeners during a callback does not disturb the loop.
	 */
	private final CopyOnWriteArrayList<FactionRelationListener> listeners;
	private DiasporaContext context;
	/**
	 * Bit value 1 is the seen flag; other bits passed to the constructor are kept untouched.
	 */
	private int flags;
	/**
	 * Replaced with a new value object on each change, never mutated in place.
	 */
	private OpinionValue opinion;
	private final EnumMap<TreatyType, Treaty>       activeTreaties;
	private final EnumMap<TreatyType, PossibleTreaty> possibleTreaties;
	/**
	 * tickInfluence and incrementInfluence clamp this to 0..65535, but the constructor stores its
	 * argument as given.
	 */
	private int    influence;
	
	public DefaultFactionRelation()
	{
		// No flags, zero influence and empty collections, so the opinion starts as the value for a
		// total of 0.
		this(0, 0, new LinkedList<OpinionModifier>(), new LinkedList<Treaty>(), new LinkedList<PossibleTreaty>());
	}
	
	public DefaultFactionRelation(int flags, int influence, Collection<OpinionModifier> opinions, Collection<Treaty> active, Collection<PossibleTreaty> possible)
	{
		// owner, target and context stay null here until init is called.
		this.listeners       = new CopyOnWriteArrayList<FactionRelationListener>();
		this.opinionModifiers = new EnumMap<OpinionModifierTrigger,OpinionModifier>(OpinionModifierTrigger.class);
		this.activeTreaties  = new EnumMap<TreatyType, Treaty>(TreatyType.class);
		this.possibleTreaties = new EnumMap<TreatyType, PossibleTreaty>(TreatyType.class);
		this.flags           = flags;
		this.influence 		 = influence;
		
		int tOpinion = 0;
		for (OpinionModifier mod : opinions)
		{
			// With two modifiers of the same trigger, the map keeps only the later one while both
			// values are added to tOpinion.
			opinionModifiers.put(mod.getTrigger(), mod);
			tOpinion += mod.getModifier();
		}
		for (Treaty t : active)
		{
			activeTreaties.put(t.getType(), t);
		}
		for (PossibleTreaty t : possible)
		{
			possibleTreaties.put(t.getType(), t);
		}
		this.opinion = OpinionValue.getValue(tOpinion);
	}
	
	/* (non-Javadoc)
	 * @see diaspora.faction.diplomacy.FactionRelation#init(diaspora.DiasporaContext, diaspora.faction.Faction, diaspora.faction.Faction)
	 */
	public void init(DiasporaContext context, Faction owner, Faction target)
	{
		// setSeen, tick and the opinion setters dereference these fields, so this must be called
		// before any of them.
		this.context = context;
		this.owner = owner;
		this.target = target;
	}
	
	/**
	 * The checks run in priority order: an unseen target is Unseen even when at war, and war
	 * outranks a shared alliance. For example, a seen target at war that shares the owner's
	 * alliance gives Hostile.
	 */
	public Attitude getAttitude() 
	{
		if (!isSeen()) return Attitude.Unseen;
		if (isHostile()) return Attitude.Hostile;
		if (isAllied()) return Attitude.Allied;
		if (isNonAggressionPact()) return Attitude.Neutral;
		return Attitude.Unregulated;
	}

	public int getFlags() 
	{
		return flags;
	}
	
	private void setFlag(int flag)
	{
		flags |= flag;
	}
	
	private void clearFlag(int flag)
	{
		flags &= ~flag;
	}
	
	/**
	 * Returns true only when the bit actually flips. With flags=0, updateFlag(1,true) sets flags
	 * to 1 and returns true; repeating the call returns false.
	 */
	private boolean updateFlag(int flag, boolean bool)
	{
		if (bool != checkFlag(flag))
		{
			if (bool)
				setFlag(flag);
			else
				clearFlag(flag);
			return true;
		}
		return false;
	}
	
	private boolean checkFlag(int flag)
	{
		return (flags & flag) != 0x0;
	}
	
	/* (non-Javadoc)
	 * @see diaspora.faction.diplomacy.FactionRelation#setSeen(boolean)
	 */
	public boolean setSeen(boolean bool) 
	{
		// The bit is tested before updateFlag runs, so the discovery message is posted only on a
		// false-to-true transition, and only for a player-owned relation with a diplomatic target.
		if (owner.isPlayerFaction())
		{
			if (bool && !checkFlag(1) && target.getGroup().isDiplomatic()) // Notify the player when a diplomatic faction is first discovered
			{
				owner.addMessage(new Message(context.getClock().getTimeInMillans(), target, "Faction Discovered", target.getFullName(true)+" "+target.getPresentPerfectTense()+" been discovered.", false));
			}
		}
		// Reports whether the seen bit changed, not its new value.
		return updateFlag(1, bool);
	}
	
	/**
	 * Same as setSeen(boolean), except that the discovery message also carries the given solar
	 * model.
	 */
	public boolean setSeen(boolean bool, SolarModel solar)
	{
		if (owner.isPlayerFaction())
		{
			if (bool && !checkFlag(1) && target.getGroup().isDiplomatic()) // Notify the player when a diplomatic faction is first discovered
			{
				owner.addMessage(new Message(context.getClock().getTimeInMillans(), target, "Faction Discovered", target.getFullName(true)+" "+target.getPresentPerfectTense()+" been discovered.", null, solar,false));
			}
		}
		return updateFlag(1, bool);		
	}

	/* (non-Javadoc)
	 * @see diaspora.faction.diplomacy.FactionRelation#isSeen()
	 */
	public boolean isSeen() 
	{
		return checkFlag(1);
	}

	/* (non-Javadoc)
	 * @see diaspora.faction.diplomacy.FactionRelation#isHostile()
	 */
	public boolean isHostile() 
	{
		return isActiveTreaty(TreatyType.War);
	}
	
	public boolean isAllied()
	{
		// The null check stops two factions that both have no alliance (null == null) from being
		// reported as allied.
		return owner.getAlliance() != null &&
				owner.getAlliance() == target.getAlliance();
	}

	/* (non-Javadoc)
	 * @see diaspora.faction.diplomacy.FactionRelation#isNonAggressionPact()
	 */
	public boolean isNonAggressionPact() 
	{
		return isActiveTreaty(TreatyType.NonAggressionPact);
	}

	/* (non-Javadoc)
	 * @see diaspora.faction.diplomacy.FactionRelation#getOpinionModifiers()
	 */
	public Collection<OpinionModifier> getOpinionModifiers() 
	{
		// Returns the map's live values view without taking the lock, unlike the copied image sent
		// to listeners.
		return opinionModifiers.values();
	}

	/* (non-Javadoc)
	 * @see diaspora.faction.diplomacy.FactionRelation#getOwner()
	 */
	public Faction getOwner() 
	{
		return owner;
	}

	/* (non-Javadoc)
	 * @see diaspora.faction.diplomacy.FactionRelation#getTarget()
	 */
	public Faction getTarget() 
	{
		return target;
	}

	/* (non-Javadoc)
	 * @see diaspora.faction.diplomacy.FactionRelation#addFactionRelationListener(diaspora.faction.diplomacy.FactionRelationListener)
	 */
	public void addFactionRelationListener(FactionRelationListener listener) 
	{
		// Holding the lock while registering and sending the three images means no tick or treaty
		// change made here can run between them. Note that getPossibleTreaties may itself alter
		// the War and Armistice entries.
		ReentrantLock lock = getLock();
		lock.lock();
		try
		{
			listeners.add(listener);
			listener.opinionModifierImage(this, getOpinionModifierImage());
			listener.treatyImage(this, getActiveTreaties(), getPossibleTreaties());
			listener.influenceImage(this, getInfluence());
		} finally
		{
			lock.unlock();
		}
	}
	
	private Collection<OpinionModifier> getOpinionModifierImage()
	{
		ReentrantLock lock = getLock();
		lock.lock();
		try
		{
			// Copied so a listener's collection stays fixed when the map later changes.
			ArrayList<OpinionModifier> mods = new ArrayList<OpinionModifier>(opinionModifiers.values());
			return mods;
		} finally
		{
			lock.unlock();
		}
	}

	/* (non-Javadoc)
	 * @see diaspora.faction.diplomacy.FactionRelation#removeFactionRelationListener(diaspora.faction.diplomacy.FactionRelationListener)
	 */
	public void removeFactionRelationListener(FactionRelationListener listener) 
	{
		ReentrantLock lock = getLock();
		lock.lock();
		try
		{
			listeners.remove(listener);
		} finally
		{
			lock.unlock();
		}
	}
	
	private ReentrantLock getLock()
	{
		// Every relation shares one global lock. Because it is reentrant, a locked method can call
		// another locked method, such as addActiveTreaty calling getActiveTreaties.
		return BigLock.getLock();
	}
	
	/**
	 * Decays each modifier to the current clock time, drops those that reach zero, and rebuilds
	 * opinion from the remaining sum. Listeners hear about it only if some modifier changed or was
	 * removed.
	 */
	private void tickOpinion()
	{
		boolean changed = false;
		int prev = opinion.getOpinion();
		int weight = 0;
		Iterator<Map.Entry<OpinionModifierTrigger,OpinionModifier>> iter = opinionModifiers.entrySet().iterator();
		long curTime = context.getClock().getTimeInMillans();
		while (iter.hasNext())
		{
			OpinionModifier m = iter.next().getValue();
			int before = m.getModifier();
			int after = m.decay(curTime);
			if (after == 0)
			{
				changed = true;
				// Removes through the iterator so the loop can go on over the same map.
				iter.remove();
			} else if (after != before)
			{
				changed = true;
			}
			weight += after;
		}
		// The opinion is rebuilt from scratch here rather than adjusted by deltas, so it matches
		// the surviving modifiers after every tick.
		opinion = OpinionValue.getValue(weight);
		if (changed && listeners.size() > 0)
		{
			Collection<OpinionModifier> mods = getOpinionModifierImage();
			for (FactionRelationListener l : listeners)
			{
				l.opinionModifierUpdated(this, mods, prev, opinion.getOpinion());
			}
		}
	}
	
	private void tickInfluence()
	{
		/*
		 * Influence change per tick, with tf = min(1, TheirThreat/MyThreat):
		 *   positive opinion:  1 + (Opinion^2 * tf) / 10
		 *   negative opinion: -1 - (Opinion^2) / (5 * tf)
		 */
		int op = opinion.getOpinion();
		int influ = influence;
		double myThreat = owner.getThreat();
		double theirThreat = target.getThreat();
		double tf;
		
		// A zero or negative own threat would make the ratio divide by zero, so tf falls back to
		// 1.
		if (myThreat <= 0d)
			tf = 1d;
		else
			tf = Math.min(1d, theirThreat / myThreat);
		// Example with op=10, myThreat=100, theirThreat=50: tf=0.5 and i=1+(int)(100*0.5/10)=6.
		// Zero opinion leaves influence unchanged.
		if (op > 0)
		{
			int i = 1 + (int)( ( op*op*tf )  / 10d );
			influence = Math.max(0, Math.min(65535, influence + i));
		} else if (op < 0)
		{
			// Example with op=-10, tf=0.5: i=-1-(int)(100/2.5)=-41. If theirThreat is 0 while
			// myThreat>0, tf is 0 and the division gives Infinity. The cast makes that
			// Integer.MAX_VALUE, so i becomes Integer.MIN_VALUE and the clamp drops influence to
			// 0.
			int i = -1 - (int) ( ( op*op ) / ( 5d*tf ) );
			influence = Math.max(0, Math.min(65535, influence + i));
		}
		// influ holds the pre-tick value, so no event fires when the clamp keeps the value still,
		// e.g. influence already 0 under negative opinion.
		if (influence != influ && listeners.size() > 0)
		{
			for (FactionRelationListener l : listeners)
			{
				l.influenceUpdated(this, influ, influence);
			}
		}
	}

	/* (non-Javadoc)
	 * @see diaspora.faction.diplomacy.FactionRelation#tick()
	 */
	public void tick()
	{
		ReentrantLock lock = getLock();
		lock.lock();
		try
		{
			// Opinion is updated first so that influence is computed from the freshly decayed
			// opinion.
			tickOpinion();
			tickInfluence();
		} finally
		{
			lock.unlock();
		}
	}

	/* (non-Javadoc)
	 * @see diaspora.faction.diplomacy.FactionRelation#getOpinion()
	 */
	public int getOpinion() 
	{
		ReentrantLock lock = getLock();
		lock.lock();
		try
		{
			return opinion.getOpinion();
		} finally
		{
			lock.unlock();
		}
	}

	/* (non-Javadoc)
	 * @see diaspora.faction.diplomacy.FactionRelation#getOpinionDescriptor()
	 */
	public OpinionDescriptor getOpinionDescriptor() 
	{
		ReentrantLock lock = getLock();
		lock.lock();
		try
		{
			return opinion.getDescriptor();
		} finally
		{
			lock.unlock();
		}
	}

	/* (non-Javadoc)
	 * @see diaspora.faction.diplomacy.FactionRelation#setOpinionModifier(diaspora.faction.diplomacy.OpinionModifierTrigger, int)
	 */
	public void setOpinionModifier(OpinionModifierTrigger trigger, int value) 
	{
		ReentrantLock lock = getLock();
		lock.lock();
		try
		{
			int prevOpinion = opinion.getOpinion();
			// This local shadows the opinion field; the field is written only through this.opinion
			// below.
			int opinion = prevOpinion;
			long curTime = context.getClock().getTimeInMillans();
			OpinionModifier om = opinionModifiers.get(trigger);
			if (om != null)
			{
				int prev = om.getModifier();
				// The entry is dropped when the requested value is 0, whatever set returns.
				// Opinion moves by the difference between the new and old modifier values.
				int v = om.set(value, curTime);
				if (value == 0) opinionModifiers.remove(trigger);
				opinion += (v-prev);
			} else
			{
				// Setting 0 on an absent trigger does nothing, so no zero-valued entry is created.
				if (value != 0)
				{
					om = new OpinionModifier(trigger, value, curTime);
					opinionModifiers.put(trigger, om);
					// Adds the newly created modifier's stored value rather than the raw argument.
					opinion += om.getModifier();
				}
			}
			// Listeners are told only when the total opinion moves. Setting a modifier of 5 to 5
			// again sends nothing.
			if (opinion != prevOpinion)
			{
				this.opinion = OpinionValue.getValue(opinion);
				if (listeners.size() > 0)
				{
					Collection<OpinionModifier> mods = getOpinionModifierImage();
					for (FactionRelationListener l : listeners)
					{
						l.opinionModifierUpdated(this, mods, prevOpinion, opinion);
					}
				}
			}
		} finally
		{
			lock.unlock();
		}
	}

	/* (non-Javadoc)
	 * @see diaspora.faction.diplomacy.FactionRelation#incrementOpinionModifier(diaspora.faction.diplomacy.OpinionModifierTrigger, int)
	 */
	public void incrementOpinionModifier(OpinionModifierTrigger trigger, int value) 
	{
		ReentrantLock lock = getLock();
		lock.lock();
		try
		{
			int prevOpinion = opinion.getOpinion();
			int opinion = prevOpinion;
			long curTime = context.getClock().getTimeInMillans();
			OpinionModifier om = opinionModifiers.get(trigger);
			if (om != null)
			{
				int prev = om.getModifier();
				int v = om.increment(value, curTime);
				// The entry is dropped when the result is zero. For example, a modifier of 3
				// incremented by -3 is removed and opinion falls by 3.
				if (v == 0) opinionModifiers.remove(trigger);
				opinion += (v-prev);
			} else
			{
				// An absent trigger gets a new modifier created from the increment itself.
				if (value != 0)
				{
					om = new OpinionModifier(trigger, value, curTime);
					opinionModifiers.put(trigger, om);
					opinion += om.getModifier();
				}
			}
			if (opinion != prevOpinion)
			{
				this.opinion = OpinionValue.getValue(opinion);
				if (listeners.size() > 0)
				{
					Collection<OpinionModifier> mods = getOpinionModifierImage();
					for (FactionRelationListener l : listeners)
					{
						l.opinionModifierUpdated(this, mods, prevOpinion, opinion);
					}
				}
			}
		} finally
		{
			lock.unlock();
		}
	}

	/* (non-Javadoc)
	 * @see diaspora.faction.diplomacy.FactionRelation#getOpinionModifier(diaspora.faction.diplomacy.OpinionModifierTrigger)
	 */
	public int getOpinionModifier(OpinionModifierTrigger trigger) 
	{
		ReentrantLock lock = getLock();
		lock.lock();
		try
		{
			OpinionModifier mod = opinionModifiers.get(trigger);
			return mod == null ? 0 : mod.getModifier();
		} finally
		{
			lock.unlock();
		}
	}

	/* (non-Javadoc)
	 * @see diaspora.faction.diplomacy.FactionRelation#shrinkOpinionModifier(diaspora.faction.diplomacy.OpinionModifierTrigger, int)
	 */
	public void shrinkOpinionModifier(OpinionModifierTrigger trigger, int value) 
	{
		ReentrantLock lock = getLock();
		lock.lock();
		try
		{
			int prevOpinion = opinion.getOpinion();
			int opinion = prevOpinion;
			long curTime = context.getClock().getTimeInMillans();
			OpinionModifier om = opinionModifiers.get(trigger);
			// An absent trigger is left alone: shrinking never creates a modifier.
			if (om != null)
			{
				int prev = om.getModifier();
				int v = om.shrink(value, curTime);
				if (v == 0) opinionModifiers.remove(trigger);
				opinion += (v-prev);
			} 
			if (opinion != prevOpinion)
			{
				this.opinion = OpinionValue.getValue(opinion);
				if (listeners.size() > 0)
				{
					Collection<OpinionModifier> mods = getOpinionModifierImage();
					for (FactionRelationListener l : listeners)
					{
						l.opinionModifierUpdated(this, mods, prevOpinion, opinion);
					}
				}
			}
		} finally
		{
			lock.unlock();
		}
	}

	/* (non-Javadoc)
	 * @see diaspora.faction.diplomacy.FactionRelation#getActiveTreaties()
	 */
	public Collection<Treaty> getActiveTreaties() 
	{
		ReentrantLock lock = getLock();
		lock.lock();
		try
		{
			// A copy, so the caller can iterate it after the lock is released.
			return new ArrayList<Treaty>(activeTreaties.values());
		} finally
		{
			lock.unlock();
		}
	}
	
	/**
	 * Keeps the War offer in step with hostility. If the owner is hostile toward the target, the
	 * War offer is removed and any Armistice is ended; otherwise a fresh War offer is put in
	 * unless an Armistice is active. Because the possible-treaty readers call this, reading can
	 * change state.
	 */
	private void embellishPossibleTreaties()
	{
		if (owner.isHostileTowards(target))
		{
			possibleTreaties.remove(TreatyType.War);
			activeTreaties.remove(TreatyType.Armistice);
		} else if (!isActiveTreaty(TreatyType.Armistice))
		{	
			possibleTreaties.put(TreatyType.War, new PossibleTreaty(TreatyType.War));
		}
	}

	/* (non-Javadoc)
	 * @see diaspora.faction.diplomacy.FactionRelation#getPossibleTreaties()
	 */
	public Collection<PossibleTreaty> getPossibleTreaties() 
	{
		ReentrantLock lock = getLock();
		lock.lock();
		try
		{
			// The War and Armistice entries are brought up to date before the copy is taken.
			embellishPossibleTreaties();
			return new ArrayList<PossibleTreaty>(possibleTreaties.values());
		} finally
		{
			lock.unlock();
		}
	}

	/* (non-Javadoc)
	 * @see diaspora.faction.diplomacy.FactionRelation#getActiveTreaty(diaspora.faction.diplomacy.TreatyType)
	 */
	public Treaty getActiveTreaty(TreatyType tt) 
	{
		ReentrantLock lock = getLock();
		lock.lock();
		try
		{
			return activeTreaties.get(tt);
		} finally
		{
			lock.unlock();
		}
	}

	/* (non-Javadoc)
	 * @see diaspora.faction.diplomacy.FactionRelation#isPossibleTreaty(diaspora.faction.diplomacy.TreatyType)
	 */
	public boolean isPossibleTreaty(TreatyType tt) 
	{
		ReentrantLock lock = getLock();
		lock.lock();
		try
		{
			// Updated first, so asking about War reflects the owner's current hostility and any
			// armistice.
			embellishPossibleTreaties();
			return possibleTreaties.containsKey(tt);
		} finally
		{
			lock.unlock();
		}
	}

	/* (non-Javadoc)
	 * @see diaspora.faction.diplomacy.FactionRelation#addActiveTreaty(diaspora.faction.diplomacy.Treaty)
	 */
	public boolean addActiveTreaty(Treaty t) 
	{
		ReentrantLock lock = getLock();
		lock.lock();
		try
		{
			// A type that is already active is refused with no change; otherwise the treaty moves
			// out of the possible set into the active set.
			if (activeTreaties.containsKey(t.getType())) return false;
			possibleTreaties.remove(t.getType());
			activeTreaties.put(t.getType(), t);
			if (listeners.size() > 0)
			{
				Collection<Treaty> active = getActiveTreaties();
				// This call re-runs the War and Armistice rules, so listeners see the adjusted
				// sets.
				Collection<PossibleTreaty> possible = getPossibleTreaties();
				for (FactionRelationListener l : listeners)
				{
					l.treatyImage(this, active, possible);
				}
			}
			return true;
		} finally
		{
			lock.unlock();
		}
	}

	/* (non-Javadoc)
	 * @see diaspora.faction.diplomacy.FactionRelation#removeActiveTreaty(diaspora.faction.diplomacy.TreatyType)
	 */
	public boolean removeActiveTreaty(TreatyType tt) 
	{
		ReentrantLock lock = getLock();
		lock.lock();
		try
		{
			// Returns true, and notifies, only when a treaty of that type was actually active.
			Treaty t = activeTreaties.remove(tt);
			if (t != null && listeners.size() > 0)
			{
				Collection<Treaty> active = getActiveTreaties();
				Collection<PossibleTreaty> possible = getPossibleTreaties();
				for (FactionRelationListener l : listeners)
				{
					l.treatyImage(this, active, possible);
				}
			}
			return t != null;
		} finally
		{
			lock.unlock();
		}
	}

	/* (non-Javadoc)
	 * @see diaspora.faction.diplomacy.FactionRelation#addPossibleTreaty(diaspora.faction.diplomacy.PossibleTreaty)
	 */
	public boolean addPossibleTreaty(PossibleTreaty possible) 
	{
		ReentrantLock lock = getLock();
		lock.lock();
		try
		{
			// A type that is already active or already offered is refused, so each type appears in
			// at most one of the two maps.
			if (activeTreaties.containsKey(possible.getType()) || possibleTreaties.containsKey(possible.getType())) return false;
			possibleTreaties.put(possible.getType(), possible);
			if (listeners.size() > 0)
			{
				Collection<Treaty> active = getActiveTreaties();
				Collection<PossibleTreaty> possibles = getPossibleTreaties();
				for (FactionRelationListener l : listeners)
				{
					l.treatyImage(this, active, possibles);
				}
			}
			return true;
		} finally
		{
			lock.unlock();
		}
	}

	/* (non-Javadoc)
	 * @see diaspora.faction.diplomacy.FactionRelation#removePossibleTreaty(diaspora.faction.diplomacy.TreatyType)
	 */
	public boolean removePossibleTreaty(TreatyType tt) 
	{
		ReentrantLock lock = getLock();
		lock.lock();
		try
		{
			// Only a real removal returns true and notifies listeners.
			PossibleTreaty t = possibleTreaties.remove(tt);
			if (t != null && listeners.size() > 0)
			{
				Collection<Treaty> active = getActiveTreaties();
				Collection<PossibleTreaty> possible = getPossibleTreaties();
				for (FactionRelationListener l : listeners)
				{
					l.treatyImage(this, active, possible);
				}
			}
			return t != null;
		} finally
		{
			lock.unlock();
		}
	}
	
	
	public boolean isActiveTreaty(TreatyType tt)
	{
		ReentrantLock lock = getLock();
		lock.lock();
		try
		{
			// Also backs isHostile and isNonAggressionPact, so getAttitude takes the lock for
			// these checks.
			return activeTreaties.containsKey(tt);
		} finally
		{
			lock.unlock();
		}
	}

	public String toString()
	{
		return this.getClass().getName()+" ["+owner+":"+target+"]";
	}

	/* (non-Javadoc)
	 * @see diaspora.faction.diplomacy.FactionRelation#getRelationSummary()
	 */
	public RelationSummary getRelationSummary() 
	{
		// getAttitude runs without the lock and getOpinion takes it, so the parts are read
		// separately.
		return new RelationSummary(this, getAttitude(), isHostile(), getOpinion());
	}

	/* (non-Javadoc)
	 * @see diaspora.faction.diplomacy.FactionRelation#getPossibleTreaty(diaspora.faction.diplomacy.TreatyType)
	 */
	public PossibleTreaty getPossibleTreaty(TreatyType tt) 
	{
		ReentrantLock lock = getLock();
		lock.lock();
		try
		{
			return possibleTreaties.get(tt);
		} finally
		{
			lock.unlock();
		}
	}

	/* (non-Javadoc)
	 * @see diaspora.faction.diplomacy.FactionRelation#getOpinionValue()
	 */
	public OpinionValue getOpinionValue() 
	{
		// Returns the cached object without locking; setters replace it rather than change it.
		return opinion;
	}

	public int getInfluence() {
		// Read without the lock.
		return influence;
	}

	public void incrementInfluence(int i) {
		ReentrantLock lock = getLock();
		lock.lock();
		try
		{
			int prev = influence;
			// Clamped to 0..65535: 65530+10 gives 65535, and 0 plus -5 stays 0, which sends no
			// event because the value did not change.
			influence = Math.max(0, Math.min(65535, influence+i));
			if (influence != prev && listeners.size() > 0)
			{
				for (FactionRelationListener l : listeners)
				{
					l.influenceUpdated(this,  prev, influence);
				}
			}
		} finally
		{
			lock.unlock();
		}
	}
}
