/*
 * Shows a lightweight base's module count and next construction step, and edits its target module
 * count. The spinner holds the edited target until Apply writes it to the member. refresh runs in
 * the constructor, after Apply and on RefreshingInfoPanel's schedule, and rereads the member each
 * time.
 */
package diaspora.solar.object.fleet.member;

import diaspora.DiasporaContext;
import diaspora.time.TimeUtil;

import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DecimalFormat;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * "Configuration" of a base: its size now, the size it grows toward, which can be changed here,
 * and when the next construction step is due.
 */
public class LightweightBaseConfigurationPanel extends RefreshingInfoPanel {

    private static final long serialVersionUID = 1L;

    /**
     * Thousands are grouped and there are no decimals, so 12345 shows as "12,345".
     */
    private final static DecimalFormat NUMBER = new DecimalFormat("#,##0");

    private final LightweightBaseFleetMember member;

    private final JLabel modules = new JLabel();

    private final JLabel nextStep = new JLabel();

    /**
     * Starts at 0 and steps by 100. The top is Long.MAX_VALUE / MODULE_VOLUME, so a target times
     * the module volume still fits in a long.
     */
    private final SpinnerNumberModel desiredModel = new SpinnerNumberModel(Long.valueOf(0l), Long.valueOf(0l),
        Long.valueOf(Long.MAX_VALUE / AbstractFleetMember.MODULE_VOLUME), Long.valueOf(100l));

    public LightweightBaseConfigurationPanel(LightweightBaseFleetMember member, DiasporaContext context) {
        super("Configuration", context);
        this.member = member;
        desiredModel.setValue(Long.valueOf(member.getDesiredModules()));
        JButton apply = new JButton("Apply");
        apply.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The target is applied at once and the panel refreshed, so the labels show it
                // without waiting for the timed refresh.
                LightweightBaseConfigurationPanel.this.member.setDesiredModules(((Number) desiredModel.getValue()).longValue());
                refresh();
            }
        });
        setLayout(new GridLayout(3, 2));
        add(new JLabel("Modules"));
        add(modules);
        add(new JLabel("Target modules"));
        JPanel desired = new JPanel(new GridLayout(1, 2));
        desired.add(new JSpinner(desiredModel));
        desired.add(apply);
        add(desired);
        add(new JLabel("Next construction step"));
        add(nextStep);
        setPreferredSize(new Dimension(400, 90));
        refresh();
    }

    @Override
    protected void refresh() {
        modules.setText(NUMBER.format(member.getModules()));
        long completion = member.getConstructionCompletionTimeMillans();
        // With no step due (completion 0 or less) or no clock to compare against, the text only
        // says whether the base is still below its target: "pending" if so, "none" otherwise.
        if (completion <= 0l || context == null) {
            nextStep.setText(member.getModules() < member.getDesiredModules() ? "pending" : "none");
        } else {
            // Remaining time is clamped at 0, so completion 5,000 with the clock at 6,000 shows
            // zero rather than a negative time.
            nextStep.setText("in " + TimeUtil.timeToString(Math.max(0l, completion - context.getClock().getTimeInMillans())));
        }
    }
}
