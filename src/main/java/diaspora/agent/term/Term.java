/*
 * Contract that every typed term interface in this package extends, each adding an evaluate method
 * with its own result type. It covers binding to an Agent, recovery through RecoveryYellowPages,
 * dependency checks by variable name and by faction variable name, copying, binding to a fleet,
 * and filling a map of TermEditors under a title while appending errors to a StringBuilder.
 */
package diaspora.agent.term;

import diaspora.agent.Agent;
import diaspora.game.RecoveryYellowPages;
import diaspora.solar.object.fleet.Fleet;

import java.util.Map;

public interface Term {

	public void init(Agent agent);
	
	public void recover(RecoveryYellowPages yellowPages);
	
	public boolean depends(String variable);

	public boolean dependsFactionVariable(String variable);
	
	public Term copy();
	
	public Term bindFleetClient(Fleet fleet);
	
	public void prepareEditors(String title, Map<String, TermEditor> editors, StringBuilder errors);
}
