/*
 * A Swing panel that shows a BeliefChangeSet in a sortable table and lets the user add, delete,
 * clear and edit its entries from a vertical toolbar. Each toolbar action changes the shared set
 * directly, then calls view.reload() so the table shows the change. When a service was supplied,
 * it is then asked to rebind its postcondition. Table row indexes are view indexes under a row
 * sorter, so each action converts them to model indexes before looking up entries in the view. A
 * selection listener enables delete and clear for one or more selected rows, and edit for exactly
 * one.
 */
package diaspora.agent.postcondition;

import diaspora.DiasporaContext;
import diaspora.IconLoader;
import diaspora.agent.Agent;
import diaspora.agent.service.Service;
import diaspora.agent.term.Term;
import diaspora.command.ToolAction;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class BeliefChangeSetViewPanel extends JPanel
{
    private final DiasporaContext context;
    private final Agent agent;
    /**
     * The edited set; every action mutates it, and the view is rebuilt from it afterwards.
     */
    private final BeliefChangeSet set;
    /**
     * Table model built over set; each action calls reload on it after changing set.
     */
    private final BeliefChangeSetView view;
    private final JTable table;

    /**
     * May be null; when present, rebindPostcondition is called after each successful dialog or
     * confirmation, and its presence is also passed to the edit dialog.
     */
    private final Service service;

    public BeliefChangeSetViewPanel( final DiasporaContext context, Agent agent,
                                     BeliefChangeSet set, final Service service )
    {
        this.context = context;
        this.agent = agent;
        this.set = set;
        this.view = new BeliefChangeSetView(set);

        this.service = service;

        this.setLayout(new BorderLayout());
        this.setBorder(new TitledBorder("Variables"));

        final JTable table = this.table = new JTable(this.view);
        table.setAutoCreateRowSorter(true);
        table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        table.getTableHeader().setReorderingAllowed(false);
        // Starts sorted on the first column; this works only because setAutoCreateRowSorter above
        // installed a sorter, as getRowSorter would otherwise return null.
        table.getRowSorter().toggleSortOrder(0);
        // Several rows may be selected so delete and clear can act on many entries at once, while
        // edit requires exactly one.
        table.getSelectionModel().setSelectionMode(
            ListSelectionModel.MULTIPLE_INTERVAL_SELECTION
        );

        JToolBar bar = new JToolBar(JToolBar.VERTICAL);

        ToolAction addAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_add.png"),
            "add variable")
        {
            @Override
            public void actionPerformed(ActionEvent event)
            {
                NewBeliefChangeDialog dialog =
                    new NewBeliefChangeDialog(
                        SwingUtilities.getWindowAncestor(BeliefChangeSetViewPanel.this),
                        BeliefChangeSetViewPanel.this.agent,
                        BeliefChangeSetViewPanel.this.context
                    );

                dialog.pack();
                dialog.setVisible(true);

                // Nothing changes if the dialog was cancelled; reload and rebind happen only on
                // this branch.
                if( !dialog.isCancelled() )
                {
                    String key = dialog.getKey();

                    try
                    {
                        // The new key starts with a null term; a term is assigned later through
                        // the edit action.
                        BeliefChangeSetViewPanel.this.set.add(key, null);
                    }
                    catch( Exception exception )
                    {
                        exception.printStackTrace();
                        JOptionPane.showMessageDialog(
                            BeliefChangeSetViewPanel.this,
                            exception.toString(),
                            "Failed to add variable",
                            JOptionPane.ERROR_MESSAGE
                        );
                    }

                    BeliefChangeSetViewPanel.this.view.reload();

                    if( service != null )
                    {
                        service.rebindPostcondition();
                    }
                }
            }
        };

        ToolAction deleteAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_delete.png"),
            "delete variable")
        {
            @Override
            public void actionPerformed(ActionEvent event)
            {
                int[] selectedRows = BeliefChangeSetViewPanel.this.table.getSelectedRows();

                if( selectedRows.length > 0 )
                {
                    int result = JOptionPane.showConfirmDialog(
                        BeliefChangeSetViewPanel.this,
                        "Really delete " + countToString("variable", selectedRows.length) + "?",
                        "Confirm deletion", JOptionPane.YES_NO_OPTION
                    );

                    if( result == JOptionPane.YES_OPTION )
                    {
                        // All keys are gathered before any removal, so every lookup reads the view
                        // as it stood when the rows were selected.
                        String[] keys = new String[selectedRows.length];

                        for( int i = 0; i < selectedRows.length; i++ )
                        {
                            keys[i] = BeliefChangeSetViewPanel.this.view.getBeliefChange(
                                BeliefChangeSetViewPanel.this.table.convertRowIndexToModel(selectedRows[i])
                            ).getKey();
                        }

                        for( String key : keys )
                        {
                            BeliefChangeSetViewPanel.this.set.remove(key);
                        }

                        BeliefChangeSetViewPanel.this.view.reload();

                        if( service != null )
                        {
                            service.rebindPostcondition();
                        }
                    }
                }
            }
        };
        // Disabled until the selection listener sees at least one selected row.
        deleteAction.setEnabled(false);

        ToolAction cancelAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_cancel.png"),
            "clear variable")
        {
            @Override
            public void actionPerformed(ActionEvent event)
            {
                int[] selectedRows = BeliefChangeSetViewPanel.this.table.getSelectedRows();

                if( selectedRows.length > 0 )
                {
                    int result = JOptionPane.showConfirmDialog(
                        BeliefChangeSetViewPanel.this,
                        "Really clear " + countToString("variable", selectedRows.length) + "?",
                        "Confirm clearance", JOptionPane.YES_NO_OPTION
                    );

                    if( result == JOptionPane.YES_OPTION )
                    {
                        String[] keys = new String[selectedRows.length];

                        for( int i = 0; i < selectedRows.length; i++ )
                        {
                            keys[i] = BeliefChangeSetViewPanel.this.view.getBeliefChange(
                                BeliefChangeSetViewPanel.this.table.convertRowIndexToModel(selectedRows[i])
                            ).getKey();
                        }

                        for( String key : keys )
                        {
                            // Clearing keeps the key and resets its term to null, unlike delete,
                            // which drops the key from the set.
                            BeliefChangeSetViewPanel.this.set.put(key, null);
                        }

                        BeliefChangeSetViewPanel.this.view.reload();

                        if( service != null )
                        {
                            service.rebindPostcondition();
                        }
                    }
                }
            }
        };
        cancelAction.setEnabled(false);

        ToolAction editAction = new ToolAction(IconLoader.getIcon("diaspora/icons/dias_cog.png"),
            "edit variable")
        {
            @Override
            public void actionPerformed(ActionEvent event)
            {
                int[] selectedRows = BeliefChangeSetViewPanel.this.table.getSelectedRows();

                // Any other selection count makes this a no-op, matching the enabled state set by
                // the listener.
                if( selectedRows.length == 1 )
                {
                    BeliefChange beliefChange = BeliefChangeSetViewPanel.this.view.getBeliefChange(
                        BeliefChangeSetViewPanel.this.table.convertRowIndexToModel(selectedRows[0])
                    );
                    BeliefChangeEditorDialog dialog =
                        new BeliefChangeEditorDialog(
                            SwingUtilities.getWindowAncestor(
                                BeliefChangeSetViewPanel.this
                            ),
                            BeliefChangeSetViewPanel.this.context,
                            BeliefChangeSetViewPanel.this.agent,
                            beliefChange.getType(),
                            beliefChange.getTerm(),
                            service != null
                        );

                    dialog.pack();
                    dialog.setVisible(true);

                    if( !dialog.isCancelled() )
                    {
                        Term term = dialog.getTerm();

                        // A non-cancelled dialog may still return null; the entry is then left as
                        // is, yet the view is reloaded and the service rebound.
                        if( term != null )
                        {
                            // The term is bound to this panel's agent before it is stored in the
                            // set.
                            term.init(BeliefChangeSetViewPanel.this.agent);
                            BeliefChangeSetViewPanel.this.set.put(beliefChange.getKey(),
                                                          term);
                        }

                        BeliefChangeSetViewPanel.this.view.reload();

                        if( service != null )
                        {
                            service.rebindPostcondition();
                        }
                    }
                }
            }
        };
        editAction.setEnabled(false);

        table.getSelectionModel().addListSelectionListener(new ListSelectionListener(){
            @Override
            public void valueChanged(ListSelectionEvent event)
            {
                // Intermediate events during a drag are skipped; the buttons are updated once the
                // selection settles.
                if( !event.getValueIsAdjusting() )
                {
                    int[] selectedRows = BeliefChangeSetViewPanel.this.table.getSelectedRows();

                    deleteAction.setEnabled(selectedRows.length > 0);
                    cancelAction.setEnabled(selectedRows.length > 0);
                    editAction.setEnabled(selectedRows.length == 1);
                }
            }
        });

        this.add(new JScrollPane(table),BorderLayout.CENTER);
        bar.add(new JButton(addAction));
        bar.add(new JButton(deleteAction));
        bar.add(new JButton(cancelAction));
        bar.add(new JButton(editAction));
        bar.setFloatable(false);
        this.add(bar,BorderLayout.EAST);

        this.setPreferredSize(new Dimension(400,200));
    }

    /**
     * Builds a count phrase with a plain "s" plural: ("variable", 1) gives "1 variable",
     * ("variable", 3) gives "3 variables", and 0 gives "0 variables".
     */
    private static final String countToString( String thing, int count )
    {
        return (count == 1)?(count+" "+thing):(count+" "+thing+"s");
    }
}
