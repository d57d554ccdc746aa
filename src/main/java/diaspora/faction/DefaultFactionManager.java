/*
 * Keeps the game's factions in an insertion-ordered list and a UID map, remembers the player,
 * abandoned and privateer factions, and tells registered listeners about each add and remove.
 * Mutating methods and most reads hold the shared BigLock, which is reentrant, so one locked
 * method can call another. init must run before recover, because recover reads the stored
 * context's clock and task manager to start a yearly and a daily ticker. Each ticker reschedules
 * itself, ticks every faction, and the daily one also retires dead factions. The treaty methods
 * change both directions of a relation and report attitude changes to both sides.
 */
package diaspora.faction;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.faction.diplomacy.DiplomaticEvent;
import diaspora.faction.diplomacy.FactionRelation;
import diaspora.faction.diplomacy.RelationSummary;
import diaspora.faction.diplomacy.Treaty;
import diaspora.faction.diplomacy.TreatyType;
import diaspora.faction.diplomacy.correspondence.Message;
import diaspora.game.GeneralProgressDialog;
import diaspora.game.RecoveryYellowPages;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.Fleet;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Logger;

public class DefaultFactionManager implements FactionManager
{
	/**
	 * Declared but not used by any method shown here.
	 */
	private static final Logger logger = Logger.getLogger(DefaultFactionManager.class.getName());
	
	// All factions, in the order they were added
	private LinkedList<Faction> factions = new LinkedList<Faction>();
	
	// All factions, mapped by unique ID
	private Map<String, Faction> factionsByUID = new TreeMap<String, Faction>();
	
	// Useful for quick access to the player faction
	private Faction playerFaction;
	
	/**
	 * Set by addFaction to the last added faction whose group is Abandoned; removeFaction does not
	 * clear it.
	 */
	private Faction abandonedFaction;
	
	private Faction privateerFaction;
	
	private DiasporaContext context;
	
	/**
	 * Starts true and becomes false only at the end of recover, so isRecovering reports true for a
	 * manager that has never been recovered.
	 */
	private boolean recovering = true;
	
	// Listeners
	private final List<FactionManagerListener> listeners = new LinkedList<FactionManagerListener>();
	
	@Override
	public void addFaction(Faction factionArg)
	{
		// Listeners are notified while the lock is still held, so a listener sees the list and UID
		// map already updated.
		final ReentrantLock lock = this.getLock();
		lock.lock();
		try
		{
			// Add to our list of factions
			factions.add(factionArg);
			
			// Add to our UID hash map
			factionsByUID.put(factionArg.getUID(), factionArg);
			
			// Find the player faction
			if ( factionArg.isPlayerFaction() )
			{
				// If several player factions are added, the last one wins; it stays referenced
				// even after removeFaction.
				playerFaction = factionArg;
			}
			
			// Find the abandoned faction
			if ( factionArg.getGroup() == Group.Abandoned )
			{
				abandonedFaction = factionArg;
			}
			
			// Find the privateer faction
			if ( factionArg.getGroup() == Group.Privateer )
			{
				privateerFaction = factionArg;
			}
			
			// Notify listeners
			for ( FactionManagerListener listener : listeners )
			{
				listener.factionAdded(this, factionArg);
			}
		}
		finally
		{
			lock.unlock();
		}
	}
	
	@Override
	public void removeFaction(Faction factionArg)
	{
		final ReentrantLock lock = this.getLock();
		lock.lock();
		try
		{
			// Remove from our list of factions
			factions.remove(factionArg);
			
			// Remove from our UID hash map
			factionsByUID.remove(factionArg.getUID());
			
			// Notify listeners
			for ( FactionManagerListener listener : listeners )
			{
				listener.factionRemoved(this, factionArg);
			}
		}
		finally
		{
			lock.unlock();
		}
	}
	
	@Override	
	public Collection<Faction> getFactions()
	{
		final ReentrantLock lock = this.getLock();
		lock.lock();
		try
		{
			// Returns a copy, so callers can iterate while other threads add or remove factions.
			return new LinkedList<Faction>(factions);
		}
		finally
		{
			lock.unlock();
		}
	}

