/*
 * Holds the Term array for agent tasks built on this class and supplies the shared plumbing around
 * it. init stores the context and agent and passes the agent to each term. recover and the two
 * dependency checks fan out over the terms, and getTerm/setTerm read or replace one slot under the
 * global BigLock. prepareEditors renders the task as an HTML call with one editor per term. copy
 * and bindFleetClient rebuild a task of the same runtime class through its public Term[]
 * constructor, then init it with this task's context and agent.
 */
package diaspora.agent.task;

import diaspora.BigLock;
import diaspora.DiasporaContext;
import diaspora.agent.Agent;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermEditor;
import diaspora.agent.term.TermType;
import diaspora.game.RecoveryYellowPages;
import diaspora.solar.object.fleet.Fleet;

import java.lang.reflect.Constructor;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Abstract class for AgentTasks, facilitating the prepareEditors method. 
 * 
 *
 */
public abstract class AbstractAgentTask implements AgentTask{
	/**
	 * The array's length is fixed at construction and setTerm replaces its slots in place. The
	 * tasks returned by copy and bindFleetClient therefore get their own new array.
	 */
	protected final Term[] terms;
	/**
	 * Null until init runs. Subclasses read agent and context in evaluate, so init must come
	 * first.
	 */
	protected DiasporaContext context;
	protected Agent agent;
	
	protected AbstractAgentTask( final Term[] terms ){
		this.terms = terms;
	}
	
	public Term[] getTerms(){
		return terms;
	}
	
	public void init( final DiasporaContext context, final Agent agent ){
		this.context = context;
		this.agent = agent;
		for( final Term term : terms )
			term.init( agent );
	}
	
	public void recover( final RecoveryYellowPages pages ){
		for( final Term term : terms )
			term.recover(pages);
	}
	
	/**
	 * Stops at the first term that depends on name, and returns false when there are no terms.
	 */
	public boolean depends( final String name ){
		for( int i = 0; i<terms.length; i++ )
			if( terms[i].depends( name ) )
				return true;
		return false;
	}
	
	@Override
	public boolean dependsFactionVariable( final String name ) {
		for( int i = 0; i<terms.length; i++ )
			if( terms[i].dependsFactionVariable( name ) )
				return true;
		return false;
	}
	
	@Override
	public Term getTerm(final int i) {
		// The lock is the single BigLock from BigLock.getLock(). Being reentrant, it can be taken
		// again by a thread that already holds it.
		final ReentrantLock l = getLock();
		l.lock();
		try{
			return terms[i];
		}
		finally{
			l.unlock();
		}
	}
	
	@Override
	public void setTerm(final int i, final Term term) {
		final ReentrantLock l = getLock();
		l.lock();
		try{
			terms[i] = term;
		}
		finally{
			l.unlock();
		}
	}
	
	private ReentrantLock getLock(){
		return BigLock.getLock();
	}
	
	@Override
	public final void prepareEditors(final String prefix, final Map<String, TermEditor> editors, final StringBuilder desc) {
		// With prefix "t", name "Give" and three terms, the text reads <html><a href="t">Give</a>(
		// , then the three terms' own text separated by ", ", then  )</html>. With zero terms it
		// is just Give().
		desc.append( "<html><a href=\"" + prefix + "\">" );
		desc.append( getName() );
		desc.append( "</a>(" );
		final int numTerms = getNumberOfTerms();
		if( numTerms>0 )
			desc.append( " " );
		for( int i=0; i<numTerms; i++ ){
			// The loop variable is copied to a final local so each anonymous editor captures its
			// own index. Editor 2 always reads and writes slot 2 through the locked getTerm and
			// setTerm.
			final int index = i;
			final TermEditor e = new TermEditor(){
				@Override
				public void set(final Term term) {
					setTerm( index, term );
				}
				@Override
				public TermType getType() {
					return getTermType( index );
				}
				@Override
				public Term get() {
					return getTerm( index );
				}
			};
			// Editor keys are prefix plus index, so the second term registers under "t1" and gets
			// "t1" as its own prefix.
			final String p = prefix + i;
			editors.put( p, e );
			terms[i].prepareEditors(p, editors, desc);
			if( i<numTerms-1 )
				desc.append( ", " );
		}
		if( numTerms>0 )
			desc.append( " " );
		desc.append( ")</html>" );
	}

	@Override
	public AgentTask copy() {
		try{
			final Class<?> c = getClass();
			// getConstructor finds only public constructors, so the runtime class must declare a
			// public one taking Term[]. Every subclass here does.
			final Constructor<?> cons = c.getConstructor( Term[].class );
			final Term[] copies = new Term[terms.length];
			for( int i=0; i<copies.length; i++ )
				copies[i] = terms[i].copy();
			// The array is wrapped in Object[] so it reaches the constructor as its single
			// argument instead of being spread as varargs.
			final AgentTask retval = (AgentTask)cons.newInstance( new Object[]{copies} );
			retval.init( context, agent );
			return retval;
		} catch( final Exception e ) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public AgentTask bindFleetClient( final Fleet client ) {
		try{
			final Class<?> c = getClass();
			final Constructor<?> cons = c.getConstructor( Term[].class );
			final Term[] terms = new Term[this.terms.length];
			// Each term is rebound to the client fleet rather than copied. The local array shadows
			// the field, hence this.terms.
			for( int i=0; i<terms.length; i++ )
				terms[i] = this.terms[i].bindFleetClient( client );
			final AgentTask retval = (AgentTask)cons.newInstance( new Object[]{terms} );
			retval.init( context, agent );
			return retval;
		} catch( final Exception e ) {
			e.printStackTrace();
		}
		return null;
	}
}
