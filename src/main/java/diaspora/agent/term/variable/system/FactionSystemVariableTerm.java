package diaspora.agent.term.variable.system;

import diaspora.agent.Agent;
import diaspora.agent.term.SystemTerm;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermEditor;
import diaspora.agent.term.TermType;
import diaspora.agent.term.constant.ConstantTerm;
import diaspora.agent.term.constant.SystemConstant;
import diaspora.faction.variable.definition.FactionVariableDefinition;
import diaspora.faction.variable.system.FactionSystemVariableKey;
import diaspora.game.RecoveryYellowPages;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.Fleet;

import java.util.Map;

/**
 * Base for any term that allows access faction variables by system
 * 
 * The value it passes on to the user is based on the agent's faction's variable
 * for each system that it saves for use.
 * 
 * @param <X> The type of variable
 */
abstract public class FactionSystemVariableTerm<X extends ConstantTerm> implements Term {
    /** Key for looking up the stored data */
    protected final String key;
    /** What system is this action targeting */
    protected SystemTerm system = new SystemConstant();

    // The field below are for cached values.

    /** Agent */
    protected Agent agent;
    /** Caching of variable so that the proper type can be retrieved. */
    protected FactionVariableDefinition definition;


    /**
     * Stores base information
     * 
     * @param key Key of the variable to get from the system.
     */
    public FactionSystemVariableTerm(String key) {
        // The key is matched in dependsFactionVariable and handed to subclass constructors when
        // copying, so null is refused here.
        if (key == null)
            throw new NullPointerException("key must not be null");

        this.key = key;
    }

    /**
     * Accesses the variable's key
     * 
     * @return The key
     */
    public String getKey() {
        return this.key;
    }

    @Override
    public void init(Agent agent) {
        this.agent = agent;
        // Resolved once here. A variable defined after init leaves definition null, and getTerm
        // returns null until init runs again.
        this.definition = agent.getFaction().getFactionVariableDefinitions().get(this.key);

        this.system.init(this.agent);
    }

    /**
     * Sets the system that the action will operate on
     * 
     * @param s System
     */
    public void setSystem(SystemTerm s) {
        // The new system is not initialised here; copy and bindFleetClient call init afterwards.
        this.system = s;
    }

    /**
     * Gets the system this action is supposed to operate on
     * 
     * @return System
     */
    public SystemTerm getSystem() {
        return system;
    }

    /**
     * Gets the inner term of this faction variable term.
     */
    @SuppressWarnings("unchecked")
    public X getTerm() {
        // Without init, definition is null and this returns null without touching the agent.
        if (this.definition != null) {
            SolarModel model = this.system.evaluate();
            // The lookup key pairs the definition with the system constant, so each system holds
            // its own value.
            if (model != null)
                return (X) this.agent.getFaction().getFactionSystemVariables().get(new FactionSystemVariableKey(definition, SystemConstant.getConstant(model)));
        }
        return null;
    }


    @Override
    public Term copy() {
        // Any failure, from reflection or from init, is swallowed and reported as a null copy.
        try {
            // Needs a public constructor taking only the key; a subclass without one makes this
            // return null.
            FactionSystemVariableTerm<? extends ConstantTerm> copy = getClass().getConstructor(String.class).newInstance(this.key);
            // The system is set before init so that init reaches the copied system.
            copy.setSystem((SystemTerm) this.system.copy());
            copy.init(this.agent);
            return copy;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void recover(RecoveryYellowPages pages) {
        this.system.recover(pages);
    }

    @Override
    public boolean depends(String variable) {
        // The key names a faction variable, not an agent variable, so only the system term is
        // consulted.
        return this.system.depends(variable);
    }

    @Override
    public boolean dependsFactionVariable(String variable) {
        return this.key.equals(variable) || this.system.dependsFactionVariable(variable);
    }

    @Override
    public final void prepareEditors(String prefix, Map<String, TermEditor> editors, StringBuilder b) {
        b.append("<a href=\"").append(prefix).append("\">sysVar( ");
        b.append(this.key);
        b.append(", </a> ");

        TermEditor systemEditor = new TermEditor() {

            @Override
            public void set(Term t) {
                setSystem((SystemTerm) t);
            }

            @Override
            public TermType getType() {
                return TermType.System;
            }

            @Override
            public Term get() {
                return getSystem();
            }
        };

        // Nested editors extend the prefix, e.g. prefix "12" gives the system editor "120".
        String key = prefix + "0";
        editors.put(key, systemEditor);
        this.system.prepareEditors(key, editors, b);

        b.append(" )");
    }

    @Override
    public String toString() {
        return String.format("sysVar( %s, %s )", this.key, this.system);
    }

    @Override
    public Term bindFleetClient(Fleet fleet) {
        try {
            // This is the same reflective construction as copy, but the system is rebound to the
            // fleet instead of copied.
            FactionSystemVariableTerm<? extends ConstantTerm> copy = getClass().getConstructor(String.class).newInstance(this.key);
            copy.setSystem((SystemTerm) this.system.bindFleetClient(fleet));
            copy.init(this.agent);
            return copy;
        } catch (Exception e) {
            return null;
        }
    }
}