	public Faction getPlayerFaction()
	{
		// Read without the lock; null until addFaction has seen a player faction.
		return playerFaction;
	}
	
	@Override
	public Faction getAbandonedFaction()
	{
		return abandonedFaction;
	}

	@Override
	public Faction getPrivateerFaction()
	{
		return privateerFaction;
	}
	
	private ReentrantLock getLock()
	{
		return BigLock.getLock();
	}

	public void removeFactionManagerListener(FactionManagerListener factionManagerListenerArg)
	{
		final ReentrantLock lock = this.getLock();
		lock.lock();
		try
		{
			listeners.remove(factionManagerListenerArg);
		}
		finally
		{
			lock.unlock();
		}
	}

	@Override
	public void addFactionManagerListener(FactionManagerListener factionManagerListenerArg)
	{
		final ReentrantLock lock = this.getLock();
		lock.lock();
		try
		{
			// Add a listener
			listeners.add(factionManagerListenerArg);
			
			// Give the listener an immediate image
			factionManagerListenerArg.factionImage(this, this.getFactionsList());
		}
		finally
		{
			lock.unlock();
		}
	}

	public ArrayList<Faction> getFactionsList()
	{
		final ReentrantLock lock = this.getLock();
		lock.lock();
		try
		{	
			return new ArrayList<Faction>(factions);
		}
		finally
		{
			lock.unlock();
		}
	}
	
	/**
	 * Each faction goes through addFaction, so the special faction fields are set and the UID map
	 * is filled. No listener can exist yet, so none is notified.
	 */
	public DefaultFactionManager(Collection<Faction> factionsArg)
	{
		for ( Faction currFaction : factionsArg )
		{
			addFaction(currFaction);
		}
	}
	
	@Override
	public void init(DiasporaContext contextArg)
	{
		context = contextArg;
		
		for ( Faction currFaction : factions )
		{
			// Factions are initialised in insertion order with the same context that recover and
			// the tickers use later.
			currFaction.init(contextArg);
		}
	}
	
	@Override
	public void recover(RecoveryYellowPages yellowPages, GeneralProgressDialog dialog)
	{
		recovering = true;
		
		if ( dialog != null )
		{
			dialog.appendProgressText("Recovering factions...\n");
			// The progress range is 0 to the faction count, and count is raised only when a dialog
			// exists, so the final update equals factions.size().
			dialog.initProgress(0, factions.size());
		}
		
		// Recover all factions
		int count = 0;
		for ( final Faction faction : factions )
		{
			// This loop does not take the BigLock.
			faction.recover(yellowPages);
			if ( dialog != null )
			{
				count += 1;
				dialog.updateProgress(count);
			}
		}
		
		// Start the yearly ticker
		long thisYearTime = (context.getClock().getTimeInMillans() & 0xFFFFFFFF00000000l) + 4294967296L;
		// Clearing the low 32 bits and adding 2^32 gives the next multiple of 2^32 strictly after
		// now. For example, a time of 2^32+5 is masked to 2^32 and scheduled for 2^33.
		context.getTaskManager().scheduleAbsolute(yearlyTicker, thisYearTime);
	  
		// Start the daily ticker
		long thisDayTime = (context.getClock().getTimeInMillans() & 0xFFFFFFFFFF000000l) + 16777216L;
		// Same rounding with the low 24 bits. A time of 3*2^24+7 masks to 3*2^24 and fires at
		// 4*2^24.
		context.getTaskManager().scheduleAbsolute(dailyTicker, thisDayTime);
		
		// Deactivate the recovery flag
		recovering = false;
	}
	
	@Override
	public boolean isRecovering()
	{
		return recovering;
	}
	
