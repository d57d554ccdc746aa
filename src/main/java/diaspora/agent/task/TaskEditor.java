/*
 * Single callback through which a chosen agent task replaces the current one.
 */
package diaspora.agent.task;

/**
 * Something whose agent task can be replaced through the task popup menu.
 */
public interface TaskEditor {

	public void setTask(AgentTask task);
}
