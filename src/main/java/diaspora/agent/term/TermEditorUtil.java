/*
 * Builds the right-click popup menus and constant pickers used to edit the typed terms in an
 * agent's rules. getTermPopupMenu reads the TermType of the term an editor currently holds and
 * routes to a type-specific builder. Each builder adds up to three kinds of entry: a fixed or
 * "Constant..." choice, a "var" submenu listing named variables from the agent's belief set and
 * its faction's variable definitions, and a "function" submenu of term constructors. Every entry's
 * listener follows one sequence: build a new term, call init with the agent, store it with
 * termEditor.set, then call container.refreshTermEditor with the caller's termContext. The
 * show*ConstantDialog methods open a chooser and return a constant term, or null when nothing
 * usable was chosen, and showConstantDialog exposes them by type.
 */
package diaspora.agent.term;

import diaspora.DiasporaContext;
import diaspora.agent.Agent;
import diaspora.agent.predicate.AttitudeEqualsPredicate;
import diaspora.agent.predicate.DesignationEqualsPredicate;
import diaspora.agent.predicate.FactionEqualsPredicate;
import diaspora.agent.predicate.FleetEqualsPredicate;
import diaspora.agent.predicate.HasExportsOfTypesPredicate;
import diaspora.agent.predicate.HasExportsPredicate;
import diaspora.agent.predicate.HasTributePredicate;
import diaspora.agent.predicate.IsFleetMemberOfPredicate;
import diaspora.agent.predicate.IsMobilePredicate;
import diaspora.agent.predicate.IsSystemMemberOfPredicate;
import diaspora.agent.predicate.NumberEqualsPredicate;
import diaspora.agent.predicate.NumberGreaterThanEqualsPredicate;
import diaspora.agent.predicate.NumberGreaterThanPredicate;
import diaspora.agent.predicate.NumberLessThanEqualsPredicate;
import diaspora.agent.predicate.NumberLessThanPredicate;
import diaspora.agent.predicate.Predicate;
import diaspora.agent.predicate.SystemEqualsPredicate;
import diaspora.agent.predicate.True;
import diaspora.agent.term.Term;
import diaspora.agent.term.TermEditor;
import diaspora.agent.term.TermEditorContainer;
import diaspora.agent.term.TermType;
import diaspora.agent.term.FleetTerm;
import diaspora.agent.term.SystemTerm;
import diaspora.agent.term.OrbitableTerm;
import diaspora.agent.term.FreightTypeSetTerm;
import diaspora.agent.term.FleetListTerm;
import diaspora.agent.term.SystemListTerm;
import diaspora.agent.term.ManifestTerm;
import diaspora.agent.term.FreightTypeTerm;
import diaspora.agent.term.AsteroidBeltTypeTerm;
import diaspora.agent.term.MiningResourceTypeTerm;
import diaspora.agent.term.NumberTerm;
import diaspora.agent.term.FactionTerm;
import diaspora.agent.term.AttitudeTerm;
import diaspora.agent.term.DesignationTerm;
import diaspora.agent.term.belief.AsteroidBeltTypeBeliefTerm;
import diaspora.agent.term.belief.AttitudeBeliefTerm;
import diaspora.agent.term.belief.DesignationBeliefTerm;
import diaspora.agent.term.belief.FactionBeliefTerm;
import diaspora.agent.term.belief.FleetBeliefTerm;
import diaspora.agent.term.belief.FleetListBeliefTerm;
import diaspora.agent.term.belief.FreightTypeBeliefTerm;
import diaspora.agent.term.belief.FreightTypeSetBeliefTerm;
import diaspora.agent.term.belief.ManifestBeliefTerm;
import diaspora.agent.term.belief.MiningResourceTypeBeliefTerm;
import diaspora.agent.term.belief.NumberBeliefTerm;
import diaspora.agent.term.belief.OrbitableBeliefTerm;
import diaspora.agent.term.belief.SystemBeliefTerm;
import diaspora.agent.term.belief.SystemListBeliefTerm;
import diaspora.agent.term.client.FleetClient;
import diaspora.agent.term.constant.AsteroidBeltTypeConstant;
import diaspora.agent.term.constant.AttitudeConstant;
import diaspora.agent.term.constant.ConstantTerm;
import diaspora.agent.term.constant.DesignationConstant;
import diaspora.agent.term.constant.FactionConstant;
import diaspora.agent.term.constant.FleetConstant;
import diaspora.agent.term.constant.FleetListConstant;
import diaspora.agent.term.constant.FreightTypeConstant;
import diaspora.agent.term.constant.FreightTypeSetConstant;
import diaspora.agent.term.constant.LocalSystemConstant;
import diaspora.agent.term.constant.ManifestConstant;
import diaspora.agent.term.constant.MiningResourceTypeConstant;
import diaspora.agent.term.constant.NumberConstant;
import diaspora.agent.term.constant.OrbitableConstant;
import diaspora.agent.term.constant.OurFactionConstant;
import diaspora.agent.term.constant.SystemConstant;
import diaspora.agent.term.constant.SystemListConstant;
import diaspora.agent.term.constant.ThisFleetConstant;
import diaspora.agent.term.function.attitude.FactionAttitude;
import diaspora.agent.term.function.designation.FleetDesignation;
import diaspora.agent.term.function.faction.FleetFaction;
import diaspora.agent.term.function.fleet.GetFleet;
import diaspora.agent.term.function.fleetlist.ReverseFleetList;
import diaspora.agent.term.function.fleetlist.RotateFleetList;
import diaspora.agent.term.function.fleetlist.ShuffleFleetList;
import diaspora.agent.term.function.number.Add;
import diaspora.agent.term.function.number.Divide;
import diaspora.agent.term.function.number.FreightLoad;
import diaspora.agent.term.function.number.FreightSpace;
import diaspora.agent.term.function.number.FreightTypeLoad;
import diaspora.agent.term.function.number.FreightTypeSpace;
import diaspora.agent.term.function.number.Max;
import diaspora.agent.term.function.number.Min;
import diaspora.agent.term.function.number.MiningOutputSpace;
import diaspora.agent.term.function.number.Multiply;
import diaspora.agent.term.function.number.NumberConditional;
import diaspora.agent.term.function.number.ReplenishmentsDays;
import diaspora.agent.term.function.number.SparesDays;
import diaspora.agent.term.function.number.Subtract;
import diaspora.agent.term.function.number.TributeTimeElapsedPct;
import diaspora.agent.term.function.orbitable.SystemPrimaryStar;
import diaspora.agent.term.function.system.FleetLocation;
import diaspora.agent.term.function.system.GetSystem;
import diaspora.agent.term.function.systemlist.ReverseSystemList;
import diaspora.agent.term.function.systemlist.RotateSystemList;
import diaspora.agent.term.function.systemlist.ShuffleSystemList;
import diaspora.agent.term.variable.global.AsteroidBeltTypeGlobalVariableTerm;
import diaspora.agent.term.variable.global.AttitudeGlobalVariableTerm;
import diaspora.agent.term.variable.global.DesignationGlobalVariableTerm;
import diaspora.agent.term.variable.global.FactionGlobalVariableTerm;
import diaspora.agent.term.variable.global.FleetGlobalVariableTerm;
import diaspora.agent.term.variable.global.FleetListGlobalVariableTerm;
import diaspora.agent.term.variable.global.FreightTypeGlobalVariableTerm;
import diaspora.agent.term.variable.global.FreightTypeSetGlobalVariableTerm;
import diaspora.agent.term.variable.global.ManifestGlobalVariableTerm;
import diaspora.agent.term.variable.global.MiningResourceTypeGlobalVariableTerm;
import diaspora.agent.term.variable.global.NumberGlobalVariableTerm;
import diaspora.agent.term.variable.global.OrbitableGlobalVariableTerm;
import diaspora.agent.term.variable.global.SystemGlobalVariableTerm;
import diaspora.agent.term.variable.global.SystemListGlobalVariableTerm;
import diaspora.agent.term.variable.system.AsteroidBeltTypeFactionVariableTerm;
import diaspora.agent.term.variable.system.AttitudeFactionVariableTerm;
import diaspora.agent.term.variable.system.DesignationFactionVariableTerm;
import diaspora.agent.term.variable.system.FactionFactionVariableTerm;
import diaspora.agent.term.variable.system.FleetFactionVariableTerm;
import diaspora.agent.term.variable.system.FleetListFactionVariableTerm;
import diaspora.agent.term.variable.system.FreightTypeFactionVariableTerm;
import diaspora.agent.term.variable.system.FreightTypeSetFactionVariableTerm;
import diaspora.agent.term.variable.system.ManifestFactionVariableTerm;
import diaspora.agent.term.variable.system.MiningResourceTypeFactionVariableTerm;
import diaspora.agent.term.variable.system.NumberFactionVariableTerm;
import diaspora.agent.term.variable.system.OrbitableFactionVariableTerm;
import diaspora.agent.term.variable.system.SystemFactionVariableTerm;
import diaspora.agent.term.variable.system.SystemListFactionVariableTerm;
import diaspora.faction.Attitude;
import diaspora.faction.Faction;
import diaspora.freight.FreightType;
import diaspora.freight.FreightTypeSet;
import diaspora.freight.Manifest;
import diaspora.resource.ResourceType;
import diaspora.solar.ResourceBeltType;
import diaspora.solar.SolarModel;
import diaspora.solar.object.fleet.Fleet;
import diaspora.solar.object.fleet.member.Designation;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.border.TitledBorder;

/**
 * A stateless collection of static helpers: the class is final and its only constructor is
 * private, so it is never instantiated and holds no fields. All shared state lives in the objects
 * passed in, mainly the TermEditor being changed and the TermEditorContainer that is told to
 * refresh afterwards.
 */
public final class TermEditorUtil {
	
	private TermEditorUtil() {
	}
	
	/**
	 * Entry point for editors. The same six collaborators are passed straight through to the
	 * chosen builder, and autoClientSide is forwarded only for Fleet terms. The menu is built
	 * fresh on every call, so variable names added to the belief set or the faction definitions
	 * since the last call appear in the new menu. The caller gets back a menu that it still has to
	 * show itself, or null.
	 */
	public static final JPopupMenu getTermPopupMenu(final DiasporaContext ctx, final Component owner, final Agent agent, final TermEditor termEditor, final TermEditorContainer container, final Object termContext, boolean autoClientSide) {
		// The type comes from the editor rather than from the term object, so the menu offered
		// matches the slot being edited even when the current term is a variable or a function.
		TermType type = termEditor.getType();
		switch (type) {
		case Attitude:
			return getAttitudePopupMenu(ctx, owner, agent, termEditor, container, termContext);
		case Designation:
			return getDesignationPopupMenu(ctx, owner, agent, termEditor, container, termContext);
		case Faction:
			return getFactionPopupMenu(ctx, owner, agent, termEditor, container, termContext);
		case Fleet:
			// Fleet is the only case with an extra argument: autoClientSide decides whether the
			// "client" entry is appended at the end of the fleet menu.
			return getFleetPopupMenu(ctx, owner, agent, termEditor, container, termContext, autoClientSide);
		case FreightType:
			return getFreightTypePopupMenu(ctx, owner, agent, termEditor, container, termContext);
		case FreightTypeSet:
			return getFreightTypeSetPopupMenu(ctx, owner, agent, termEditor, container, termContext);
		case Number:
			return getNumberPopupMenu(ctx, owner, agent, termEditor, container, termContext);
		case String:
			// getStringPopupMenu always returns null, so a String slot yields no menu, just like
			// an unknown type.
			return getStringPopupMenu(ctx, owner, agent, termEditor, container, termContext);
		case System:
			return getSystemPopupMenu(ctx, owner, agent, termEditor, container, termContext);
		case AsteroidBeltType:
			return getAsteroidBeltTypePopupMenu(ctx, owner, agent, termEditor, container, termContext);
		case MiningResourceType:
			return getMiningResourceTypePopupMenu(ctx, owner, agent, termEditor, container, termContext);
		case Orbitable:
			return getOrbitablePopupMenu(ctx, owner, agent, termEditor, container, termContext);
		case Manifest:
			return getManifestPopupMenu(ctx, owner, agent, termEditor, container, termContext);
		case Predicate:
			return getPredicatePopupMenu(ctx, owner, agent, termEditor, container, termContext);
		case FleetList:
			return getFleetListPopupMenu(ctx, owner, agent, termEditor, container, termContext);
		case SystemList:
			return getSystemListPopupMenu(ctx, owner, agent, termEditor, container, termContext);
		// Any TermType without a case here also yields null, so every caller must check for null
		// before showing the result.
		default:
			return null;
		}
	}
	
