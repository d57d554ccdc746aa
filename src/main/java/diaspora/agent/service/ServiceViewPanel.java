/*
 * Builds a Swing panel that shows and edits one service of an agent, in three tabs: task,
 * preconditions and postconditions. The task tab stacks four read-only HTML panes for the system,
 * task, utility and switching-cost terms. For each pane, refreshTermEditor has the term write its
 * HTML and fill a map from link href to TermEditor. A mouse click finds the link under the pointer
 * and opens a popup from TermEditorUtil or TaskEditorUtil. The preconditions tab lists
 * conjunctions in a table with add, delete and edit actions, and each change reloads the table
 * model and calls service.rebindPrecondition.
 */
package diaspora.agent.service;

import diaspora.DiasporaContext;
import diaspora.IconLoader;
import diaspora.agent.Agent;
import diaspora.agent.condition.ConditionTableModel;
import diaspora.agent.condition.Conjunction;
import diaspora.agent.condition.ConjunctionEditorDialog;
import diaspora.agent.postcondition.BeliefChangeSetViewPanel;
import diaspora.agent.predicate.Predicate;
import diaspora.agent.predicate.True;
import diaspora.agent.task.TaskEditorContainer;
import diaspora.agent.task.TaskEditorUtil;
import diaspora.agent.term.NumberTerm;
import diaspora.agent.term.SystemTerm;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermEditor;
import diaspora.agent.term.TermEditorContainer;
import diaspora.agent.term.TermEditorUtil;
import diaspora.agent.term.TermType;
import diaspora.command.ToolAction;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;

/**
 * The panel passes itself to the popup utilities both as the parent component and as the
 * TermEditorContainer or TaskEditorContainer; refreshTermEditor is the container method that
 * rebuilds one pane and its href map.
 */
public class ServiceViewPanel extends JPanel implements TermEditorContainer, TaskEditorContainer {
    private static final Logger logger = Logger.getLogger(ServiceViewPanel.class.getName());
    /**
     * Prefix given to every prepareEditors call and the href that stands for a whole term; a click
     * on this href edits the root term itself instead of looking it up in a map.
     */
    public static final String ROOT_KEY = "r";

    private final DiasporaContext context;
    private final Agent agent;
    private final Service service;
    private final JLabel labName = new JLabel();

    /**
     * WRAP_TAB_LAYOUT puts tabs that do not fit in one row onto extra rows instead of scrolling
     * them.
     */
    private JTabbedPane tabbed = new JTabbedPane(JTabbedPane.TOP, JTabbedPane.WRAP_TAB_LAYOUT);

    /**
     * Each HTML pane is paired with a map from the hrefs in its current HTML to the TermEditor for
     * that sub-term; the map is valid only for the HTML most recently set by refreshTermEditor.
     */
    private JEditorPane taskEditorPane = new JEditorPane("text/html", "");
    private Map<String, TermEditor> taskTermEditors = new HashMap<String, TermEditor>();
    /**
     * The "<html>--</html>" text is only an initial value; getSystemPanel replaces it through
     * refreshTermEditor before the pane is shown, and the utility and switching-cost panes are
     * handled the same way.
     */
    private JEditorPane systemEditorPane = new JEditorPane("text/html", "<html>--</html>");
    private Map<String, TermEditor> systemTermEditors = new HashMap<String, TermEditor>();
    private JEditorPane utilityEditorPane = new JEditorPane("text/html", "<html>--</html>");
    private Map<String, TermEditor> utilityTermEditors = new HashMap<String, TermEditor>();
    private JEditorPane switchingCostEditorPane = new JEditorPane("text/html", "<html>--</html>");
    private Map<String, TermEditor> switchingCostTermEditors = new HashMap<String, TermEditor>();

    /**
     * The final fields must be assigned before the tabs are built, because getTaskTab reaches
     * refreshTermEditor, which dereferences service and agent; building the tabs first would throw
     * a NullPointerException.
     */
    public ServiceViewPanel(DiasporaContext context, Agent agent, Service service) {
        setLayout(new BorderLayout());
        this.context = context;
        this.agent = agent;
        this.service = service;

        tabbed.add("Task", getTaskTab());
        tabbed.add("Preconditions", getPreconditionPanel());
        tabbed.add("Postconditions", getPostconditionPanel());

        add(tabbed, BorderLayout.CENTER);
    }

