/*
 * Immutable pair of a text and a designation, whose toString is the bare text so plain display
 * shows only the text.
 */
package diaspora.renderer;

import diaspora.solar.object.fleet.member.Designation;

/**
 * A text, such as a fleet name, coloured by its fleet's designation.
 */
public class DesignatedString
{

	private final String string;
	private final Designation designation;

	/**
	 * @param designation may be null
	 */
	public DesignatedString(String string, Designation designation)
	{
		this.string = string;
		// A null designation makes the renderers fall back to the table's own colours.
		this.designation = designation;
	}

	public String getString()
	{
		return string;
	}

	public Designation getDesignation()
	{
		return designation;
	}

	@Override
	public String toString()
	{
		return string;
	}

}