	/**
	 * Offers a negate toggle for the current predicate, followed by one entry per predicate kind.
	 * Choosing a kind replaces the whole predicate with a fresh one whose operands are default
	 * constants of the matching types. The user then refines each operand through that operand's
	 * own editor and menu.
	 */
	public static final JPopupMenu getPredicatePopupMenu(final DiasporaContext ctx, final Component owner, final Agent agent, final TermEditor termEditor, final TermEditorContainer container, final Object termContext) {
		// The cast requires the editor to hold a Predicate; any other term here throws
		// ClassCastException before the menu is built. The captured p is the predicate that was
		// current when the menu was built, and the negate toggle always acts on it.
		final Predicate p = (Predicate) termEditor.get();
		JPopupMenu ret = new JPopupMenu();
		ret.setBorder( new TitledBorder( "Predicate" ) );
		// The toggle changes the existing predicate in place instead of replacing it, so its
		// operands are kept and only the negation flag flips.
		JCheckBoxMenuItem ngtCheckBox = new JCheckBoxMenuItem( "negate" );
		ngtCheckBox.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// The new value is derived from the predicate's own flag rather than from the
				// checkbox's state. For example, if p.isNegation() is false, one click sets it to
				// true, whatever the checkbox shows.
				p.setNegation( !p.isNegation() );
				container.refreshTermEditor(termContext);
			}});
		// The checkbox is synchronised with the predicate only after the listener is attached.
		// JCheckBoxMenuItem.setSelected changes the state without firing an ActionEvent, so this
		// does not toggle the negation a second time.
		ngtCheckBox.setSelected( p.isNegation() );
		ret.add( ngtCheckBox );
		// The separator keeps the in-place negate toggle apart from the entries below, which each
		// replace the predicate outright.
		ret.addSeparator();
		
		// Each replacement entry's label spells out the argument list. In every case shown, the
		// Term array passed to setTerms has one element per argument in label order, with the
		// matching constant type.
		JMenuItem eq_att = new JMenuItem( "Equal( attitude, attitude )" );
		eq_att.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// A new predicate object is built on every click, so two editors never end up
				// sharing one predicate instance through this menu.
				final Predicate newPredicate = new AttitudeEqualsPredicate();
				// Both operands start as no-argument AttitudeConstant instances, to be filled in
				// later through the operand editors.
				newPredicate.setTerms( new Term[] { new AttitudeConstant(), new AttitudeConstant() } );
				// init receives the agent before the predicate reaches the editor. Operands set
				// through setTerms on the previous line are in place when init runs.
				newPredicate.init(agent);
				termEditor.set(newPredicate);
				// Refresh is called after set, so the container redraws with the new predicate
				// rather than the old one.
				container.refreshTermEditor(termContext);
			} });
		ret.add( eq_att );
		
		JMenuItem eq_des = new JMenuItem( "Equal( designation, designation )" );
		eq_des.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				final Predicate newPredicate = new DesignationEqualsPredicate();
				newPredicate.setTerms( new Term[] { new DesignationConstant(), new DesignationConstant() } );
				newPredicate.init(agent);
				termEditor.set(newPredicate);
				container.refreshTermEditor(termContext);
			} });
		ret.add( eq_des );
		
		JMenuItem eq_fac = new JMenuItem( "Equal( faction, faction )" );
		eq_fac.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				final Predicate newPredicate = new FactionEqualsPredicate();
				newPredicate.setTerms( new Term[] { new FactionConstant(), new FactionConstant() } );
				newPredicate.init(agent);
				termEditor.set(newPredicate);
				container.refreshTermEditor(termContext);
			} });
		ret.add( eq_fac );
		
		JMenuItem eq_flt = new JMenuItem( "Equal( fleet, fleet )" );
		eq_flt.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				final Predicate newPredicate = new FleetEqualsPredicate();
				newPredicate.setTerms( new Term[] { new FleetConstant(), new FleetConstant() } );
				newPredicate.init(agent);
				termEditor.set(newPredicate);
				container.refreshTermEditor(termContext);
			} });
		ret.add( eq_flt );
		
		JMenuItem eq_num = new JMenuItem( "Equal( num, num )" );
		eq_num.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				final Predicate newPredicate = new NumberEqualsPredicate();
				newPredicate.setTerms( new Term[] { new NumberConstant(), new NumberConstant() } );
				newPredicate.init(agent);
				termEditor.set(newPredicate);
				container.refreshTermEditor(termContext);
			} });
		ret.add( eq_num );
		
		JMenuItem eq_sys = new JMenuItem( "Equal( system, system )" );
		eq_sys.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				final Predicate newPredicate = new SystemEqualsPredicate();
				newPredicate.setTerms( new Term[] { new SystemConstant(), new SystemConstant() } );
				newPredicate.init(agent);
				termEditor.set(newPredicate);
				container.refreshTermEditor(termContext);
			} });
		ret.add( eq_sys );
		
		// The ordered comparisons (GreaterThan, GreaterThanOrEqual, LessThan, LessThanOrEqual) all
		// take two NumberConstant operands. The left and right operands follow the order of the
		// Term array.
		JMenuItem grtgrt_num = new JMenuItem( "GreaterThanOrEqual( num, num )" );
		grtgrt_num.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				final Predicate newPredicate = new NumberGreaterThanEqualsPredicate();
				newPredicate.setTerms( new Term[] { new NumberConstant(), new NumberConstant() } );
				newPredicate.init(agent);
				termEditor.set(newPredicate);
				container.refreshTermEditor(termContext);
			} });
		ret.add( grtgrt_num );
		
		JMenuItem grt_num = new JMenuItem( "GreaterThan( num, num )" );
		grt_num.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				final Predicate newPredicate = new NumberGreaterThanPredicate();
				newPredicate.setTerms( new Term[] { new NumberConstant(), new NumberConstant() } );
				newPredicate.init(agent);
				termEditor.set(newPredicate);
				container.refreshTermEditor(termContext);
			} });
		ret.add( grt_num );
		
		// HasExports and HasTribute take two fleets. The order of the two FleetConstant operands
		// follows the label.
		JMenuItem exp_flt = new JMenuItem( "HasExports( Fleet, Fleet )" );
		exp_flt.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				final Predicate newPredicate = new HasExportsPredicate();
				newPredicate.setTerms( new Term[] { new FleetConstant(), new FleetConstant() } );
				newPredicate.init(agent);
				termEditor.set(newPredicate);
				container.refreshTermEditor(termContext);
			} });
		ret.add( exp_flt );
		
		JMenuItem expty_flt = new JMenuItem( "HasExports( Fleet, Fleet, FreightTypes )" );
		expty_flt.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				final Predicate newPredicate = new HasExportsOfTypesPredicate();
				// The only three-operand predicate here: two fleets followed by a
				// FreightTypeSetConstant, matching "HasExports( Fleet, Fleet, FreightTypes )".
				newPredicate.setTerms( new Term[] { new FleetConstant(), new FleetConstant(), new FreightTypeSetConstant() } );
				newPredicate.init(agent);
				termEditor.set(newPredicate);
				container.refreshTermEditor(termContext);
			} });
		ret.add( expty_flt );
		
		JMenuItem trb_flt = new JMenuItem( "HasTribute( Fleet, Fleet )" );
		trb_flt.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				final Predicate newPredicate = new HasTributePredicate();
				newPredicate.setTerms( new Term[] { new FleetConstant(), new FleetConstant() } );
				newPredicate.init(agent);
				termEditor.set(newPredicate);
				container.refreshTermEditor(termContext);
			} });
		ret.add( trb_flt );
		
		JMenuItem ismof_flt = new JMenuItem( "IsFleetMemberOf( Fleet, FleetList )" );
		ismof_flt.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				final Predicate newPredicate = new IsFleetMemberOfPredicate();
				// Membership tests pair a single-item constant with a list constant of the same
				// element kind: Fleet with FleetList, and below, System with SystemList.
				newPredicate.setTerms( new Term[] { new FleetConstant(), new FleetListConstant() } );
				newPredicate.init(agent);
				termEditor.set(newPredicate);
				container.refreshTermEditor(termContext);
			} });
		ret.add( ismof_flt );
		
		JMenuItem ismof_sys = new JMenuItem( "IsSystemMemberOf( System, SystemList )");
		ismof_sys.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				final Predicate newPredicate = new IsSystemMemberOfPredicate();
				newPredicate.setTerms( new Term[] { new SystemConstant(), new SystemListConstant() } );
				newPredicate.init(agent);
				termEditor.set(newPredicate);
				container.refreshTermEditor(termContext);
			} });
		ret.add( ismof_sys );
		
		JMenuItem ismobile_flt = new JMenuItem( "IsMobile( Fleet )" );
		ismobile_flt.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				final Predicate newPredicate = new IsMobilePredicate();
				// IsMobile takes a single fleet operand, so its Term array has length one.
				newPredicate.setTerms( new Term[] { new FleetConstant() } );
				newPredicate.init(agent);
				termEditor.set(newPredicate);
				container.refreshTermEditor(termContext);
			} });
		ret.add( ismobile_flt );
		
		JMenuItem lsseq_num = new JMenuItem( "LessThanOrEqual( num, num )" );
		lsseq_num.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				final Predicate newPredicate = new NumberLessThanEqualsPredicate();
				newPredicate.setTerms( new Term[] { new NumberConstant(), new NumberConstant() } );
				newPredicate.init(agent);
				termEditor.set(newPredicate);
				container.refreshTermEditor(termContext);
			} });
		ret.add( lsseq_num );
		
		JMenuItem lss_num = new JMenuItem( "LessThan( num, num )" );
		lss_num.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				final Predicate newPredicate = new NumberLessThanPredicate();
				newPredicate.setTerms( new Term[] { new NumberConstant(), new NumberConstant() } );
				newPredicate.init(agent);
				termEditor.set(newPredicate);
				container.refreshTermEditor(termContext);
			} });
		ret.add( lss_num );
		
		JMenuItem true_p = new JMenuItem( "True()" );
		true_p.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// True is the one predicate built without setTerms, since it takes no operands. It
				// still passes through init before being stored.
				final Predicate newPredicate = new True();
				newPredicate.init(agent);
				termEditor.set(newPredicate);
				container.refreshTermEditor(termContext);
			} });
		ret.add( true_p );
		
		// The caller receives the menu with its listeners attached. Nothing happens to the editor
		// until one of the entries is chosen.
		return ret;
	}
	
	/**
	 * Opens a FleetDialog parented to the window that holds owner, preselecting currentFleet, and
	 * converts the chosen fleet into a FleetConstant. It returns null when the dialog reports
	 * cancellation.
	 */
	public static final FleetConstant showFleetConstantDialog(Component owner, DiasporaContext ctx, Faction faction, Fleet currentFleet) {
		FleetConstant fc = null;
		// SwingUtilities.getWindowAncestor returns null when owner is not inside a window, and
		// that null is passed on to the dialog as its parent.
		Window ownerWindow = SwingUtilities.getWindowAncestor(owner);
		FleetDialog dialog = new FleetDialog(ownerWindow, ctx, faction, currentFleet);
		dialog.pack();
		// isCancelled is read right after setVisible(true) returns, so the result depends on
		// setVisible blocking until the user closes the dialog, as a modal dialog does.
		dialog.setVisible(true);
		if (!dialog.isCancelled()) {
			Fleet flt = dialog.getFleet();
			// Fleet constants come from a static factory, getFleetConstant, rather than a
			// constructor, unlike the set, list and manifest constants built with new further
			// down.
			fc = FleetConstant.getFleetConstant(flt);
		}
		return fc;
	}
	
	/**
	 * Builds the Fleet menu in this order: "this", "Constant...", an optional "var" submenu, a
	 * "function" submenu holding GetFleet, and, when autoClientSide is true, a "client" entry.
	 */
	private static final JPopupMenu getFleetPopupMenu(final DiasporaContext ctx, final Component owner, final Agent agent, final TermEditor termEditor, final TermEditorContainer container, final Object termContext, boolean autoClientSide) {
		JPopupMenu ret = new JPopupMenu();
		ret.setBorder( new TitledBorder( "Fleet" ) );
		
		JMenuItem thisMenu = new JMenuItem( "this" );
		thisMenu.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// ThisFleetConstant takes no arguments, so the choice is fixed at build time and
				// only init ties it to the agent.
				final Term newTerm = new ThisFleetConstant();
				newTerm.init(agent);
				termEditor.set( newTerm );
				container.refreshTermEditor(termContext);
			}});
		ret.add( thisMenu );
		
		JMenuItem constantMenu = new JMenuItem( "Constant..." );
		constantMenu.addActionListener( new ActionListener(){
			public void actionPerformed(ActionEvent ae) {
				// The editor's current fleet term is evaluated to preselect its fleet in the
				// dialog. This requires the held term to be a FleetTerm. Whatever evaluate
				// returns, including null, is passed through unchanged as the preselection.
				Fleet flt = ((FleetTerm)termEditor.get()).evaluate();
				// The agent's own faction is passed as the dialog's faction argument.
				FleetConstant fc = showFleetConstantDialog(owner, ctx, agent.getFaction(), flt);
				// A null result, from cancelling, leaves the editor and its display untouched, so
				// no refresh is triggered.
				if ( fc != null ) {
					termEditor.set( fc );
					container.refreshTermEditor(termContext);
				}
			}} );
		ret.add( constantMenu );
		
		JMenu varMenu = new JMenu( "var" );

		// Two independent key sources. The agent's belief set supplies the local variable names,
		// and the faction's variable definitions supply the names offered under both "global" and
		// "system". Both are filtered to Fleet-typed variables.
		Set<String> lclFleetVarKeys = agent.getBeliefSet().getKeys(TermType.Fleet);
		Set<String> globalFleetVarKeys = agent.getFaction().getFactionVariableDefinitions().getKeys(TermType.Fleet);
		
		// An empty key set adds no "agent" submenu at all, rather than an empty one.
		if ( lclFleetVarKeys.size() > 0 ) {
			JMenu lclMenu = new JMenu( "agent" );
			// The loop variable is final so each anonymous listener captures its own key. With
			// keys a and b, the item labelled a always builds a belief term for a.
			for ( final String key : lclFleetVarKeys ) {
				JMenuItem lclTermMenu = new JMenuItem( key );
				lclTermMenu.addActionListener( new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent arg0) {
						final Term newTerm = new FleetBeliefTerm( key );
						newTerm.init(agent);
						termEditor.set( newTerm );
						container.refreshTermEditor(termContext);
					}});
				lclMenu.add( lclTermMenu );
			}
			varMenu.add( lclMenu );
		}
		
		// The same faction key set feeds two submenus. For each key k, "global" gets an item
		// building FleetGlobalVariableTerm(k) and "system" gets an item building
		// FleetFactionVariableTerm(k), so every name appears twice.
		if ( globalFleetVarKeys.size() > 0 ) {
			JMenu globalMenu = new JMenu( "global" );
			JMenu sysMenu = new JMenu( "system" );
			for ( final String key : globalFleetVarKeys ) {
				// Each pass through the loop creates two separate JMenuItem objects, because a
				// Swing component can belong to only one parent menu at a time.
				JMenuItem lclTermMenu = new JMenuItem( key );
				lclTermMenu.addActionListener( new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent arg0) {
						final Term newTerm = new FleetGlobalVariableTerm( key );
						newTerm.init(agent);
						termEditor.set( newTerm );
						container.refreshTermEditor(termContext);
					}});
				globalMenu.add( lclTermMenu );
				JMenuItem sysTermMenu = new JMenuItem( key );
				sysTermMenu.addActionListener( new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent arg0) {
						final Term newTerm = new FleetFactionVariableTerm( key );
						newTerm.init(agent);
						termEditor.set( newTerm );
						container.refreshTermEditor(termContext);
					}});
				sysMenu.add( sysTermMenu );
			}
			varMenu.add( globalMenu );
			varMenu.add( sysMenu );
		}
			
		// The "var" submenu is attached only when at least one of the two key sets was non-empty.
		// With no Fleet variables anywhere, the menu shows no "var" entry.
		if ( varMenu.getItemCount() > 0 ) {
			ret.add( varMenu );
		}
		
		JMenu functionMenu = new JMenu( "function" );
		// GetFleet starts with an empty-constructor FleetListConstant and NumberConstant, in the
		// order of its label: the list first, then the index.
		JMenuItem getfleetMenu = new JMenuItem( "GetFleet( fleetlist, index )" );
		getfleetMenu.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				final GetFleet newTerm = new GetFleet();
				newTerm.setTerms( new Term[] { new FleetListConstant(), new NumberConstant() } );
				newTerm.init(agent);
				termEditor.set( newTerm );
				container.refreshTermEditor(termContext);
			}});
		functionMenu.add( getfleetMenu );
		ret.add( functionMenu );
		
		// The "client" entry exists only when the caller asks for it. It replaces the term with a
		// FleetClient, which takes no operands.
		if ( autoClientSide ) {
			JMenuItem clientMenu = new JMenuItem( "client" );
			clientMenu.addActionListener( new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					final Term newTerm = new FleetClient();
					newTerm.init(agent);
					termEditor.set( newTerm );
					container.refreshTermEditor(termContext);
				} } );
			ret.add(clientMenu);
		}
		
		return ret;
	}
	
	/**
	 * Same flow as the fleet picker, but note the argument order (ctx before owner). currentSystem
	 * only preselects the SystemDialog's choice, and a null value is accepted and passed on.
	 */
	public static final SystemConstant showSystemConstantDialog(DiasporaContext ctx, Component owner, SolarModel currentSystem) {
		SystemConstant sc = null;
		Window ownerWindow = SwingUtilities.getWindowAncestor(owner);
		final SystemDialog dialog = new SystemDialog(ownerWindow, ctx, currentSystem);
		dialog.pack();
		dialog.setVisible(true);
		if(!dialog.isCancelled()) {
			// The chosen SolarModel is turned into a constant through the static
			// SystemConstant.getConstant factory. A cancelled dialog keeps sc at null.
			sc = SystemConstant.getConstant( dialog.getSolarModel() );
		}
		return sc;
	}
	
	/**
	 * Builds the System menu: "local", "Constant...", an optional "var" submenu of System
	 * variables, and a "function" submenu holding FleetLocation and GetSystem.
	 */
	private static final JPopupMenu getSystemPopupMenu(final DiasporaContext ctx, final Component owner, final Agent agent, final TermEditor termEditor, final TermEditorContainer container, final Object termContext) {
		JPopupMenu ret = new JPopupMenu();
		ret.setBorder( new TitledBorder( "System" ) );
		JMenuItem thisMenu = new JMenuItem( "local" );
		thisMenu.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// The "local" entry stores a LocalSystemConstant, which takes no arguments.
				final Term newTerm = new LocalSystemConstant();
				newTerm.init(agent);
				termEditor.set( newTerm );
				container.refreshTermEditor(termContext);
			}});
		ret.add( thisMenu );
		
		JMenuItem constantMenu = new JMenuItem( "Constant..." );
		constantMenu.addActionListener( new ActionListener(){
			public void actionPerformed(ActionEvent ae) {
				// Requires the editor to hold a SystemTerm; the cast fails otherwise.
				SystemTerm term = (SystemTerm)termEditor.get();
				SolarModel currentSystem = term.evaluate();
				// Choosing the preselection: the term's own value wins. Only when it evaluates to
				// null, and the agent manages something, does the managed object's SolarModel
				// become the starting choice. If both are null, the dialog opens with null.
				if ( currentSystem == null && agent.getManaging() != null ) {
					currentSystem = agent.getManaging().getSolarModel();
				}
				SystemConstant sc = showSystemConstantDialog(ctx, owner, currentSystem);
				// A null constant means the user cancelled, so the editor keeps its current term.
				if ( sc != null ) {
					termEditor.set( sc );
					container.refreshTermEditor(termContext);
				}
			}} );
		ret.add( constantMenu );
		
		JMenu varMenu = new JMenu( "var" );

		// Local and faction keys are fetched once, while the menu is built. Names defined after
		// the menu opens need a fresh menu to appear.
		Set<String> lclSystemVarKeys = agent.getBeliefSet().getKeys(TermType.System);
		Set<String> globalSystemVarKeys = agent.getFaction().getFactionVariableDefinitions().getKeys(TermType.System);
		
		if ( lclSystemVarKeys.size() > 0 ) {
			JMenu lclMenu = new JMenu( "agent" );
			for ( final String key : lclSystemVarKeys ) {
				JMenuItem lclTermMenu = new JMenuItem( key );
				lclTermMenu.addActionListener( new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent arg0) {
						final Term newTerm = new SystemBeliefTerm( key );
						newTerm.init(agent);
						termEditor.set( newTerm );
						container.refreshTermEditor(termContext);
					}});
				lclMenu.add( lclTermMenu );
			}
			varMenu.add( lclMenu );
		}
		
		// As in the fleet menu, each faction key appears under "global" as a
		// SystemGlobalVariableTerm and under "system" as a SystemFactionVariableTerm.
		if ( globalSystemVarKeys.size() > 0 ) {
			JMenu globalMenu = new JMenu( "global" );
			JMenu sysMenu = new JMenu( "system" );
			for ( final String key : globalSystemVarKeys ) {
				JMenuItem lclTermMenu = new JMenuItem( key );
				lclTermMenu.addActionListener( new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent arg0) {
						final Term newTerm = new SystemGlobalVariableTerm( key );
						newTerm.init(agent);
						termEditor.set( newTerm );
						container.refreshTermEditor(termContext);
					}});
				globalMenu.add( lclTermMenu );
				JMenuItem sysTermMenu = new JMenuItem( key );
				sysTermMenu.addActionListener( new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent arg0) {
						final Term newTerm = new SystemFactionVariableTerm( key );
						newTerm.init(agent);
						termEditor.set( newTerm );
						container.refreshTermEditor(termContext);
					}});
				sysMenu.add( sysTermMenu );
			}
			varMenu.add( globalMenu );
			varMenu.add( sysMenu );
		}
			
		// The "var" submenu is added only if either key set produced entries.
		if ( varMenu.getItemCount() > 0 ) {
			ret.add( varMenu );
		}
		
		JMenu functionMenu = new JMenu( "function" );
		JMenuItem fleetLoc = new JMenuItem( "FleetLocation( fleet )" );
		fleetLoc.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				final FleetLocation newTerm = new FleetLocation();
				// FleetLocation takes a single fleet operand, seeded with an empty-constructor
				// FleetConstant.
				newTerm.setTerms( new Term[] { new FleetConstant() } );
				newTerm.init(agent);
				termEditor.set( newTerm );
				container.refreshTermEditor(termContext);
			}});
		functionMenu.add( fleetLoc );
		JMenuItem getsys = new JMenuItem( "GetSystem( systemlist, index )" );
		getsys.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				final GetSystem newTerm = new GetSystem();
				// GetSystem mirrors GetFleet: a SystemListConstant first, then a NumberConstant
				// for the index, in label order.
				newTerm.setTerms( new Term[] { new SystemListConstant(), new NumberConstant() } );
				newTerm.init(agent);
				termEditor.set( newTerm );
				container.refreshTermEditor(termContext);
			}});
		functionMenu.add( getsys );
		ret.add( functionMenu );
		
		return ret;
	}
	
	/**
	 * Opens an OrbitableDialog starting at currentSystem and currentOrbitable; either may be null.
	 * The result combines both of the dialog's answers, the solar model and the orbitable, into
	 * one constant.
	 */
	public static final OrbitableConstant showOrbitableConstantDialog(DiasporaContext ctx, Component owner, SolarModel currentSystem, OrbitableValue currentOrbitable) {
		OrbitableConstant oc = null;
		Window ownerWindow = SwingUtilities.getWindowAncestor(owner);
		final OrbitableDialog dialog = new OrbitableDialog(ownerWindow, ctx, currentSystem, currentOrbitable);
		dialog.pack();
		dialog.setVisible(true);
		if(!dialog.isCancelled()) {
			// Both getters are read only after a non-cancelled close, so a cancelled dialog
			// returns null without calling getConstant.
			oc = OrbitableConstant.getConstant( dialog.getSolarModel(), dialog.getOrbitable() );
		}
		return oc;
	}
	
	/**
	 * Builds the Orbitable menu: "Constant...", an optional "var" submenu and a "function" submenu
	 * with SystemPrimaryStar. Unlike the fleet, system and faction menus, there is no fixed first
	 * entry.
	 */
	private static final JPopupMenu getOrbitablePopupMenu(final DiasporaContext ctx, final Component owner, final Agent agent, final TermEditor termEditor, final TermEditorContainer container, final Object termContext) {
		final JPopupMenu ret = new JPopupMenu();
		ret.setBorder( new TitledBorder( "Orbitable" ) );
		JMenuItem constantMenu = new JMenuItem( "Constant..." );
		constantMenu.addActionListener( new ActionListener(){
			public void actionPerformed(ActionEvent ae) {
				// The current orbitable is evaluated both to preselect it and to find its system.
				// This requires the editor to hold an OrbitableTerm.
				OrbitableValue cur = ((OrbitableTerm)termEditor.get()).evaluate();
				SolarModel sys = null;
				// Choosing the dialog's starting system: the current orbitable's own system comes
				// first, then the agent's managed SolarModel, otherwise null. cur is passed to the
				// dialog either way, even when it is null.
				if ( cur != null ) {
					sys = cur.getSystem();
				} else {
					if ( agent.getManaging() != null ) {
						sys = agent.getManaging().getSolarModel();
					}
				}
				OrbitableConstant oc = showOrbitableConstantDialog(ctx, owner, sys, cur);
				// A cancelled dialog returns null, and the editor is left as it was.
				if ( oc != null ) {
					termEditor.set( oc );
					container.refreshTermEditor(termContext);
				}
			}} );
		ret.add( constantMenu );
		
		JMenu varMenu = new JMenu( "var" );

		// Orbitable-typed keys from the agent's belief set and from the faction's variable
		// definitions drive the "agent", "global" and "system" submenus.
		Set<String> lclOrbitableVarKeys = agent.getBeliefSet().getKeys(TermType.Orbitable);
		Set<String> globalOrbitableVarKeys = agent.getFaction().getFactionVariableDefinitions().getKeys(TermType.Orbitable);
		
		if ( lclOrbitableVarKeys.size() > 0 ) {
			JMenu lclMenu = new JMenu( "agent" );
			for ( final String key : lclOrbitableVarKeys ) {
				JMenuItem lclTermMenu = new JMenuItem( key );
				lclTermMenu.addActionListener( new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent arg0) {
						final Term newTerm = new OrbitableBeliefTerm( key );
						newTerm.init(agent);
						termEditor.set( newTerm );
						container.refreshTermEditor(termContext);
					}});
				lclMenu.add( lclTermMenu );
			}
			varMenu.add( lclMenu );
		}
		
		// Each faction key yields one OrbitableGlobalVariableTerm item under "global" and one
		// OrbitableFactionVariableTerm item under "system".
		if ( globalOrbitableVarKeys.size() > 0 ) {
			JMenu globalMenu = new JMenu( "global" );
			JMenu sysMenu = new JMenu( "system" );
			for ( final String key : globalOrbitableVarKeys ) {
				JMenuItem lclTermMenu = new JMenuItem( key );
				lclTermMenu.addActionListener( new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent arg0) {
						final Term newTerm = new OrbitableGlobalVariableTerm( key );
						newTerm.init(agent);
						termEditor.set( newTerm );
						container.refreshTermEditor(termContext);
					}});
				globalMenu.add( lclTermMenu );
				JMenuItem sysTermMenu = new JMenuItem( key );
				sysTermMenu.addActionListener( new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent arg0) {
						final Term newTerm = new OrbitableFactionVariableTerm( key );
						newTerm.init(agent);
						termEditor.set( newTerm );
						container.refreshTermEditor(termContext);
					}});
				sysMenu.add( sysTermMenu );
			}
			varMenu.add( globalMenu );
			varMenu.add( sysMenu );
		}
			
		// The "var" submenu is attached only if it received at least one child.
		if ( varMenu.getItemCount() > 0 ) {
			ret.add( varMenu );
		}
		
		JMenu functionMenu = new JMenu( "function" );
		JMenuItem sysPrimStar = new JMenuItem( "SystemPrimaryStar( system )" );
		sysPrimStar.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				final SystemPrimaryStar newTerm = new SystemPrimaryStar();
				// SystemPrimaryStar takes one system operand, seeded with an empty-constructor
				// SystemConstant.
				newTerm.setTerms( new Term[] { new SystemConstant() } );
				newTerm.init(agent);
				termEditor.set( newTerm );
				container.refreshTermEditor(termContext);
			}});
		functionMenu.add( sysPrimStar );
		ret.add( functionMenu );
		
		return ret;
	}
	
	/**
	 * Note that the FreightTypeSetDialog constructor takes the current set before ctx, unlike the
	 * other dialogs. currentSet may be null.
	 */
	public static final FreightTypeSetConstant showFreightTypeSetConstantDialog(DiasporaContext ctx, Component owner, FreightTypeSet currentSet) {
		FreightTypeSetConstant ftsc = null;
		Window ownerWindow = SwingUtilities.getWindowAncestor(owner);
		FreightTypeSetDialog dialog = new FreightTypeSetDialog(ownerWindow, currentSet, ctx);
		dialog.pack();
		dialog.setVisible(true);
		if (!dialog.isCancelled()) {
			// A new FreightTypeSetConstant wraps whatever getSet returns after a non-cancelled
			// close.
			ftsc = new FreightTypeSetConstant(dialog.getSet());
		}
		return ftsc;
	}
	
	/**
	 * Opens a FleetListDialog for faction f, starting from currentList, which may be null. The
	 * returned FleetListConstant wraps the dialog's list, and null means cancelled.
	 */
	public static final FleetListConstant showFleetListConstantDialog(DiasporaContext ctx, Component owner, Faction f, FleetList currentList) {
		FleetListConstant flc = null;
		Window ownerWindow = SwingUtilities.getWindowAncestor(owner);
		FleetListDialog dialog = new FleetListDialog(ownerWindow, ctx, f, currentList);
		dialog.pack();
		dialog.setVisible(true);
		if (!dialog.isCancelled()) {
			flc = new FleetListConstant(dialog.getFleetList());
		}
		return flc;
	}
	
	/**
	 * Opens a SystemListDialog starting from currentList, which may be null. It returns a new
	 * SystemListConstant on confirmation and null on cancel.
	 */
	public static final SystemListConstant showSystemListConstantDialog(DiasporaContext ctx, Component owner, SystemList currentList) {
		SystemListConstant sysc = null;
		final Window ownerWindow = SwingUtilities.getWindowAncestor(owner);
		SystemListDialog dialog = new SystemListDialog(ownerWindow, ctx, currentList);
		dialog.pack();
		dialog.setVisible(true);
		if (!dialog.isCancelled()) {
			sysc = new SystemListConstant(dialog.getSystemList());
		}
		return sysc;
	}
	
	/**
	 * Builds the FreightTypeSet menu: "Constant..." plus an optional "var" submenu. There is no
	 * fixed entry and no "function" submenu.
	 */
	@SuppressWarnings("unchecked")
	private static final JPopupMenu getFreightTypeSetPopupMenu(final DiasporaContext ctx, final Component owner, final Agent agent, final TermEditor termEditor, final TermEditorContainer container, final Object termContext) {
		JPopupMenu ret = new JPopupMenu();
		ret.setBorder( new TitledBorder( "FreightTypeSet" ) );
		JMenuItem constantMenu = new JMenuItem( "Constant..." );
		constantMenu.addActionListener( new ActionListener(){
			public void actionPerformed(ActionEvent ae) {
				// The current set is evaluated to seed the dialog. This requires the editor to
				// hold a FreightTypeSetTerm.
				FreightTypeSet currentSet = ((FreightTypeSetTerm)termEditor.get()).evaluate();
				FreightTypeSetConstant ftsc = showFreightTypeSetConstantDialog(ctx, owner, currentSet);
				if ( ftsc != null ) {
					termEditor.set( ftsc );
					container.refreshTermEditor(termContext);
				}
			}} );
		ret.add( constantMenu );
		
		JMenu varMenu = new JMenu( "var" );

		// The keys looked up here are those of FreightTypeSet-typed variables, from the belief set
		// and from the faction definitions.
		Set<String> lclFleetVarKeys = agent.getBeliefSet().getKeys(TermType.FreightTypeSet);
		Set<String> globalFleetVarKeys = agent.getFaction().getFactionVariableDefinitions().getKeys(TermType.FreightTypeSet);
		
		if ( lclFleetVarKeys.size() > 0 ) {
			JMenu lclMenu = new JMenu( "agent" );
			for ( final String key : lclFleetVarKeys ) {
				JMenuItem lclTermMenu = new JMenuItem( key );
				lclTermMenu.addActionListener( new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent arg0) {
						final Term newTerm = new FreightTypeSetBeliefTerm( key );
						newTerm.init(agent);
						termEditor.set( newTerm );
						container.refreshTermEditor(termContext);
					}});
				lclMenu.add( lclTermMenu );
			}
			varMenu.add( lclMenu );
		}
		
		// Each faction key becomes two items: a FreightTypeSetGlobalVariableTerm under "global"
		// and a FreightTypeSetFactionVariableTerm under "system".
		if ( globalFleetVarKeys.size() > 0 ) {
			JMenu globalMenu = new JMenu( "global" );
			JMenu sysMenu = new JMenu( "system" );
			for ( final String key : globalFleetVarKeys ) {
				JMenuItem lclTermMenu = new JMenuItem( key );
				lclTermMenu.addActionListener( new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent arg0) {
						final Term newTerm = new FreightTypeSetGlobalVariableTerm( key );
						newTerm.init(agent);
						termEditor.set( newTerm );
						container.refreshTermEditor(termContext);
					}});
				globalMenu.add( lclTermMenu );
				JMenuItem sysTermMenu = new JMenuItem( key );
				sysTermMenu.addActionListener( new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent arg0) {
						final Term newTerm = new FreightTypeSetFactionVariableTerm( key );
						newTerm.init(agent);
						termEditor.set( newTerm );
						container.refreshTermEditor(termContext);
					}});
				sysMenu.add( sysTermMenu );
			}
			varMenu.add( globalMenu );
			varMenu.add( sysMenu );
		}
			
		if ( varMenu.getItemCount() > 0 ) {
			ret.add( varMenu );
		}
		
		// When there are no FreightTypeSet variables, the returned menu holds only the
		// "Constant..." entry.
		return ret;
	}

	/**
	 * Builds the FleetList menu: "Constant...", an optional "var" submenu and a "function" submenu
	 * of three list transforms.
	 */
	private static final JPopupMenu getFleetListPopupMenu(final DiasporaContext ctx, final Component owner, final Agent agent, final TermEditor termEditor, final TermEditorContainer container, final Object termContext) {
		JPopupMenu ret = new JPopupMenu();
		ret.setBorder( new TitledBorder( "FleetList" ) );
		JMenuItem constantMenu = new JMenuItem( "Constant..." );
		constantMenu.addActionListener( new ActionListener(){
			public void actionPerformed(ActionEvent ae) {
				FleetList currentList = ((FleetListTerm)termEditor.get()).evaluate();
				// The current list is evaluated to seed the dialog, and the agent's faction is
				// passed as the dialog's faction.
				FleetListConstant flc = showFleetListConstantDialog(ctx, owner, agent.getFaction(), currentList);
				if ( flc != null ) {
					termEditor.set( flc );
					container.refreshTermEditor(termContext);
				}
			}} );
		ret.add( constantMenu );
		
		JMenu varMenu = new JMenu( "var" );

		// FleetList-typed keys only. The same pattern of separate local and faction sources
		// applies as in the other builders.
		Set<String> lclFleetVarKeys = agent.getBeliefSet().getKeys(TermType.FleetList);
		Set<String> globalFleetVarKeys = agent.getFaction().getFactionVariableDefinitions().getKeys(TermType.FleetList);
		
		if ( lclFleetVarKeys.size() > 0 ) {
			JMenu lclMenu = new JMenu( "agent" );
			for ( final String key : lclFleetVarKeys ) {
				JMenuItem lclTermMenu = new JMenuItem( key );
				lclTermMenu.addActionListener( new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent arg0) {
						final Term newTerm = new FleetListBeliefTerm( key );
						newTerm.init(agent);
						termEditor.set( newTerm );
						container.refreshTermEditor(termContext);
					}});
				lclMenu.add( lclTermMenu );
			}
			varMenu.add( lclMenu );
		}
		
		// Faction keys produce paired "global" and "system" items, building
		// FleetListGlobalVariableTerm and FleetListFactionVariableTerm respectively.
		if ( globalFleetVarKeys.size() > 0 ) {
			JMenu globalMenu = new JMenu( "global" );
			JMenu sysMenu = new JMenu( "system" );
			for ( final String key : globalFleetVarKeys ) {
				JMenuItem lclTermMenu = new JMenuItem( key );
				lclTermMenu.addActionListener( new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent arg0) {
						final Term newTerm = new FleetListGlobalVariableTerm( key );
						newTerm.init(agent);
						termEditor.set( newTerm );
						container.refreshTermEditor(termContext);
					}});
				globalMenu.add( lclTermMenu );
				JMenuItem sysTermMenu = new JMenuItem( key );
				sysTermMenu.addActionListener( new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent arg0) {
						final Term newTerm = new FleetListFactionVariableTerm( key );
						newTerm.init(agent);
						termEditor.set( newTerm );
						container.refreshTermEditor(termContext);
					}});
				sysMenu.add( sysTermMenu );
			}
			varMenu.add( globalMenu );
			varMenu.add( sysMenu );
		}
			
		if ( varMenu.getItemCount() > 0 ) {
			ret.add( varMenu );
		}
		
		// Each transform wraps a list operand, and only Rotate also takes a number. Operands start
		// as empty-constructor constants, to be filled in through their own editors.
		final JMenu functionMenu = new JMenu( "function" );
		final JMenuItem revMenu = new JMenuItem( "ReverseFleetList( fleetlist )" );
		revMenu.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				final ReverseFleetList newTerm = new ReverseFleetList();
				// ReverseFleetList takes a single FleetListConstant operand.
				newTerm.setTerms( new Term[] { new FleetListConstant() } );
				newTerm.init(agent);
				termEditor.set( newTerm );
				container.refreshTermEditor(termContext);
			}});
		functionMenu.add( revMenu );
		final JMenuItem rotMenu = new JMenuItem( "RotateFleetList( fleetlist, distance )" );
		rotMenu.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				final RotateFleetList newTerm = new RotateFleetList();
				// RotateFleetList takes the list first and the distance second, matching its
				// label.
				newTerm.setTerms( new Term[] { new FleetListConstant(), new NumberConstant() } );
				newTerm.init(agent);
				termEditor.set( newTerm );
				container.refreshTermEditor(termContext);
			}});
		functionMenu.add( rotMenu );
		final JMenuItem shflMenu = new JMenuItem( "ShuffleFleetList( fleetlist )" );
		shflMenu.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				final ShuffleFleetList newTerm = new ShuffleFleetList();
				// ShuffleFleetList takes a single FleetListConstant operand.
				newTerm.setTerms( new Term[] { new FleetListConstant() } );
				newTerm.init(agent);
				termEditor.set( newTerm );
				container.refreshTermEditor(termContext);
			}});
		functionMenu.add( shflMenu );
		ret.add( functionMenu );
		
		return ret;
	}
	
	/**
	 * Builds the SystemList menu with the same layout as the FleetList one: "Constant...", an
	 * optional "var" submenu and the Reverse, Rotate and Shuffle functions.
	 */
	private static final JPopupMenu getSystemListPopupMenu(final DiasporaContext ctx, final Component owner, final Agent agent, final TermEditor termEditor, final TermEditorContainer container, final Object termContext) {
		JPopupMenu ret = new JPopupMenu();
		ret.setBorder( new TitledBorder( "SystemList" ) );
		JMenuItem constantMenu = new JMenuItem( "Constant..." );
		constantMenu.addActionListener( new ActionListener(){
			public void actionPerformed(ActionEvent ae) {
				// The current list seeds the dialog. This requires the editor to hold a
				// SystemListTerm.
				SystemList currentList = ((SystemListTerm)termEditor.get()).evaluate();
				SystemListConstant sysc = showSystemListConstantDialog(ctx, owner, currentList);
				if ( sysc != null ) {
					termEditor.set( sysc );
					container.refreshTermEditor(termContext);
				}
			}} );
		ret.add( constantMenu );
		
		JMenu varMenu = new JMenu( "var" );

		// The keys queried here are SystemList-typed, despite the local variable names reused from
		// the fleet builder.
		Set<String> lclFleetVarKeys = agent.getBeliefSet().getKeys(TermType.SystemList);
		Set<String> globalFleetVarKeys = agent.getFaction().getFactionVariableDefinitions().getKeys(TermType.SystemList);
		
		if ( lclFleetVarKeys.size() > 0 ) {
			JMenu lclMenu = new JMenu( "agent" );
			for ( final String key : lclFleetVarKeys ) {
				JMenuItem lclTermMenu = new JMenuItem( key );
				lclTermMenu.addActionListener( new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent arg0) {
						final Term newTerm = new SystemListBeliefTerm( key );
						newTerm.init(agent);
						termEditor.set( newTerm );
						container.refreshTermEditor(termContext);
					}});
				lclMenu.add( lclTermMenu );
			}
			varMenu.add( lclMenu );
		}
		
		// Each faction key appears once under "global", building SystemListGlobalVariableTerm, and
		// once under "system", building SystemListFactionVariableTerm.
		if ( globalFleetVarKeys.size() > 0 ) {
			JMenu globalMenu = new JMenu( "global" );
			JMenu sysMenu = new JMenu( "system" );
			for ( final String key : globalFleetVarKeys ) {
				JMenuItem lclTermMenu = new JMenuItem( key );
				lclTermMenu.addActionListener( new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent arg0) {
						final Term newTerm = new SystemListGlobalVariableTerm( key );
						newTerm.init(agent);
						termEditor.set( newTerm );
						container.refreshTermEditor(termContext);
					}});
				globalMenu.add( lclTermMenu );
				JMenuItem sysTermMenu = new JMenuItem( key );
				sysTermMenu.addActionListener( new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent arg0) {
						final Term newTerm = new SystemListFactionVariableTerm( key );
						newTerm.init(agent);
						termEditor.set( newTerm );
						container.refreshTermEditor(termContext);
					}});
				sysMenu.add( sysTermMenu );
			}
			varMenu.add( globalMenu );
			varMenu.add( sysMenu );
		}
			
		if ( varMenu.getItemCount() > 0 ) {
			ret.add( varMenu );
		}
		
		final JMenu functionMenu = new JMenu( "function" );
		final JMenuItem revMenu = new JMenuItem( "ReverseSystemList( systemlist )" );
		revMenu.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				final ReverseSystemList newTerm = new ReverseSystemList();
				// ReverseSystemList takes one SystemListConstant.
				newTerm.setTerms( new Term[] { new SystemListConstant() } );
				newTerm.init(agent);
				termEditor.set( newTerm );
				container.refreshTermEditor(termContext);
			}});
		functionMenu.add( revMenu );
		final JMenuItem rotMenu = new JMenuItem( "RotateSystemList( systemlist, distance )" );
		rotMenu.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				final RotateSystemList newTerm = new RotateSystemList();
				// RotateSystemList takes the list first and a NumberConstant distance second.
				newTerm.setTerms( new Term[] { new SystemListConstant(), new NumberConstant() } );
				newTerm.init(agent);
				termEditor.set( newTerm );
				container.refreshTermEditor(termContext);
			}});
		functionMenu.add( rotMenu );
		final JMenuItem shflMenu = new JMenuItem( "ShuffleSystemList( systemlist )" );
		shflMenu.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				final ShuffleSystemList newTerm = new ShuffleSystemList();
				// ShuffleSystemList takes one SystemListConstant.
				newTerm.setTerms( new Term[] { new SystemListConstant() } );
				newTerm.init(agent);
				termEditor.set( newTerm );
				container.refreshTermEditor(termContext);
			}});
		functionMenu.add( shflMenu );
		ret.add( functionMenu );
		
		return ret;
	}
	
	/**
	 * Opens a ManifestDialog starting from currentManifest, which may be null. On confirmation the
	 * returned manifest is wrapped in a new ManifestConstant, and on cancel null is returned.
	 */
	public static final ManifestConstant showManifestConstantDialog(DiasporaContext ctx, Component owner, Manifest currentManifest) {
		ManifestConstant mc = null;
		Window ownerWindow = SwingUtilities.getWindowAncestor(owner);
		ManifestDialog dialog = new ManifestDialog(ownerWindow, currentManifest, ctx);
		dialog.pack();
		dialog.setVisible(true);
		if (!dialog.isCancelled()) {
			mc = new ManifestConstant(dialog.getManifest());
		}
		return mc;
	}
	
	/**
	 * Builds the Manifest menu: "Constant..." plus an optional "var" submenu. There is no fixed
	 * entry and no "function" submenu.
	 */
	private static final JPopupMenu getManifestPopupMenu(final DiasporaContext ctx, final Component owner, final Agent agent, final TermEditor termEditor, final TermEditorContainer container, final Object termContext) {
		JPopupMenu ret = new JPopupMenu();
		ret.setBorder( new TitledBorder( "Manifest" ) );
		JMenuItem constantMenu = new JMenuItem( "Constant..." );
		constantMenu.addActionListener( new ActionListener(){
			public void actionPerformed(ActionEvent ae) {
				// The current manifest is evaluated to seed the dialog. This requires the editor
				// to hold a ManifestTerm.
				Manifest currentManifest = ((ManifestTerm)termEditor.get()).evaluate();
				ManifestConstant mc = showManifestConstantDialog(ctx, owner, currentManifest);
				if ( mc != null ) {
					termEditor.set( mc );
					container.refreshTermEditor(termContext);
				}
			}} );
		ret.add( constantMenu );
		
		JMenu varMenu = new JMenu( "var" );

		// Manifest-typed keys from the two sources decide whether the "agent", "global" and
		// "system" submenus appear.
		Set<String> lclManifestVarKeys = agent.getBeliefSet().getKeys(TermType.Manifest);
		Set<String> globalManifestVarKeys = agent.getFaction().getFactionVariableDefinitions().getKeys(TermType.Manifest);
		
		if ( lclManifestVarKeys.size() > 0 ) {
			JMenu lclMenu = new JMenu( "agent" );
			for ( final String key : lclManifestVarKeys ) {
				JMenuItem lclTermMenu = new JMenuItem( key );
				lclTermMenu.addActionListener( new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent arg0) {
						final Term newTerm = new ManifestBeliefTerm( key );
						newTerm.init(agent);
						termEditor.set( newTerm );
						container.refreshTermEditor(termContext);
					}});
				lclMenu.add( lclTermMenu );
			}
			varMenu.add( lclMenu );
		}
		
		// Each faction key yields a ManifestGlobalVariableTerm under "global" and a
		// ManifestFactionVariableTerm under "system".
		if ( globalManifestVarKeys.size() > 0 ) {
			JMenu globalMenu = new JMenu( "global" );
			JMenu sysMenu = new JMenu( "system" );
			for ( final String key : globalManifestVarKeys ) {
				JMenuItem lclTermMenu = new JMenuItem( key );
				lclTermMenu.addActionListener( new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent arg0) {
						final Term newTerm = new ManifestGlobalVariableTerm( key );
						newTerm.init(agent);
						termEditor.set( newTerm );
						container.refreshTermEditor(termContext);
					}});
				globalMenu.add( lclTermMenu );
				JMenuItem sysTermMenu = new JMenuItem( key );
				sysTermMenu.addActionListener( new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent arg0) {
						final Term newTerm = new ManifestFactionVariableTerm( key );
						newTerm.init(agent);
						termEditor.set( newTerm );
						container.refreshTermEditor(termContext);
					}});
				sysMenu.add( sysTermMenu );
			}
			varMenu.add( globalMenu );
			varMenu.add( sysMenu );
		}
			
		if ( varMenu.getItemCount() > 0 ) {
			ret.add( varMenu );
		}
		
		return ret;
	}
	
	/**
	 * Needs no context: the choices are FreightType.values(), shown through a standard JOptionPane
	 * selection dialog with currentType as the initial selection.
	 */
	public static final FreightTypeConstant showFreightTypeConstantDialog(Component owner, FreightType currentType) {
		FreightTypeConstant ftc = null;
		// With a selection-values array, JOptionPane.showInputDialog returns the chosen element,
		// or null when the dialog is cancelled or closed. The cast back to FreightType is
		// therefore always safe for non-null results.
		FreightType ft = (FreightType) JOptionPane.showInputDialog( 
				owner,
				"Select type",
				"Freight type selection",
				JOptionPane.PLAIN_MESSAGE, null, FreightType.values(), currentType);
		// Only a non-null choice is wrapped, so a cancelled dialog returns null to the caller.
		if ( ft != null ) {
			ftc = new FreightTypeConstant(ft);
		}
		return ftc;
	}
	
	/**
	 * Builds the FreightType menu, titled "Freight": "Constant..." plus an optional "var" submenu
	 * of FreightType variables.
	 */
	private static final JPopupMenu getFreightTypePopupMenu(final DiasporaContext ctx, final Component owner, final Agent agent, final TermEditor termEditor, final TermEditorContainer container, final Object termContext) {
		JPopupMenu ret = new JPopupMenu();
		ret.setBorder( new TitledBorder( "Freight" ) );
		JMenuItem constantMenu = new JMenuItem( "Constant..." );
		constantMenu.addActionListener( new ActionListener(){
			public void actionPerformed(ActionEvent ae) {
				// The current freight type is evaluated to preselect it. This requires the editor
				// to hold a FreightTypeTerm.
				FreightType currentType = ((FreightTypeTerm)termEditor.get()).evaluate();
				FreightTypeConstant ftc = showFreightTypeConstantDialog(owner, currentType);
				if ( ftc != null ) {
					termEditor.set( ftc );
					container.refreshTermEditor(termContext);
				}
			}} );
		ret.add( constantMenu );
		
		JMenu varMenu = new JMenu( "var" );

		Set<String> lclFreightTypeVarKeys = agent.getBeliefSet().getKeys(TermType.FreightType);
		// FreightType-typed keys, from the belief set and from the faction definitions.
		Set<String> globalFreightTypeVarKeys = agent.getFaction().getFactionVariableDefinitions().getKeys(TermType.FreightType);
		
		if ( lclFreightTypeVarKeys.size() > 0 ) {
			JMenu lclMenu = new JMenu( "agent" );
			for ( final String key : lclFreightTypeVarKeys ) {
				JMenuItem lclTermMenu = new JMenuItem( key );
				lclTermMenu.addActionListener( new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent arg0) {
						final Term newTerm = new FreightTypeBeliefTerm( key );
						newTerm.init(agent);
						termEditor.set( newTerm );
						container.refreshTermEditor(termContext);
					}});
				lclMenu.add( lclTermMenu );
			}
			varMenu.add( lclMenu );
		}
		
		// Each faction key appears twice: as a FreightTypeGlobalVariableTerm under "global" and as
		// a FreightTypeFactionVariableTerm under "system".
		if ( globalFreightTypeVarKeys.size() > 0 ) {
			JMenu globalMenu = new JMenu( "global" );
			JMenu sysMenu = new JMenu( "system" );
			for ( final String key : globalFreightTypeVarKeys ) {
				JMenuItem lclTermMenu = new JMenuItem( key );
				lclTermMenu.addActionListener( new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent arg0) {
						final Term newTerm = new FreightTypeGlobalVariableTerm( key );
						newTerm.init(agent);
						termEditor.set( newTerm );
						container.refreshTermEditor(termContext);
					}});
				globalMenu.add( lclTermMenu );
				JMenuItem sysTermMenu = new JMenuItem( key );
				sysTermMenu.addActionListener( new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent arg0) {
						final Term newTerm = new FreightTypeFactionVariableTerm( key );
						newTerm.init(agent);
						termEditor.set( newTerm );
						container.refreshTermEditor(termContext);
					}});
				sysMenu.add( sysTermMenu );
			}
			varMenu.add( globalMenu );
			varMenu.add( sysMenu );
		}
		
		if ( varMenu.getItemCount() > 0 ) {
			ret.add( varMenu );
		}
		
		return ret;
	}
	
	/**
	 * Offers only ResourceBeltType.Inner and ResourceBeltType.Outer, not every value of the enum.
	 * A null result from cancelling is passed through as a null constant.
	 */
	public static final AsteroidBeltTypeConstant showAsteroidBeltTypeConstantDialog(Component owner, ResourceBeltType currentType) {
		AsteroidBeltTypeConstant ftc = null;
		ResourceBeltType ft = (ResourceBeltType) JOptionPane.showInputDialog( 
				owner,
				"Select type",
				"Asteroid belt selection",
				JOptionPane.PLAIN_MESSAGE, null, new ResourceBeltType[]{ResourceBeltType.Inner, ResourceBeltType.Outer}, currentType);
		if ( ft != null ) {
			ftc = new AsteroidBeltTypeConstant(ft);
		}
		return ftc;
	}
	
	/**
	 * Builds the asteroid-belt menu: "Constant..." plus an optional "var" submenu keyed by
	 * AsteroidBeltType variables.
	 */
	private static final JPopupMenu getAsteroidBeltTypePopupMenu(final DiasporaContext ctx, final Component owner, final Agent agent, final TermEditor termEditor, final TermEditorContainer container, final Object termContext) {
		JPopupMenu ret = new JPopupMenu();
		ret.setBorder( new TitledBorder( "Asteroid Belt" ) );
		JMenuItem constantMenu = new JMenuItem( "Constant..." );
		constantMenu.addActionListener( new ActionListener(){
			public void actionPerformed(ActionEvent ae) {
				// The current belt type is evaluated to preselect it. This requires the editor to
				// hold an AsteroidBeltTypeTerm.
				ResourceBeltType currentType = ((AsteroidBeltTypeTerm)termEditor.get()).evaluate();
				AsteroidBeltTypeConstant ftc = showAsteroidBeltTypeConstantDialog(owner, currentType);
				if ( ftc != null ) {
					termEditor.set( ftc );
					container.refreshTermEditor(termContext);
				}
			}} );
		ret.add( constantMenu );
		
		JMenu varMenu = new JMenu( "var" );

		// These keys belong to AsteroidBeltType-typed variables, despite the freight-named locals.
		Set<String> lclFreightTypeVarKeys = agent.getBeliefSet().getKeys(TermType.AsteroidBeltType);
		Set<String> globalFreightTypeVarKeys = agent.getFaction().getFactionVariableDefinitions().getKeys(TermType.AsteroidBeltType);
		
		if ( lclFreightTypeVarKeys.size() > 0 ) {
			JMenu lclMenu = new JMenu( "agent" );
			for ( final String key : lclFreightTypeVarKeys ) {
				JMenuItem lclTermMenu = new JMenuItem( key );
				lclTermMenu.addActionListener( new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent arg0) {
						final Term newTerm = new AsteroidBeltTypeBeliefTerm( key );
						newTerm.init(agent);
						termEditor.set( newTerm );
						container.refreshTermEditor(termContext);
					}});
				lclMenu.add( lclTermMenu );
			}
			varMenu.add( lclMenu );
		}
		
		// Faction keys produce AsteroidBeltTypeGlobalVariableTerm items under "global" and
		// AsteroidBeltTypeFactionVariableTerm items under "system".
		if ( globalFreightTypeVarKeys.size() > 0 ) {
			JMenu globalMenu = new JMenu( "global" );
			JMenu sysMenu = new JMenu( "system" );
			for ( final String key : globalFreightTypeVarKeys ) {
				JMenuItem lclTermMenu = new JMenuItem( key );
				lclTermMenu.addActionListener( new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent arg0) {
						final Term newTerm = new AsteroidBeltTypeGlobalVariableTerm( key );
						newTerm.init(agent);
						termEditor.set( newTerm );
						container.refreshTermEditor(termContext);
					}});
				globalMenu.add( lclTermMenu );
				JMenuItem sysTermMenu = new JMenuItem( key );
				sysTermMenu.addActionListener( new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent arg0) {
						final Term newTerm = new AsteroidBeltTypeFactionVariableTerm( key );
						newTerm.init(agent);
						termEditor.set( newTerm );
						container.refreshTermEditor(termContext);
					}});
				sysMenu.add( sysTermMenu );
			}
			varMenu.add( globalMenu );
			varMenu.add( sysMenu );
		}
		
		if ( varMenu.getItemCount() > 0 ) {
			ret.add( varMenu );
		}
		
		return ret;
	}
	
	/**
	 * Offers a fixed list of seven ResourceType values, in the order shown, rather than the whole
	 * enum. If currentType is not among them, JOptionPane has no matching entry to preselect.
	 */
	public static final MiningResourceTypeConstant showMiningResourceTypeConstantDialog(Component owner, ResourceType currentType) {
		MiningResourceTypeConstant mrtc = null;
		ResourceType mrt = (ResourceType) JOptionPane.showInputDialog( 
				owner,
				"Select type",
				"Resource selection",
				JOptionPane.PLAIN_MESSAGE, null,
				new ResourceType[] {
					ResourceType.METALS_FERROUS,
					ResourceType.METALS_NONFERROUS,
					ResourceType.METALS_PRECIOUS,
					ResourceType.MINERALS_INDUSTRIAL,
					ResourceType.MINERALS_ORGANIC,
					ResourceType.MINERALS_INORGANIC,
					ResourceType.WATER},
					currentType);
		// A cancelled selection yields null. Otherwise a new MiningResourceTypeConstant wraps the
		// chosen type.
		if ( mrt != null ) {
			mrtc = new MiningResourceTypeConstant(mrt);
		}
		return mrtc;
	}
	
	/**
	 * Builds the Resource menu: "Constant..." plus an optional "var" submenu of MiningResourceType
	 * variables.
	 */
	private static final JPopupMenu getMiningResourceTypePopupMenu(final DiasporaContext ctx, final Component owner, final Agent agent, final TermEditor termEditor, final TermEditorContainer container, final Object termContext) {
		JPopupMenu ret = new JPopupMenu();
		ret.setBorder( new TitledBorder( "Resource" ) );
		JMenuItem constantMenu = new JMenuItem( "Constant..." );
		constantMenu.addActionListener( new ActionListener(){
			public void actionPerformed(ActionEvent ae) {
				// The current resource type seeds the dialog. This requires the editor to hold a
				// MiningResourceTypeTerm.
				ResourceType currentType = ((MiningResourceTypeTerm)termEditor.get()).evaluate();
				MiningResourceTypeConstant ftc = showMiningResourceTypeConstantDialog(owner, currentType);
				if ( ftc != null ) {
					termEditor.set( ftc );
					container.refreshTermEditor(termContext);
				}
			}} );
		ret.add( constantMenu );
		
		JMenu varMenu = new JMenu( "var" );

		// MiningResourceType-typed keys, from the belief set and from the faction variable
		// definitions.
		Set<String> lclFreightTypeVarKeys = agent.getBeliefSet().getKeys(TermType.MiningResourceType);
		Set<String> globalFreightTypeVarKeys = agent.getFaction().getFactionVariableDefinitions().getKeys(TermType.MiningResourceType);
		
		if ( lclFreightTypeVarKeys.size() > 0 ) {
			JMenu lclMenu = new JMenu( "agent" );
			for ( final String key : lclFreightTypeVarKeys ) {
				JMenuItem lclTermMenu = new JMenuItem( key );
				lclTermMenu.addActionListener( new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent arg0) {
						final Term newTerm = new MiningResourceTypeBeliefTerm( key );
						newTerm.init(agent);
						termEditor.set( newTerm );
						container.refreshTermEditor(termContext);
					}});
				lclMenu.add( lclTermMenu );
			}
			varMenu.add( lclMenu );
		}
		
		// Each faction key builds a MiningResourceTypeGlobalVariableTerm item under "global" and a
		// MiningResourceTypeFactionVariableTerm item under "system".
		if ( globalFreightTypeVarKeys.size() > 0 ) {
			JMenu globalMenu = new JMenu( "global" );
			JMenu sysMenu = new JMenu( "system" );
			for ( final String key : globalFreightTypeVarKeys ) {
				JMenuItem lclTermMenu = new JMenuItem( key );
				lclTermMenu.addActionListener( new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent arg0) {
						final Term newTerm = new MiningResourceTypeGlobalVariableTerm( key );
						newTerm.init(agent);
						termEditor.set( newTerm );
						container.refreshTermEditor(termContext);
					}});
				globalMenu.add( lclTermMenu );
				JMenuItem sysTermMenu = new JMenuItem( key );
				sysTermMenu.addActionListener( new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent arg0) {
						final Term newTerm = new MiningResourceTypeFactionVariableTerm( key );
						newTerm.init(agent);
						termEditor.set( newTerm );
						container.refreshTermEditor(termContext);
					}});
				sysMenu.add( sysTermMenu );
			}
			varMenu.add( globalMenu );
			varMenu.add( sysMenu );
		}
		
		if ( varMenu.getItemCount() > 0 ) {
			ret.add( varMenu );
		}
		
		return ret;
	}
	
	/**
	 * Always returns null, so getTermPopupMenu gives String slots no menu.
	 */
	private static final JPopupMenu getStringPopupMenu(final DiasporaContext ctx, final Component owner, final Agent agent, final TermEditor termEditor, final TermEditorContainer container, final Object termContext) {
		return null;
	}
	
	/**
	 * Prompts for free text, prefilled with the current value. For example, 2.5 is shown as "2.5",
	 * and a null current value is shown as "0". It returns null both on cancel and when the text
	 * does not parse.
	 */
	public static final NumberConstant showNumberConstantDialog(Component owner, Double currentNum) {
		NumberConstant nc = null;
		String value = "0";
		if (currentNum != null) {
			value = currentNum.toString();
		}
		// The plain-text variant of showInputDialog returns the typed string, or null when the
		// user cancels.
		String resp = JOptionPane.showInputDialog(owner, "Enter number", value);
		if (resp != null) {
			try{
				// Parsing follows Double's string rules: surrounding whitespace is ignored, so " 3
				// " gives 3.0, and "1e3" gives 1000.0. Text such as "abc" throws
				// NumberFormatException.
				double d = new Double(resp);
				nc = new NumberConstant(d);
			}catch(NumberFormatException nfex) {
				// A parse failure is reported as null, the same as a cancel, so the caller leaves
				// the editor unchanged and shows no error.
				nc = null;
			}
		}
		return nc;
	}
	
	/**
	 * Builds the Number menu: "Constant...", the conditional "?", an optional "var" submenu, and a
	 * "function" submenu split by a separator into arithmetic and world-state queries.
	 */
	private static final JPopupMenu getNumberPopupMenu(final DiasporaContext ctx, final Component owner, final Agent agent, final TermEditor termEditor, final TermEditorContainer container, final Object termContext) {
		JPopupMenu ret = new JPopupMenu();
		ret.setBorder( new TitledBorder( "Number" ) );
		JMenuItem constantMenu = new JMenuItem( "Constant..." );
		constantMenu.addActionListener( new ActionListener(){
			public void actionPerformed(ActionEvent ae) {
				// evaluate yields a boxed Double, which may be null. The dialog then starts from
				// "0".
				Double currentNum = ((NumberTerm)termEditor.get()).evaluate();
				NumberConstant nc = showNumberConstantDialog(owner, currentNum);
				if ( nc != null ) {
					termEditor.set( nc );
					container.refreshTermEditor(termContext);
				}
			}} );
		ret.add( constantMenu );
		// The conditional takes a predicate and two numbers, so it is the one number term that
		// nests a predicate.
		JMenuItem condMenu = new JMenuItem( "?( Predicate, num, num )" );
		condMenu.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				final NumberConditional newTerm = new NumberConditional();
				// The condition starts as True, so the fresh conditional has a complete predicate
				// in its first slot, followed by two empty-constructor NumberConstants in label
				// order.
				newTerm.setTerms( new Term[] { new True(), new NumberConstant(), new NumberConstant() } );
				newTerm.init(agent);
				termEditor.set( newTerm );
				container.refreshTermEditor(termContext);
			} });
		ret.add( condMenu );
		
		JMenu varMenu = new JMenu( "var" );

		// Number-typed keys from the agent's belief set and from the faction's variable
		// definitions.
		Set<String> lclNumVarKeys = agent.getBeliefSet().getKeys(TermType.Number);
		Set<String> globalNumVarKeys = agent.getFaction().getFactionVariableDefinitions().getKeys(TermType.Number);
		
		if ( lclNumVarKeys.size() > 0 ) {
			JMenu lclMenu = new JMenu( "agent" );
			for ( final String key : lclNumVarKeys ) {
				JMenuItem lclTermMenu = new JMenuItem( key );
				lclTermMenu.addActionListener( new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent arg0) {
						final Term newTerm = new NumberBeliefTerm( key );
						newTerm.init(agent);
						termEditor.set( newTerm );
						container.refreshTermEditor(termContext);
					}});
				lclMenu.add( lclTermMenu );
			}
			varMenu.add( lclMenu );
		}
		
		// Each faction key appears under "global" as a NumberGlobalVariableTerm and under "system"
		// as a NumberFactionVariableTerm.
		if ( globalNumVarKeys.size() > 0 ) {
			JMenu globalMenu = new JMenu( "global" );
			JMenu sysMenu = new JMenu( "system" );
			for ( final String key : globalNumVarKeys ) {
				JMenuItem lclTermMenu = new JMenuItem( key );
				lclTermMenu.addActionListener( new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent arg0) {
						final Term newTerm = new NumberGlobalVariableTerm( key );
						newTerm.init(agent);
						termEditor.set( newTerm );
						container.refreshTermEditor(termContext);
					}});
				globalMenu.add( lclTermMenu );
				JMenuItem sysTermMenu = new JMenuItem( key );
				sysTermMenu.addActionListener( new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent arg0) {
						final Term newTerm = new NumberFactionVariableTerm( key );
						newTerm.init(agent);
						termEditor.set( newTerm );
						container.refreshTermEditor(termContext);
					}});
				sysMenu.add( sysTermMenu );
			}
			varMenu.add( globalMenu );
			varMenu.add( sysMenu );
		}
		
		if ( varMenu.getItemCount() > 0 ) {
			ret.add( varMenu );
		}
		
		// The arithmetic entries all take two NumberConstant operands in label order; Subtract and
		// Divide take the first operand as the left-hand side.
		JMenu functionMenu = new JMenu( "function" );
		JMenuItem addMenu = new JMenuItem( "Add( num, num )" );
		addMenu.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				final Add newTerm = new Add();
				newTerm.setTerms( new Term[] { new NumberConstant(), new NumberConstant() } );
				newTerm.init(agent);
				termEditor.set( newTerm );
				container.refreshTermEditor(termContext);
			} });
		functionMenu.add( addMenu );
		JMenuItem subMenu = new JMenuItem( "Subtract( num, num )" );
		subMenu.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				final Subtract newTerm = new Subtract();
				newTerm.setTerms( new Term[] { new NumberConstant(), new NumberConstant() } );
				newTerm.init(agent);
				termEditor.set( newTerm );
				container.refreshTermEditor(termContext);
			} });
		functionMenu.add( subMenu );
		JMenuItem mulMenu = new JMenuItem( "Multiply( num, num )" );
		mulMenu.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				final Multiply newTerm = new Multiply();
				newTerm.setTerms( new Term[] { new NumberConstant(), new NumberConstant() } );
				newTerm.init(agent);
				termEditor.set( newTerm );
				container.refreshTermEditor(termContext);
			} });
		functionMenu.add( mulMenu );
		JMenuItem divMenu = new JMenuItem( "Divide( num, num )" );
		divMenu.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				final Divide newTerm = new Divide();
				// Divide is the only arithmetic entry whose second operand is seeded explicitly,
				// with 1, instead of the no-argument NumberConstant the other entries use.
				newTerm.setTerms( new Term[] { new NumberConstant(), new NumberConstant(new Double(1)) } );
				newTerm.init(agent);
				termEditor.set( newTerm );
				container.refreshTermEditor(termContext);
			} });
		functionMenu.add( divMenu );
		JMenuItem minMenu = new JMenuItem( "Max( num, num )" );
		minMenu.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				final Max newTerm = new Max();
				newTerm.setTerms( new Term[] { new NumberConstant(), new NumberConstant() } );
				newTerm.init(agent);
				termEditor.set( newTerm );
				container.refreshTermEditor(termContext);
			} });
		functionMenu.add( minMenu );
		JMenuItem maxMenu = new JMenuItem( "Min( num, num )" );
		maxMenu.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				final Min newTerm = new Min();
				newTerm.setTerms( new Term[] { new NumberConstant(), new NumberConstant() } );
				newTerm.init(agent);
				termEditor.set( newTerm );
				container.refreshTermEditor(termContext);
			} });
		functionMenu.add( maxMenu );
		
		// The separator divides the pure arithmetic entries above from the entries below, whose
		// operands name fleets, factions, systems and belts.
		functionMenu.addSeparator();

		JMenuItem frlMenu = new JMenuItem( "FreightLoad( fleet )" );
		frlMenu.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				final FreightLoad newTerm = new FreightLoad();
				// The (String) cast selects the FleetConstant constructor that takes a String,
				// because a bare null argument would not pick out one overload by itself.
				newTerm.setTerms( new Term[] { new FleetConstant((String)null) } );
				newTerm.init(agent);
				termEditor.set( newTerm );
				container.refreshTermEditor(termContext);
			} });
		functionMenu.add( frlMenu );
		JMenuItem frsMenu = new JMenuItem( "FreightSpace( fleet )" );
		frsMenu.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				final FreightSpace newTerm = new FreightSpace();
				newTerm.setTerms( new Term[] { new FleetConstant((String)null) } );
				newTerm.init(agent);
				termEditor.set( newTerm );
				container.refreshTermEditor(termContext);
			} });
		functionMenu.add( frsMenu );

		JMenuItem ftlMenu = new JMenuItem( "FreightTypeLoad( fleet, freighttype )" );
		ftlMenu.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				final FreightTypeLoad newTerm = new FreightTypeLoad();
				// The two-operand freight queries take the fleet first and the freight type
				// second. Both start from null-argument constants.
				newTerm.setTerms( new Term[] { new FleetConstant((String)null), new FreightTypeConstant(null) } );
				newTerm.init(agent);
				termEditor.set( newTerm );
				container.refreshTermEditor(termContext);
			} });
		functionMenu.add( ftlMenu );
		JMenuItem ftsMenu = new JMenuItem( "FreightTypeSpace( fleet, freighttype )" );
		ftsMenu.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				final FreightTypeSpace newTerm = new FreightTypeSpace();
				newTerm.setTerms( new Term[] { new FleetConstant((String)null), new FreightTypeConstant(null) } );
				newTerm.init(agent);
				termEditor.set( newTerm );
				container.refreshTermEditor(termContext);
			} });
		functionMenu.add( ftsMenu );

		JMenuItem mosMenu = new JMenuItem( "MiningOutputSpace( fleet, system, belt )" );
		mosMenu.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				final MiningOutputSpace newTerm = new MiningOutputSpace();
				// MiningOutputSpace takes three operands, in the label's order: fleet, system,
				// belt. Each is seeded from a null-argument constant of its type.
				newTerm.setTerms( new Term[] { new FleetConstant((String)null), new SystemConstant(null), new AsteroidBeltTypeConstant(null) } );
				newTerm.init(agent);
				termEditor.set( newTerm );
				container.refreshTermEditor(termContext);
			} });
		functionMenu.add( mosMenu );

		JMenuItem repMenu = new JMenuItem( "ReplenishmentsDays( fleet )" );
		repMenu.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				final ReplenishmentsDays newTerm = new ReplenishmentsDays();
				// ReplenishmentsDays and SparesDays each take a single fleet operand, built with
				// the String-typed null constructor.
				newTerm.setTerms( new Term[] { new FleetConstant((String)null) } );
				newTerm.init(agent);
				termEditor.set( newTerm );
				container.refreshTermEditor(termContext);
			} });
		functionMenu.add( repMenu );

		JMenuItem spaMenu = new JMenuItem( "SparesDays( fleet )" );
		spaMenu.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				final SparesDays newTerm = new SparesDays();
				newTerm.setTerms( new Term[] { new FleetConstant((String)null) } );
				newTerm.init(agent);
				termEditor.set( newTerm );
				container.refreshTermEditor(termContext);
			} });
		functionMenu.add( spaMenu );

		JMenuItem trbMenu = new JMenuItem( "TributeTimeElapsed%( faction )" );
		trbMenu.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				final TributeTimeElapsedPct newTerm = new TributeTimeElapsedPct();
				// TributeTimeElapsedPct is the only number function here with a faction operand.
				// The cast selects the String overload of FactionConstant.
				newTerm.setTerms( new Term[] { new FactionConstant((String)null) } );
				newTerm.init(agent);
				termEditor.set( newTerm );
				container.refreshTermEditor(termContext);
			} });
		functionMenu.add( trbMenu );

		// The function submenu is always attached, since it has fixed entries, unlike "var", which
		// depends on the key sets.
		ret.add( functionMenu );
		
		return ret;
	}
	
	/**
	 * Builds the Faction menu: "ours", "Constant...", an optional "var" submenu, and a "function"
	 * submenu with FleetFaction.
	 */
	private static final JPopupMenu getFactionPopupMenu(final DiasporaContext ctx, final Component owner, final Agent agent, final TermEditor termEditor, final TermEditorContainer container, final Object termContext) {
		JPopupMenu ret = new JPopupMenu();
		ret.setBorder( new TitledBorder( "Faction" ) );
		JMenuItem theirMenu = new JMenuItem( "ours" );
		theirMenu.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// The "ours" entry stores an OurFactionConstant with no arguments. Only init
				// associates it with the agent.
				final Term newTerm = new OurFactionConstant();
				newTerm.init(agent);
				termEditor.set( newTerm );
				container.refreshTermEditor(termContext);
			}});
		ret.add( theirMenu );
		
		JMenuItem constantMenu = new JMenuItem( "Constant..." );
		constantMenu.addActionListener( new ActionListener(){
			public void actionPerformed(ActionEvent ae) {
				// The current faction seeds the picker. This requires the editor to hold a
				// FactionTerm.
				Faction currentFaction = ((FactionTerm)termEditor.get()).evaluate();
				// The picker lists only the factions passing its visibility filter, so the current
				// faction may not be offered.
				FactionConstant fc = showFactionConstantDialog(ctx, owner, currentFaction);
				if ( fc != null ) {
					termEditor.set( fc );
					container.refreshTermEditor(termContext);
				}
			}} );
		ret.add( constantMenu );
		
		JMenu varMenu = new JMenu( "var" );

		// Faction-typed keys, from the belief set and from the faction definitions.
		Set<String> lclFactionVarKeys = agent.getBeliefSet().getKeys(TermType.Faction);
		Set<String> globalFactionVarKeys = agent.getFaction().getFactionVariableDefinitions().getKeys(TermType.Faction);
		
		if ( lclFactionVarKeys.size() > 0 ) {
			JMenu lclMenu = new JMenu( "agent" );
			for ( final String key : lclFactionVarKeys ) {
				JMenuItem lclTermMenu = new JMenuItem( key );
				lclTermMenu.addActionListener( new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent arg0) {
						final Term newTerm = new FactionBeliefTerm( key );
						newTerm.init(agent);
						termEditor.set( newTerm );
						container.refreshTermEditor(termContext);
					}});
				lclMenu.add( lclTermMenu );
			}
			varMenu.add( lclMenu );
		}
		
		// Each faction key becomes a FactionGlobalVariableTerm item under "global" and a
		// FactionFactionVariableTerm item under "system".
		if ( globalFactionVarKeys.size() > 0 ) {
			JMenu globalMenu = new JMenu( "global" );
			JMenu sysMenu = new JMenu( "system" );
			for ( final String key : globalFactionVarKeys ) {
				JMenuItem lclTermMenu = new JMenuItem( key );
				lclTermMenu.addActionListener( new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent arg0) {
						final Term newTerm = new FactionGlobalVariableTerm( key );
						newTerm.init(agent);
						termEditor.set( newTerm );
						container.refreshTermEditor(termContext);
					}});
				globalMenu.add( lclTermMenu );
				JMenuItem sysTermMenu = new JMenuItem( key );
				sysTermMenu.addActionListener( new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent arg0) {
						final Term newTerm = new FactionFactionVariableTerm( key );
						newTerm.init(agent);
						termEditor.set( newTerm );
						container.refreshTermEditor(termContext);
					}});
				sysMenu.add( sysTermMenu );
			}
			varMenu.add( globalMenu );
			varMenu.add( sysMenu );
		}
			
		if ( varMenu.getItemCount() > 0 ) {
			ret.add( varMenu );
		}
		
		JMenu functionMenu = new JMenu( "function" );
		JMenuItem fleetMenu = new JMenuItem( "FleetFaction( fleet )" );
		fleetMenu.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				final FleetFaction newTerm = new FleetFaction();
				// FleetFaction takes one fleet operand, seeded with an empty-constructor
				// FleetConstant.
				newTerm.setTerms( new Term[] { new FleetConstant() } );
				newTerm.init(agent);
				termEditor.set( newTerm );
				container.refreshTermEditor(termContext);
			}});
		functionMenu.add( fleetMenu );
		ret.add( functionMenu );
		
		return ret;
	}
	
	/**
	 * The choices are limited to factions that are the player's own or that the player has seen.
	 * Others managed by the faction manager are left out. A LinkedList keeps the manager's
	 * iteration order for the dialog.
	 */
	public static final FactionConstant showFactionConstantDialog(DiasporaContext ctx, Component owner, Faction currentFaction) {
		final List<Faction> factions = new LinkedList<Faction>();
		for ( final Faction f : ctx.getFactionManager().getFactions() ) {
			// A faction qualifies when either check is true. For example, an unseen non-player
			// faction is never offered.
			if ( f.isPlayerFaction() || f.hasPlayerSeen() ) {
				factions.add( f );
			}
		}
		// toArray with a correctly sized Faction array gives JOptionPane typed choices, so the
		// returned selection can be cast back to Faction.
		Faction f = (Faction) JOptionPane.showInputDialog( 
				owner,
				"Select faction",
				"Faction selection", JOptionPane.PLAIN_MESSAGE, null, factions.toArray(new Faction[factions.size()]), currentFaction );
		if ( f != null ) {
			// Constants come from the static getFactionConstant factory. A cancelled dialog
			// returns null.
			return FactionConstant.getFactionConstant( f );
		}
		return null;
	}
	
	/**
	 * Builds the Attitude menu: "Constant...", an optional "var" submenu, and a "function" submenu
	 * with FactionAttitude.
	 */
	private static final JPopupMenu getAttitudePopupMenu(final DiasporaContext ctx, final Component owner, final Agent agent, final TermEditor termEditor, final TermEditorContainer container, final Object termContext) {
		JPopupMenu ret = new JPopupMenu();
		ret.setBorder( new TitledBorder( "Attitude" ) );
		JMenuItem constantMenu = new JMenuItem( "Constant..." );
		constantMenu.addActionListener( new ActionListener(){
			public void actionPerformed(ActionEvent ae) {
				// The current attitude seeds the picker. This requires the editor to hold an
				// AttitudeTerm.
				Attitude currentAttitude = ((AttitudeTerm)termEditor.get()).evaluate();
				AttitudeConstant fc = showAttitudeConstantDialog(owner, currentAttitude);
				if ( fc != null ) {
					termEditor.set( fc );
					container.refreshTermEditor(termContext);
				}
			}} );
		ret.add( constantMenu );
		
		JMenu varMenu = new JMenu( "var" );

		// Attitude-typed keys from the two sources decide which "var" submenus appear.
		Set<String> lclAttitudeVarKeys = agent.getBeliefSet().getKeys(TermType.Attitude);
		Set<String> globalAttitudeVarKeys = agent.getFaction().getFactionVariableDefinitions().getKeys(TermType.Attitude);
		
		if ( lclAttitudeVarKeys.size() > 0 ) {
			JMenu lclMenu = new JMenu( "agent" );
			for ( final String key : lclAttitudeVarKeys ) {
				JMenuItem lclTermMenu = new JMenuItem( key );
				lclTermMenu.addActionListener( new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent arg0) {
						final Term newTerm = new AttitudeBeliefTerm( key );
						newTerm.init(agent);
						termEditor.set( newTerm );
						container.refreshTermEditor(termContext);
					}});
				lclMenu.add( lclTermMenu );
			}
			varMenu.add( lclMenu );
		}
		
		// Each faction key yields an AttitudeGlobalVariableTerm item under "global" and an
		// AttitudeFactionVariableTerm item under "system".
		if ( globalAttitudeVarKeys.size() > 0 ) {
			JMenu globalMenu = new JMenu( "global" );
			JMenu sysMenu = new JMenu( "system" );
			for ( final String key : globalAttitudeVarKeys ) {
				JMenuItem lclTermMenu = new JMenuItem( key );
				lclTermMenu.addActionListener( new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent arg0) {
						final Term newTerm = new AttitudeGlobalVariableTerm( key );
						newTerm.init(agent);
						termEditor.set( newTerm );
						container.refreshTermEditor(termContext);
					}});
				globalMenu.add( lclTermMenu );
				JMenuItem sysTermMenu = new JMenuItem( key );
				sysTermMenu.addActionListener( new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent arg0) {
						final Term newTerm = new AttitudeFactionVariableTerm( key );
						newTerm.init(agent);
						termEditor.set( newTerm );
						container.refreshTermEditor(termContext);
					}});
				sysMenu.add( sysTermMenu );
			}
			varMenu.add( globalMenu );
			varMenu.add( sysMenu );
		}
			
		if ( varMenu.getItemCount() > 0 ) {
			ret.add( varMenu );
		}
		
		JMenu functionMenu = new JMenu( "function" );
		JMenuItem fleetMenu = new JMenuItem( "FactionAttitude( faction, faction )" );
		fleetMenu.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				final FactionAttitude newTerm = new FactionAttitude();
				// FactionAttitude takes two faction operands, both seeded with empty-constructor
				// FactionConstant.
				newTerm.setTerms( new Term[] { new FactionConstant(), new FactionConstant() } );
				newTerm.init(agent);
				termEditor.set( newTerm );
				container.refreshTermEditor(termContext);
			}});
		functionMenu.add( fleetMenu );
		ret.add( functionMenu );
		
		return ret;
	}
	
	/**
	 * Offers exactly four attitudes, in a fixed order: Allied, Neutral, Hostile, Unregulated. A
	 * cancelled dialog returns null; otherwise a new AttitudeConstant wraps the choice.
	 */
	public static final AttitudeConstant showAttitudeConstantDialog(Component owner, Attitude currentAttitude) {
		Attitude att = (Attitude) JOptionPane.showInputDialog( 
				owner,
				"Select attitude",
				"Attitude selection",
				JOptionPane.PLAIN_MESSAGE, null, new Attitude[] { Attitude.Allied, Attitude.Neutral, Attitude.Hostile, Attitude.Unregulated }, currentAttitude );
		if ( att != null ) {
			return new AttitudeConstant( att );
		}
		return null;
	}
	
	/**
	 * Builds the Designation menu: "Constant...", an optional "var" submenu, and a "function"
	 * submenu whose single entry is labelled "Designation( fleet )".
	 */
	private static final JPopupMenu getDesignationPopupMenu(final DiasporaContext ctx, final Component owner, final Agent agent, final TermEditor termEditor, final TermEditorContainer container, final Object termContext) {
		JPopupMenu ret = new JPopupMenu();
		ret.setBorder( new TitledBorder( "Designation" ) );
		JMenuItem constantMenu = new JMenuItem( "Constant..." );
		constantMenu.addActionListener( new ActionListener(){
			public void actionPerformed(ActionEvent ae) {
				// The current designation seeds the picker. This requires the editor to hold a
				// DesignationTerm.
				Designation currentDesignation = ((DesignationTerm)termEditor.get()).evaluate();
				DesignationConstant dc = showDesignationConstantDialog(owner, currentDesignation);
				if ( dc != null ) {
					termEditor.set( dc );
					container.refreshTermEditor(termContext);
				}
			}} );
		ret.add( constantMenu );
		
		JMenu varMenu = new JMenu( "var" );

		// Designation-typed keys from the belief set and from the faction definitions.
		Set<String> lclDesignationVarKeys = agent.getBeliefSet().getKeys(TermType.Designation);
		Set<String> globalDesignationVarKeys = agent.getFaction().getFactionVariableDefinitions().getKeys(TermType.Designation);
		
		if ( lclDesignationVarKeys.size() > 0 ) {
			JMenu lclMenu = new JMenu( "agent" );
			for ( final String key : lclDesignationVarKeys ) {
				JMenuItem lclTermMenu = new JMenuItem( key );
				lclTermMenu.addActionListener( new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent arg0) {
						final Term newTerm = new DesignationBeliefTerm( key );
						newTerm.init(agent);
						termEditor.set( newTerm );
						container.refreshTermEditor(termContext);
					}});
				lclMenu.add( lclTermMenu );
			}
			varMenu.add( lclMenu );
		}
		
		// Each faction key appears as a DesignationGlobalVariableTerm under "global" and as a
		// DesignationFactionVariableTerm under "system".
		if ( globalDesignationVarKeys.size() > 0 ) {
			JMenu globalMenu = new JMenu( "global" );
			JMenu sysMenu = new JMenu( "system" );
			for ( final String key : globalDesignationVarKeys ) {
				JMenuItem lclTermMenu = new JMenuItem( key );
				lclTermMenu.addActionListener( new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent arg0) {
						final Term newTerm = new DesignationGlobalVariableTerm( key );
						newTerm.init(agent);
						termEditor.set( newTerm );
						container.refreshTermEditor(termContext);
					}});
				globalMenu.add( lclTermMenu );
				JMenuItem sysTermMenu = new JMenuItem( key );
				sysTermMenu.addActionListener( new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent arg0) {
						final Term newTerm = new DesignationFactionVariableTerm( key );
						newTerm.init(agent);
						termEditor.set( newTerm );
						container.refreshTermEditor(termContext);
					}});
				sysMenu.add( sysTermMenu );
			}
			varMenu.add( globalMenu );
			varMenu.add( sysMenu );
		}
			
		if ( varMenu.getItemCount() > 0 ) {
			ret.add( varMenu );
		}
		
		JMenu functionMenu = new JMenu( "function" );
		JMenuItem fleetMenu = new JMenuItem( "Designation( fleet )" );
		fleetMenu.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				// The entry labelled "Designation( fleet )" builds a FleetDesignation with one
				// fleet operand.
				final FleetDesignation newTerm = new FleetDesignation();
				newTerm.setTerms( new Term[] { new FleetConstant() } );
				newTerm.init(agent);
				termEditor.set( newTerm );
				container.refreshTermEditor(termContext);
			}});
		functionMenu.add( fleetMenu );
		ret.add( functionMenu );
		
		return ret;
	}
	
	/**
	 * Lists every Designation value, with currentDesignation preselected. A cancelled dialog
	 * returns null; otherwise a new DesignationConstant wraps the choice.
	 */
	public static final DesignationConstant showDesignationConstantDialog(Component owner, Designation currentDesignation) {
		Designation des = (Designation) JOptionPane.showInputDialog( 
				owner,
				"Select designation",
				"Designation selection",
				JOptionPane.PLAIN_MESSAGE, null, Designation.values(), currentDesignation );
		if ( des != null ) {
			return new DesignationConstant( des );
		}
		return null;
	}
	
	/**
	 * Opens the constant picker of the given type, as the menus above do. Returns null on cancel
	 * and for the types with no picker (String, Predicate).
	 */
	public static final ConstantTerm showConstantDialog(DiasporaContext ctx, Component owner, Faction faction, TermType type) {
		// Every case passes null as the current value, so each picker opens with no preselection,
		// or with "0" for numbers. Only the Fleet and FleetList cases use the faction argument.
		switch (type) {
		case Attitude:
			return showAttitudeConstantDialog(owner, null);
		case Designation:
			return showDesignationConstantDialog(owner, null);
		case Faction:
			return showFactionConstantDialog(ctx, owner, null);
		case Fleet:
			// The caller's faction is passed to the fleet picker here, in place of the agent's
			// faction used by the Fleet menu.
			return showFleetConstantDialog(owner, ctx, faction, null);
		case FleetList:
			return showFleetListConstantDialog(ctx, owner, faction, null);
		case FreightType:
			return showFreightTypeConstantDialog(owner, null);
		case FreightTypeSet:
			return showFreightTypeSetConstantDialog(ctx, owner, null);
		case Manifest:
			return showManifestConstantDialog(ctx, owner, null);
		case MiningResourceType:
			return showMiningResourceTypeConstantDialog(owner, null);
		case AsteroidBeltType:
			return showAsteroidBeltTypeConstantDialog(owner, null);
		case Number:
			return showNumberConstantDialog(owner, null);
		case Orbitable:
			// Both the system and the orbitable are null, so the OrbitableDialog receives no
			// starting system.
			return showOrbitableConstantDialog(ctx, owner, null, null);
		case System:
			return showSystemConstantDialog(ctx, owner, null);
		case SystemList:
			return showSystemListConstantDialog(ctx, owner, null);
		// Types without a case, including String and Predicate, return null without opening any
		// dialog.
		default:
			return null;
		}
	}
}
