/*
 * Immutable label whose toString is its description, so it prints as the bare text.
 */
package diaspora.renderer;

/**
 * Names what an installation part is doing, for the "Task" column.
 */
public class TaskDescriptor
{

	private final String description;

	public TaskDescriptor(String description)
	{
		this.description = description;
	}

	public String getDescription()
	{
		return description;
	}

	@Override
	public String toString()
	{
		return description;
	}

}