    /**
     * The four sections go into a vertical box inside a scroll pane in the NORTH slot of a
     * BorderLayout, so they keep their preferred heights instead of stretching over the whole tab.
     * The order is system, task, utility, switching cost.
     */
    private Component getTaskTab() {
        JPanel panel = new JPanel(new BorderLayout());
        JPanel boxPanel = new JPanel();
        boxPanel.setLayout(new BoxLayout(boxPanel, BoxLayout.Y_AXIS));
        boxPanel.add(getSystemPanel());
        boxPanel.add(getTaskPanel());
        boxPanel.add(getUtilityPanel());
        boxPanel.add(getSwitchingCostPanel());
        panel.add(new JScrollPane(boxPanel), BorderLayout.NORTH);

        panel.setPreferredSize(new Dimension(400, 200));
        return panel;
    }

    /**
     * Renders the system term before reading the preferred size, so the minimum size fits the real
     * content rather than the placeholder. A click on the root link opens a term popup whose
     * anonymous TermEditor reads and writes service.getSystem and setSystem with type System. A
     * click on any other link uses the editor stored under that href. Hrefs with no map entry and
     * null popups are ignored. The last popup argument here is false, where the other panes pass
     * true.
     */
    private Component getSystemPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        refreshTermEditor(systemEditorPane);
        systemEditorPane.setEditable(false);
        systemEditorPane.setMinimumSize(systemEditorPane.getPreferredSize());
        systemEditorPane.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent event) {
                Point pt = new Point(event.getX(), event.getY());
                // viewToModel turns the pixel position into a document offset, and
                // getCharacterElement gives the leaf text element at that offset. When the text
                // sits inside a link, that element carries the anchor's attributes as a nested
                // AttributeSet under HTML.Tag.A.
                int pos = systemEditorPane.viewToModel(pt);
                HTMLDocument doc = (HTMLDocument) systemEditorPane.getDocument();
                Element e = doc.getCharacterElement(pos);
                AttributeSet a = e.getAttributes();
                AttributeSet anchor = (AttributeSet) a.getAttribute(HTML.Tag.A);
                if (anchor != null) {
                    Object hr = anchor.getAttribute(HTML.Attribute.HREF);
                    if (hr != null) {
                        String href = hr.toString();
                        if (href.equals(ROOT_KEY)) {
                            JPopupMenu pum = TermEditorUtil.getTermPopupMenu(
                                    context, ServiceViewPanel.this,
                                    agent, new TermEditor() {
                                @Override
                                public void set(Term term) {
                                    // The cast assumes the popup hands back a SystemTerm for an
                                    // editor whose type is TermType.System; any other Term subtype
                                    // would throw ClassCastException here.
                                    service.setSystem((SystemTerm) term);
                                }

                                @Override
                                public TermType getType() {
                                    return TermType.System;
                                }

                                @Override
                                public Term get() {
                                    return service.getSystem();
                                }
                            }, ServiceViewPanel.this, systemEditorPane, false);
                            if (pum != null) {
                                pum.show(systemEditorPane, event.getX(), event.getY());
                            }
                        } else {
                            TermEditor te = systemTermEditors.get(href);
                            if (te != null) {
                                JPopupMenu pum = TermEditorUtil.getTermPopupMenu(
                                        context, ServiceViewPanel.this,
                                        agent, te, ServiceViewPanel.this, systemEditorPane, false);
                                if (pum != null) {
                                    pum.show(systemEditorPane, event.getX(), event.getY());
                                }
                            }
                        }
                    }
                }
            }
        });
        panel.add(systemEditorPane, BorderLayout.CENTER);
        panel.setBorder(new TitledBorder("System"));
        return panel;
    }

    /**
     * Follows the same click-to-popup pattern as the system pane, but the root editor reads and
     * writes service.getUtility and setUtility as a NumberTerm with type Number, and nested links
     * are looked up in utilityTermEditors.
     */
    private Component getUtilityPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        refreshTermEditor(utilityEditorPane);
        utilityEditorPane.setEditable(false);
        utilityEditorPane.setMinimumSize(utilityEditorPane.getPreferredSize());
        utilityEditorPane.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent event) {
                Point pt = new Point(event.getX(), event.getY());
                int pos = utilityEditorPane.viewToModel(pt);
                HTMLDocument doc = (HTMLDocument) utilityEditorPane.getDocument();
                Element e = doc.getCharacterElement(pos);
                AttributeSet a = e.getAttributes();
                AttributeSet anchor = (AttributeSet) a.getAttribute(HTML.Tag.A);
                if (anchor != null) {
                    Object hr = anchor.getAttribute(HTML.Attribute.HREF);
                    if (hr != null) {
                        String href = hr.toString();
                        if (href.equals(ROOT_KEY)) {
                            JPopupMenu pum = TermEditorUtil.getTermPopupMenu(context, ServiceViewPanel.this, agent, new TermEditor() {
                                @Override
                                public void set(Term term) {
                                    service.setUtility((NumberTerm) term);
                                }

                                @Override
                                public TermType getType() {
                                    return TermType.Number;
                                }

                                @Override
                                public Term get() {
                                    return service.getUtility();
                                }
                            }, ServiceViewPanel.this, utilityEditorPane, true);
                            if (pum != null) {
                                pum.show(utilityEditorPane, event.getX(), event.getY());
                            }
                        } else {
                            TermEditor te = utilityTermEditors.get(href);
                            if (te != null) {
                                JPopupMenu pum = TermEditorUtil.getTermPopupMenu(context, ServiceViewPanel.this, agent, te, ServiceViewPanel.this, utilityEditorPane, true);
                                if (pum != null) {
                                    pum.show(utilityEditorPane, event.getX(), event.getY());
                                }
                            }
                        }
                    }
                }
            }
        });
        panel.add(utilityEditorPane, BorderLayout.CENTER);
        panel.setBorder(new TitledBorder("Utility"));
        return panel;
    }

    /**
     * Follows the same pattern for the switching-cost term: the root editor goes through
     * service.getSwitchingCost and setSwitchingCost as a NumberTerm, and nested links resolve
     * through switchingCostTermEditors.
     */
    private Component getSwitchingCostPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        refreshTermEditor(switchingCostEditorPane);
        switchingCostEditorPane.setEditable(false);
        switchingCostEditorPane.setMinimumSize(switchingCostEditorPane.getPreferredSize());
        switchingCostEditorPane.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent event) {
                Point pt = new Point(event.getX(), event.getY());
                int pos = switchingCostEditorPane.viewToModel(pt);
                HTMLDocument doc = (HTMLDocument) switchingCostEditorPane.getDocument();
                Element e = doc.getCharacterElement(pos);
                AttributeSet a = e.getAttributes();
                AttributeSet anchor = (AttributeSet) a.getAttribute(HTML.Tag.A);
                if (anchor != null) {
                    Object hr = anchor.getAttribute(HTML.Attribute.HREF);
                    if (hr != null) {
                        String href = hr.toString();
                        if (href.equals(ROOT_KEY)) {
                            JPopupMenu pum = TermEditorUtil.getTermPopupMenu(context, ServiceViewPanel.this, agent, new TermEditor() {
                                @Override
                                public void set(Term term) {
                                    service.setSwitchingCost((NumberTerm) term);
                                }

                                @Override
                                public TermType getType() {
                                    return TermType.Number;
                                }

                                @Override
                                public Term get() {
                                    return service.getSwitchingCost();
                                }
                            }, ServiceViewPanel.this, switchingCostEditorPane, true);
                            if (pum != null) {
                                pum.show(switchingCostEditorPane, event.getX(), event.getY());
                            }
                        } else {
                            TermEditor te = switchingCostTermEditors.get(href);
                            if (te != null) {
                                JPopupMenu pum = TermEditorUtil.getTermPopupMenu(context, ServiceViewPanel.this, agent, te, ServiceViewPanel.this, switchingCostEditorPane, true);
                                if (pum != null) {
                                    pum.show(switchingCostEditorPane, event.getX(), event.getY());
                                }
                            }
                        }
                    }
                }
            }
        });
        panel.add(switchingCostEditorPane, BorderLayout.CENTER);
        panel.setBorder(new TitledBorder("Switching Cost"));
        return panel;
    }

    /**
     * Differs from the three term panes only in the root link: clicking it opens TaskEditorUtil's
     * task popup, which receives the whole service rather than a TermEditor. Links inside the task
     * still open ordinary term popups from taskTermEditors.
     */
    private Component getTaskPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        refreshTermEditor(taskEditorPane);
        taskEditorPane.setEditable(false);
        taskEditorPane.setMinimumSize(taskEditorPane.getPreferredSize());
        taskEditorPane.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent event) {
                Point pt = new Point(event.getX(), event.getY());
                int pos = taskEditorPane.viewToModel(pt);
                HTMLDocument doc = (HTMLDocument) taskEditorPane.getDocument();
                Element e = doc.getCharacterElement(pos);
                AttributeSet a = e.getAttributes();
                AttributeSet anchor = (AttributeSet) a.getAttribute(HTML.Tag.A);
                if (anchor != null) {
                    Object hr = anchor.getAttribute(HTML.Attribute.HREF);
                    if (hr != null) {
                        String href = hr.toString();
                        if (href.equals(ROOT_KEY)) {
                            // Because the root case passes the service itself, whatever the task
                            // popup changes goes straight to the service; this panel does not wrap
                            // it in an editor.
                            JPopupMenu pum = TaskEditorUtil.getTaskPopupMenu(context, ServiceViewPanel.this, agent, service, ServiceViewPanel.this, taskEditorPane);
                            if (pum != null) {
                                pum.show(taskEditorPane, event.getX(), event.getY());
                            }
                        } else {
                            TermEditor te = taskTermEditors.get(href);
                            if (te != null) {
                                JPopupMenu pum = TermEditorUtil.getTermPopupMenu(context, ServiceViewPanel.this, agent, te, ServiceViewPanel.this, taskEditorPane, true);
                                if (pum != null) {
                                    pum.show(taskEditorPane, event.getX(), event.getY());
                                }
                            }
                        }
                    }
                }
            }
        });
        panel.add(taskEditorPane, BorderLayout.CENTER);
        panel.setBorder(new TitledBorder("Task"));
        return panel;
    }

    @Override
    public void refreshTermEditor(Object component) {
        if (component == systemEditorPane) {
            StringBuilder sb = new StringBuilder();
            systemTermEditors.clear();
            service.getSystem().init(agent);
            service.getSystem().prepareEditors(ROOT_KEY, systemTermEditors, sb);
            systemEditorPane.setText(sb.toString());
        } else if (component == taskEditorPane) {
            StringBuilder sb = new StringBuilder();
            taskTermEditors.clear();
            service.getTask().init(context, agent);
            service.getTask().prepareEditors(ROOT_KEY, taskTermEditors, sb);
            taskEditorPane.setText(sb.toString());
            service.rebindTask();
        } else if (component == utilityEditorPane) {
            // Only the utility branch wraps the term's output in html tags itself; the other
            // branches set whatever text prepareEditors produces.
            StringBuilder sb = new StringBuilder("<html>");
            utilityTermEditors.clear();
            service.getUtility().init(agent);
            service.getUtility().prepareEditors(ROOT_KEY, utilityTermEditors, sb);
            sb.append("</html>");
            utilityEditorPane.setText(sb.toString());
            service.rebindUtility();
        } else if (component == switchingCostEditorPane) {
            StringBuilder sb = new StringBuilder();
            switchingCostTermEditors.clear();
            service.getSwitchingCost().init(agent);
            service.getSwitchingCost().prepareEditors(ROOT_KEY, switchingCostTermEditors, sb);
            switchingCostEditorPane.setText(sb.toString());
            service.rebindSwitchingCost();
        }
    }

    /**
     * The table shows the service's precondition through a ConditionTableModel, with the header
     * removed and multi-row selection allowed. Every action below changes service.getPrecondition
     * directly, then calls view.reload so the table matches, then calls rebindPrecondition.
     */
    private Component getPreconditionPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        final ConditionTableModel view = new ConditionTableModel(service.getPrecondition());
        final JTable table = new JTable(view);
        table.setTableHeader(null);
        table.getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        JScrollPane scroll = new JScrollPane(table, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scroll.setPreferredSize(new Dimension(400, 100));
        panel.add(scroll, BorderLayout.CENTER);
        JToolBar toolBar = new JToolBar(JToolBar.VERTICAL);

        final ToolAction addAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_add.png"), "add condition") {
            @Override
            public void actionPerformed(ActionEvent e) {
                // A new condition is a conjunction holding one True predicate with its negation
                // flag set; the user changes it afterwards through the edit action.
                Predicate p = new True();
                p.setNegation(true);
                Conjunction conjunction = new Conjunction();
                conjunction.add(p);
                service.getPrecondition().add(conjunction);
                view.reload();
                service.rebindPrecondition();
            }
        };

        final ToolAction deleteAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_delete.png"), "delete condition") {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Does nothing when no rows are selected or the user does not answer Yes; the
                // prompt shows the count through countToString, for example "Really delete 2
                // conjunctions?".
                final int[] selRows = table.getSelectedRows();
                if (selRows.length > 0 && JOptionPane.showConfirmDialog(ServiceViewPanel.this,
                        "Really delete " + countToString("conjunction", selRows.length) + "?",
                        "Confirm deletion", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                    // Converts each view row to a model row and resolves all selected rows to
                    // conjunction objects before removing any, so each removal goes by object and
                    // not by a row index that an earlier removal could have moved.
                    Conjunction[] sel = new Conjunction[selRows.length];
                    for (int i = 0; i < selRows.length; i++) {
                        sel[i] = view.getConjunction(table.convertRowIndexToModel(selRows[i]));
                    }
                    for (Conjunction c : sel) {
                        service.getPrecondition().remove(c);
                    }
                    view.reload();
                    service.rebindPrecondition();
                }
            }
        };
        // Delete and edit both start disabled and are switched on only by the selection listener
        // below.
        deleteAction.setEnabled(false);

        final ToolAction editAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_cog.png"), "edit condition") {
            @Override
            public void actionPerformed(ActionEvent e) {
                int[] selRows = table.getSelectedRows();
                // Editing needs exactly one selected row; with none or several the action returns
                // without change.
                if (selRows.length == 1) {
                    Conjunction c = view.getConjunction(table.convertRowIndexToModel(selRows[0]));
                    // The dialog works on a copy, so cancelling leaves the stored conjunction
                    // untouched; the result is read right after setVisible returns.
                    Conjunction inp = c.copy();
                    ConjunctionEditorDialog ced = new ConjunctionEditorDialog(SwingUtilities.getWindowAncestor(ServiceViewPanel.this), context, agent, true, inp);
                    ced.pack();
                    ced.setVisible(true);
                    if (!ced.isCancelled()) {
                        Conjunction c2 = ced.getConjunction();
                        // A conjunction left with no predicates is removed instead of stored, so
                        // the edit dialog can also delete a condition; otherwise the edited copy
                        // replaces the original in place.
                        if (c2.getPredicates().size() == 0) {
                            service.getPrecondition().remove(c);
                        } else {
                            service.getPrecondition().replace(c, c2);
                        }
                        view.reload();
                        service.rebindPrecondition();
                    }
                }
            }
        };
        editAction.setEnabled(false);

        table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Events fired while a selection is still being adjusted are skipped, so the
                // buttons update once per finished selection. Delete is enabled for one or more
                // rows and edit only for exactly one, matching the checks inside those actions.
                if (!e.getValueIsAdjusting()) {
                    int[] sel = table.getSelectedRows();
                    deleteAction.setEnabled(sel.length > 0);
                    editAction.setEnabled(sel.length == 1);
                }
            }
        });

        toolBar.add(new JButton(addAction));
        toolBar.add(new JButton(deleteAction));
        toolBar.add(new JButton(editAction));
        // setFloatable(false) keeps the toolbar fixed on the panel's east side.
        toolBar.setFloatable(false);

        panel.add(toolBar, BorderLayout.EAST);
        panel.setBorder(new TitledBorder("Conditions"));
        return panel;
    }

    private Component getPostconditionPanel() {
        // The postconditions tab is handled wholly by BeliefChangeSetViewPanel, which receives the
        // service's postcondition and the service itself.
        return new BeliefChangeSetViewPanel(context, agent, service.getPostcondition(), service);
    }

    /**
     * Adds an "s" for any count other than one: ("conjunction", 1) gives "1 conjunction" and
     * ("conjunction", 3) gives "3 conjunctions". A count of 0 would give "0 conjunctions", but the
     * delete action never asks for it.
     */
    private static final String countToString(String thing, int count) {
        if (count == 1) {
            return count + " " + thing;
        } else {
            return count + " " + thing + "s";
        }
    }
}
