/*
 * Lists the faction groups, each with its colours, a technical complexity figure and a major flag
 * fixed at construction. Per-group rules for diplomacy and capture chance are chosen by switch,
 * and the colour getters forward to the held FactionColours.
 */
package diaspora.faction;

import java.awt.Color;

public enum Group {
	/**
	 * Arguments are colours, technical complexity and the major flag; the first seven groups are
	 * major and the last three are not.
	 */
	Human(	new FactionColours(new Color(0, 255, 128)), 1, true),
	Involved( new FactionColours(new Color(120, 220, 220)), 1000, true ),
	Federation( new FactionColours(new Color(145, 145, 255)), 100, true ),
	Empire( new FactionColours(new Color(150, 100, 225)), 100, true ),
	Interior ( new FactionColours(new Color(210, 90,220)), 50, true ),
	Aegis( new FactionColours(new Color(60, 160, 200)), 1000, true ),

	Outcast( new FactionColours(new Color(160, 110, 90)), 10, true ),
	
	Roamer( new FactionColours(new Color(80, 160, 80)), 10, false ),
	Privateer( new FactionColours(new Color(100, 100, 100)), 10, false ),
	Abandoned ( new FactionColours(new Color(230, 230, 230)), 10, false ),
	;
	
	private final FactionColours factionColor;	
	private final double technicalComplexity;
	private final boolean major;
	
	private Group(	FactionColours factionColor, double technicalComplexity, boolean major ) {
		this.factionColor = factionColor;		
		this.technicalComplexity = technicalComplexity;
		this.major = major;
	}
	
	public FactionColours getGroupColours() {
		return factionColor;
	}
	
	public Color getPrimaryColor()
	{
		return factionColor.getPrimaryColor();
	}
	
	public Color getSecondaryColor()
	{
		return factionColor.getSecondaryColor();
	}
	
	public double getTechnicalComplexity()
	{
		return technicalComplexity;
	}
	
	public boolean isMajorFaction()
	{
		return major;
	}
	
	/**
	 * Only Privateer and Abandoned are non-diplomatic; Roamer, though not major, still counts as
	 * diplomatic.
	 */
	public boolean isDiplomatic()
	{
		switch ( this )
		{
		case Privateer:
		case Abandoned:
			return false;
			
		default:
			return true;
		}
	}
	
	/**
	 * Returns a per-group fraction from 0 to 1, ranging from 1 for Abandoned down to 0 for Aegis
	 * and Involved; Human has no case and gets 0 from the default.
	 */
	public double getCaptureChance () {
		switch ( this ) {
		case Privateer:
			return 0.15;
			
		case Abandoned:
			return 1;
			
		case Aegis:
			return 0;
			
		case Outcast:
			return 0.02;
			
		case Empire:
			return 0.005;
			
		case Federation:
			return 0.005;
			
		case Interior:
			return 0.015;
			
		case Involved:
			return 0;
			
		case Roamer:
			return 0.05;
		
		default:
			return 0;
		}
	}
}
