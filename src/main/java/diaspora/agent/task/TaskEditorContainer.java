package diaspora.agent.task;

import diaspora.agent.term.TermEditorContainer;

/**
 * A view holding a task editor; refreshed like any term editor container.
 */
public interface TaskEditorContainer extends TermEditorContainer {
}
