package diaspora.agent.term.constant;

import diaspora.agent.term.OrbitableTerm;
import diaspora.agent.term.OrbitableValue;
import diaspora.agent.term.Term;
import diaspora.game.RecoveryYellowPages;
import diaspora.solar.SolarModel;
import diaspora.solar.object.Orbitable;

/**
 * Constant term for one orbitable in one system. The system and orbitable UIDs are kept beside the
 * value so that recover can rebuild the value from the yellow pages.
 */
public class OrbitableConstant extends AbstractConstant implements OrbitableTerm {
    /**
     * If either argument is null, this gives an empty constant whose value and UIDs are null.
     */
    public static OrbitableConstant getConstant(SolarModel system, Orbitable orbitable){
        OrbitableConstant c = new OrbitableConstant();
        if(system != null && orbitable != null){
            c.setValue(new OrbitableValue(system, orbitable));
        }
        return c;
    }
    
    private String systemUID; // for recovery
    private String orbitableUID; // for recovery
    
    /**
     * Creates a new {@code OrbitableConstant}
     */
    public OrbitableConstant() {
        
    }
    
    /**
     * Creates a new {@code OrbitableConstant} from UIDs
     * @param systemUID the UID of the system
     * @param orbitableUID the UID of the orbitable
     */
    public OrbitableConstant(String systemUID, String orbitableUID){
        this.systemUID = systemUID;
        this.orbitableUID = orbitableUID;
    }
        
    private OrbitableValue value;
    
    /**
     * Returns the value of this term
     * @return the value
     */
    public OrbitableValue getValue() {
        return value;
    }
    
    /**
     * Sets the value of this term
     * @param value the value
     */
    public void setValue(OrbitableValue value) {
        // The UIDs are refreshed on every set so that they always describe the current value.
        this.value = value;
        if(this.value != null){
            this.systemUID = this.value.getSystem().getUID();
            this.orbitableUID = this.value.getOrbitable().getUID();
        } else {
            this.systemUID = null;
            this.orbitableUID = null;
        }
    }
    
    public String getSystemUID(){
        return systemUID;
    }
    
    public String getOrbitableUID(){
        return orbitableUID;
    }

    @Override
    public void recover(RecoveryYellowPages yp) {
        if(systemUID != null && orbitableUID != null){
            SolarModel system = yp.getSolarModel(systemUID);
            if(system != null){
                // Whatever is stored under this UID must be an Orbitable, or the cast throws.
                Orbitable orbitable = (Orbitable)system.getByUID(orbitableUID);
                if(orbitable != null)
                    value = new OrbitableValue(system, orbitable);
            }
        } else {
            value = null;
        }
        // Clearing the UIDs after a failed lookup makes later recover calls skip the lookup
        // instead of retrying it.
        if(value == null){
            // make sure don't fail again
            systemUID = null;
            orbitableUID = null;
        }
    }

    /**
     * Always returns the value of this constant
     * @return the value of this constant
     */
    @Override
    public OrbitableValue evaluate() {
        return value;
    }
    
    /**
     * Obtains the string representation from the constant
     * @return the string representation
     */
    @Override
    public String toString() {
        return (value == null)?null:value.toString();
    }

    @Override
    public Term copy() {
        // A constant without a value copies to an empty one that carries no UIDs.
        return (value == null)?new OrbitableConstant():getConstant(value.getSystem(), value.getOrbitable());
    }
}
