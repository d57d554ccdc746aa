/*
 * Base for terms that read a faction-wide global variable by name, leaving subclasses only to
 * unwrap the stored constant into their own value type. The key is fixed at construction. init
 * binds the agent and resolves the key to a variable definition through the agent's faction, and
 * getTerm then uses that definition to fetch the current value. If init has not run, the
 * definition is null and every read yields null.
 */
package diaspora.agent.term.variable.global;

import diaspora.agent.Agent;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermEditor;
import diaspora.agent.term.constant.ConstantTerm;
import diaspora.faction.variable.definition.FactionVariableDefinition;
import diaspora.faction.variable.global.FactionGlobalVariableKey;
import diaspora.game.RecoveryYellowPages;
import diaspora.solar.object.fleet.Fleet;

import java.util.Map;

public abstract class GlobalVariableTerm<X extends ConstantTerm> implements Term
{
    protected final String key;

    protected Agent agent;
    protected FactionVariableDefinition definition;

    public GlobalVariableTerm( String key )
    {
        if( key == null )
        {
            throw new NullPointerException( "key must not be null" );
        }

        this.key = key;
    }

    public String getKey()
    {
        return key;
    }

    @Override
    public void init( Agent agent )
    {
        this.agent = agent;
        this.definition = agent.getFaction().getFactionVariableDefinitions().get( key );
    }

    public X getTerm()
    {
        if( definition != null )
        {
            // The value is looked up on every call, so later changes to the faction's stored value
            // are seen without calling init again; the cast to X is unchecked.
            return (X)agent.getFaction().getFactionGlobalVariables().get( new FactionGlobalVariableKey( definition ) );
        }

        return null;
    }

    @Override
    public Term copy()
    {
        try
        {
            // Reflection requires each subclass to declare a public constructor taking only the
            // key. The copy is bound to the same agent, and any exception makes copy return null.
            GlobalVariableTerm copy = this.getClass().getConstructor( String.class ).newInstance( key );

            copy.init( agent );

            return copy;
        }
        catch( Exception ex )
        {
            return null;
        }
    }

    @Override
    public void recover( RecoveryYellowPages recoveryYellowPages )
    {

    }

    @Override
    public boolean depends( String id )
    {
        return false;
    }

    @Override
    public boolean dependsFactionVariable( String key )
    {
        // True only for an exact, case-sensitive match with this term's key.
        return this.key.equals( key );
    }

    @Override
    public final void prepareEditors( String prefix, Map<String, TermEditor> editors, StringBuilder sb )
    {
        // Renders a link to the given prefix labelled gVar( key ); no editor is added to the map.
        sb.append( "<a href=\"" ).append( prefix ).append( "\">gVar( " );
        sb.append( key );
        sb.append( " )</a>" );
    }

    @Override
    public String toString()
    {
        return String.format( "gVar( %s )", key );
    }

    @Override
    public Term bindFleetClient( Fleet fleet )
    {
        // The fleet is not used; binding just yields a copy bound to the same agent.
        return copy();
    }
}
