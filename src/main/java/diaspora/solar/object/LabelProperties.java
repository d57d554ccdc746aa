package diaspora.solar.object;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;

/**
 * Represents the properties of a label which has to be draw at the end of the content drawing process, so that it is drawn on top of the planetary entities.
 */
public class LabelProperties
{
	/**
	 * The transform is applied with setTransform, so it must already be the full device transform
	 * and not one relative to the caller's.
	 */
	private final AffineTransform xform;
	private final Color color;
	private final String name;
	
	/**
	 * 
	 * @param xFormSolarObjectLabel the transform to use to draw the label
	 * @param color the label colour
	 * @param name the label content
	 */
	public LabelProperties(AffineTransform xFormSolarObjectLabel, Color color, String name)
	{
		this.xform = xFormSolarObjectLabel;
		this.color = color;
		this.name = name;
	}


	/**
	 * Getter for transform used to position (and scale) the label
	 * @return transform used to position (and scale) the label
	 */
	public final AffineTransform getTransform()
	{
		return xform;
	}


	/**
	 * Getter for colour of label
	 * @return colour of label
	 */
	public final Color getColor()
	{
		return color;
	}


	/**
	 * Getter for label content
	 * @return label content
	 */
	public final String getName()
	{
		return name;
	}

	public void drawSelf(Graphics2D g2d)
	{
		// The transform and stroke are restored afterwards, but the colour is left set to black.
		AffineTransform saveT = g2d.getTransform();
		Stroke saveStroke = g2d.getStroke();
		g2d.setTransform(xform);
		g2d.setStroke(new BasicStroke(0.1f));
		GlyphVector vector = g2d.getFont().createGlyphVector(g2d.getFontRenderContext(), name);
		for (int nGlyph = 0; nGlyph < vector.getNumGlyphs(); nGlyph++)
		{
			// Each glyph is filled in the label colour and then outlined in black with a 0.1
			// stroke in label space, so the label stays readable on any background.
			Shape glyph = vector.getGlyphOutline(nGlyph);
			g2d.setColor(color);
			g2d.fill(glyph);
			g2d.setColor(Color.BLACK);
			g2d.draw(glyph);
		}
		g2d.setStroke(saveStroke);
		g2d.setTransform(saveT);
	}
}