	/**
	 * Runs under the BigLock and ends by scheduling itself for the next 2^32 boundary, so it
	 * repeats for as long as the task manager runs it.
	 */
	private final Runnable yearlyTicker = new Runnable()
			{
			  @Override
	      public void run()
	      {
	          // Acquire lock
	          final ReentrantLock lock = getLock();
            lock.lock();
		    try
		    {
          // Update player population, grow Diaspora a little
          Set<SolarModel> solarSystemsToSave = new HashSet<SolarModel>();
          // Requires playerFaction to be set; only the player's fleets breed here.
          for ( final Fleet fleet : playerFaction.getFleets() )
          {
        	  // Breed inhabitants
        	  fleet.breedInhabitants();
        	  
        	  // Collect the fleet's solar system
        	  solarSystemsToSave.add(fleet.getSolarModel());
          }
          
          // Handle faction actions
          for ( final Faction faction : factions )
          {
        	  // Every faction, the player's included, gets its yearly tick after the player fleets
        	  // have bred.
        	  faction.yearlyTick();
          }
          
          // Schedule yearly tasks
          long thisYearTime = (context.getClock().getTimeInMillans() & 0xFFFFFFFF00000000l) + 4294967296L;
      	  context.getTaskManager().scheduleAbsolute(yearlyTicker, thisYearTime);
          
        }
        finally
        {
          // Release lock
          lock.unlock();
        }
	      }
			  
        public String toString(){ return "DefaultFactionManager.yearlyTicker"; }
			};
	  
	  /**
	   * Runs under the BigLock, ticks each faction, retires the ones whose controller reports
	   * death, and then schedules itself for the next 2^24 boundary.
	   */
	  private final Runnable dailyTicker = new Runnable()
	  {
      @Override
      public void run()
      {
          // Acquire lock
          final ReentrantLock lock = getLock();
          lock.lock();
          try
          {
	    	// The player's asset volume is read once, before any faction ticks, and the same value
	    	// is passed to every faction's dailyTick.
	    	double totalAssetValue = playerFaction.getAssetVolume();
	 
	    	// All destroyed factions
	    	Set<Faction> destroyedFactions = new TreeSet<Faction>();
	    	
	    	// Handle faction actions
	    	for ( final Faction faction : factions )
	    	{
	  		  faction.dailyTick(totalAssetValue);
	  		  
	  		  FactionController controller = faction.getFactionController();
	  		  if ( controller != null )
	  		  {
	  			  if ( controller.isFactionDead() )
	  			  {
	  				  // Dead factions are only collected here. Removing them inside this loop
	  				  // would change the LinkedList being iterated and make its iterator throw
	  				  // ConcurrentModificationException.
	  				  destroyedFactions.add(faction);
	  			  }
	  		  }
	  		  
	    	}
	    	
	    	// Handle destroyed factions
	    	for ( final Faction faction : destroyedFactions )
	    	{
	    		// Remove alliances
	    		faction.setAlliance(null);
	    		
	    		// Set destroyed flag
	    		faction.setDestroyed(true);
	    		
	    		// Remove from factions
	    		removeFaction(faction);
	    		
	    		// Notify the storyline
	    		context.getStoryline().factionDestroyed(faction);
	    		
	    		// Notify other factions
	        	for ( Faction otherFaction : factions )
	        	{
	        		// By this point the destroyed faction has already been removed, so it is not
	        		// told about its own destruction. Factions destroyed later in this same pass
	        		// are still in the list and do get notified.
	        		FactionController controller = otherFaction.getFactionController();
	        		if ( controller != null )
	        		{
	        			controller.factionDestroyed(faction);
	        		}
	        	}
	    		
	    		// Send a message
	    		Message newMessage =
	    			new Message(context.getClock().getTimeInMillans(),
	    				    faction,
	    				    "Faction destroyed",
	    				    faction.getFullName(true)+" "+faction.getPresentPerfectTense()+" been destroyed.",
	    				    false);
	    		// The player always gets the notice, even when the destroyed faction has no
	    		// controller.
	    		playerFaction.addMessage(newMessage);
	    	}
          
          // Schedule daily tasks
          long thisDayTime = (context.getClock().getTimeInMillans() & 0xFFFFFFFFFF000000l) + 16777216L;
      	  // Rescheduling happens inside the try, so an exception earlier in this run skips it and
      	  // the ticker stops.
      	  context.getTaskManager().scheduleAbsolute(dailyTicker, thisDayTime);
          
          }
          finally
          {
          	// Release lock
          	lock.unlock();
          }
      }
      public String toString(){ return "DefaultFactionManager.dailyTicker"; }
    };
	  
