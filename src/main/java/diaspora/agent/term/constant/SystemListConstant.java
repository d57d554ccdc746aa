package diaspora.agent.term.constant;

import diaspora.agent.term.SystemList;
import diaspora.agent.term.SystemListTerm;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermEditor;
import diaspora.game.RecoveryYellowPages;

import java.util.List;
import java.util.Map;

/**
 * Constant term holding a list of systems
 */
public class SystemListConstant extends AbstractConstant implements SystemListTerm {
    /**
     * The UIDs to resolve on recover. Null unless the constant was built from a UID list.
     */
    private List<String> uids;
    private SystemList value;
    
    /**
     * Creates a new {@code SystemListConstant}
     */
    public SystemListConstant() {
        this(new SystemList());
    }
    
    /**
     * Creates a new {@code SystemListConstant} from system UIDs
     * @param uids a list of solar model uids
     */
    public SystemListConstant(List<String> uids){
        this.uids = uids;
        // Starts empty so that the entries added by recover line up with uids by position.
        value = new SystemList();
    }
    
    /**
     * Creates a new {@code SystemListConstant} from a list of systems
     * @param systems a list of solar models
     */
    public SystemListConstant(SystemList systems){
        value = systems;
    }
    
    /**
     * Returns the value of this term
     * @return the value
     */
    public SystemList getValue() {
        return value;
    }
    
    /**
     * Sets the value of this term
     * @param value the value
     */
    public void setValue(SystemList value) {
        this.value = value;
    }

    @Override
    public void recover(RecoveryYellowPages yp) {
        if(uids != null){
            value = new SystemList();
            for(String uid : uids) {
                // A null UID still adds a null entry, keeping index i of the list matched to index
                // i of uids.
                if(uid != null)
                    value.add(yp.getSolarModel(uid));
                else 
                    value.add(null);
            }
        }
    }

    /**
     * Always returns the value of this constant
     * @return the value of this constant
     */
    @Override
    public SystemList evaluate() {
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
        // The copy holds a copy of the current list and no UIDs.
        return new SystemListConstant(value.copy());
    }

    @Override
    public final void prepareEditors(String prefix, Map<String, TermEditor> editors, StringBuilder html) {
        // The href is the key under which the parent registered this term's editor. No editor is
        // added here.
        html.append("<a href=\"").append(prefix).append("\">").append("systemList").append("</a>");
    }

}
