/*
 * Supplies the info window's content, recomputing its title and panels from the member on each
 * call, so a rename or destruction shows the next time it is asked.
 */
package diaspora.solar.object.fleet.member;

import diaspora.DiasporaContext;
import diaspora.info.InfoGenerator;
import diaspora.info.InfoPanel;

import java.util.List;

/**
 * The information window of one member: its name and its info panels.
 */
public class FleetMemberInfoGenerator extends InfoGenerator {

    private final FleetMember member;

    /**
     * The member builds the panels itself, with the context it was initialised with.
     */
    public FleetMemberInfoGenerator(FleetMember member, DiasporaContext context) {
        this.member = member;
    }

    @Override
    public String getTitle() {
        // A destroyed member keeps its name, with " (destroyed)" appended.
        return member.isDestroyed() ? member.getName() + " (destroyed)" : member.getName();
    }

    @Override
    public List<InfoPanel> getInfoPanels() {
        return member.getInfoPanels();
    }
}