	@Override
	public void dispatchDiplomaticEvent(DiplomaticEvent eventArg)
	{
		// Acquire lock
		final ReentrantLock lock = getLock();
		lock.lock();
		try
		{
			// Tell all factions about this event
			for ( Faction currFaction : factions )
			{
				FactionController controller = currFaction.getFactionController();
				if ( controller != null )
				{
					// Factions without a controller are skipped; every other faction receives the
					// same event object.
					controller.processDiplomaticEvent(eventArg);
				}
			}
		}
		finally
		{
			lock.unlock();
		}
	}
	
	@Override
	public void addTreaty(Faction faction1Arg, Faction faction2Arg, TreatyType treatyTypeArg)
	{
		// Acquire lock
		final ReentrantLock lock = getLock();
		lock.lock();
		try
		{
			// Create treaty
			Treaty treaty = new Treaty(treatyTypeArg, context.getClock().getTimeInMillans());
			
			// Get relations
			FactionRelation factionRel12 = faction1Arg.getRelationTo(faction2Arg);
			// The two relations are stored separately on each faction, so the treaty must be added
			// to both directions.
			FactionRelation factionRel21 = faction2Arg.getRelationTo(faction1Arg);
			
			// Get old summaries
			RelationSummary oldSummary1 = factionRel12.getRelationSummary();
			RelationSummary oldSummary2 = factionRel21.getRelationSummary();
			
			// Add treaty
			boolean isChange = false;
			// The non-short-circuit | makes sure the second addActiveTreaty still runs when the
			// first one already returned true.
			isChange = isChange | factionRel12.addActiveTreaty(treaty);
			isChange = isChange | factionRel21.addActiveTreaty(treaty);
			
			// Notify
			if ( isChange )
			{
				// New summaries are read only after both sides hold the treaty, so each
				// notification compares the state before the call with the state after it.
				RelationSummary newSummary1 = factionRel12.getRelationSummary();
				RelationSummary newSummary2 = factionRel21.getRelationSummary();
				
				faction1Arg.notifyAttitudeChange(faction2Arg, oldSummary1, newSummary1);
				faction2Arg.notifyAttitudeChange(faction1Arg, oldSummary2, newSummary2);
			}
		}
		finally
		{
			lock.unlock();
		}
	}
	
	@Override
	public void cancelTreaty(Faction faction1Arg, Faction faction2Arg, TreatyType treatyTypeArg)
	{
		// Acquire lock
		final ReentrantLock lock = getLock();
		lock.lock();
		try
		{
			// Get relations
			FactionRelation factionRel12 = faction1Arg.getRelationTo(faction2Arg);
			FactionRelation factionRel21 = faction2Arg.getRelationTo(faction1Arg);
			
			// Get old summaries
			RelationSummary oldSummary1 = factionRel12.getRelationSummary();
			RelationSummary oldSummary2 = factionRel21.getRelationSummary();
			
			// Remove treaty
			boolean isChange = false;
			// Removal is by treaty type, not by instance, so it matches whatever treaty of that
			// type each relation holds.
			isChange = isChange | factionRel12.removeActiveTreaty(treatyTypeArg);
			isChange = isChange | factionRel21.removeActiveTreaty(treatyTypeArg);
			
			// Notify
			if ( isChange )
			{
				RelationSummary newSummary1 = factionRel12.getRelationSummary();
				RelationSummary newSummary2 = factionRel21.getRelationSummary();
				
				faction1Arg.notifyAttitudeChange(faction2Arg, oldSummary1, newSummary1);
				faction2Arg.notifyAttitudeChange(faction1Arg, oldSummary2, newSummary2);
			}
		}
		finally
		{
			lock.unlock();
		}
	}

	@Override
	public Faction getFactionByUID(String factionUID)
	{
		// Acquire lock
		final ReentrantLock lock = getLock();
		lock.lock();
		try
		{
			// Returns null for an unknown UID or for a faction that has been removed.
			return factionsByUID.get(factionUID);
		}
		finally 
		{
			lock.unlock();
		}
	}
}
