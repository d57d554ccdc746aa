package diaspora.agent.term.constant;

import diaspora.agent.term.SystemTerm;
import diaspora.agent.term.Term;
import diaspora.game.RecoveryYellowPages;
import diaspora.solar.SolarModel;
import diaspora.util.Equals;

/**
 * Term for constant system values
 */
public class SystemConstant extends AbstractConstant implements SystemTerm {
    /**
     * Gets a constant value for a system
     * @param value the system, may be null
     * @return the constant
     */
    public static SystemConstant getConstant(SolarModel value){
        // A null system gives an empty constant with no UID.
        SystemConstant c = new SystemConstant();
        if(value != null)
            c.setValue(value);
        return c;
    }
    
    /**
     * Kept in step with value by setValue, and used by recover to look the system up again.
     */
    private String systemUID;
    
    /**
     * Creates a new {@code SystemConstant}
     */
    public SystemConstant() {
        
    }
    
    /**
     * Creates a new {@code SystemConstant} from a system UID
     * @param systemUID the UID of the system to load
     */
    public SystemConstant(String systemUID){
        this.systemUID = systemUID;
    }
        
    private SolarModel value;
    
    /**
     * Returns the value of this term
     * @return the value
     */
    public SolarModel getValue() {
        return value;
    }
    
    /**
     * Sets the value of this term
     * @param value the value
     */
    public void setValue(SolarModel value) {
        this.value = value;
        if(this.value != null){
            this.systemUID = this.value.getUID();
        } else {
            this.systemUID = null;
        }
    }
    
    public String getSystemUID(){
        return systemUID;
    }

    @Override
    public void recover(RecoveryYellowPages yp) {
        if(systemUID == null){
            value = null;
        } else {
            // If the lookup gives null, the UID is cleared below so that later recover calls skip
            // it.
            value = yp.getSolarModel(systemUID);
        }
        if(value == null){
            // make sure don't fail again
            systemUID = null;
        }
    }

    /**
     * Always returns the value of this constant
     * @return the value of this constant
     */
    @Override
    public SolarModel evaluate() {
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
        // Built from the value alone, so a constant made from a UID and not yet recovered copies
        // to an empty one.
        return getConstant(value);
    }

    @Override
    public boolean equals(Object other) {
        if(other instanceof SystemConstant){
            SystemConstant set = (SystemConstant)other;
            // Equality goes by UID only. Two constants with the same UID are equal whether or not
            // either has been recovered, and two constants without a UID are also equal.
            return Equals.safeEquals(systemUID, set.systemUID);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return (systemUID == null) ? 0 : systemUID.hashCode();
    }
}
