/*
 * Holds a background and a text colour for each freight class in two enum maps, filled once by the
 * static block, and applies the pair to any Swing component; the class cannot be instantiated.
 */
package diaspora.renderer;

import diaspora.freight.FreightClass;

import java.awt.Color;
import java.util.EnumMap;

import javax.swing.JComponent;

/**
 * Colours for freight classes, shared by the freight cell renderers.
 */
public class FreightClassUtil
{

	private static final Color BG_NONE = new Color(230, 230, 230);
	private static final Color FG_DARK = Color.BLACK;
	private static final Color FG_LIGHT = Color.WHITE;

	private static final EnumMap<FreightClass, Color> BACKGROUNDS = new EnumMap<FreightClass, Color>(
			FreightClass.class);
	private static final EnumMap<FreightClass, Color> FOREGROUNDS = new EnumMap<FreightClass, Color>(
			FreightClass.class);

	/**
	 * Each class gets a text colour that contrasts with its background: white on the darker
	 * shades, black on the paler ones.
	 */
	static
	{
		put(FreightClass.RAW, new Color(150, 120, 90), FG_LIGHT);
		put(FreightClass.REFINED, new Color(190, 170, 140), FG_DARK);
		put(FreightClass.CHEMICALS, new Color(170, 220, 240), FG_DARK);
		put(FreightClass.MATERIALS, new Color(200, 200, 210), FG_DARK);
		put(FreightClass.AGRICULTURE, new Color(170, 220, 130), FG_DARK);
		put(FreightClass.COMPONENTS, new Color(120, 150, 200), FG_LIGHT);
		put(FreightClass.PRODUCTS, new Color(60, 90, 160), FG_LIGHT);
		put(FreightClass.SUPPLIES, new Color(250, 210, 110), FG_DARK);
		put(FreightClass.MUNITIONS, new Color(200, 60, 50), FG_LIGHT);
		put(FreightClass.MERCHANDISE, new Color(210, 150, 220), FG_DARK);
		put(FreightClass.LIVE, new Color(250, 170, 140), FG_DARK);
		put(FreightClass.XENOTECH, new Color(155, 150, 160), FG_LIGHT);
	}

	private FreightClassUtil()
	{
	}

	/**
	 * Filling both maps in one call keeps the background and text maps holding the same set of
	 * classes.
	 */
	private static void put(FreightClass freightClass, Color background,
			Color foreground)
	{
		BACKGROUNDS.put(freightClass, background);
		FOREGROUNDS.put(freightClass, foreground);
	}

	/**
	 * Sets the component's background and foreground for the class; a null class gets a neutral
	 * grey with black text.
	 */
	public static void applyColor(JComponent component, FreightClass freightClass)
	{
		if (freightClass == null)
		{
			// The neutral pair is fixed rather than taken from a table, so selection does not
			// change it.
			component.setBackground(BG_NONE);
			component.setForeground(FG_DARK);
		} else
		{
			component.setBackground(BACKGROUNDS.get(freightClass));
			component.setForeground(FOREGROUNDS.get(freightClass));
		}
	}

}
