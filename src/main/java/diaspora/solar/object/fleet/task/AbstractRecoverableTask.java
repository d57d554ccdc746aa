/*
 * Base of the saved tasks; subclasses add their own fields and rebuild the live task, recovering
 * the chain from chainedTask, which is null at the end of a chain.
 */
package diaspora.solar.object.fleet.task;

/**
 * Holds what every saved task keeps: the UID of the behaviour that issued it and the saved form of
 * the task chained after it.
 */
public abstract class AbstractRecoverableTask implements RecoverableTask {

	private final String behaviourUID;
	private final RecoverableTask chainedTask;

	public AbstractRecoverableTask(String behaviourUID, RecoverableTask chainedTask) {
		this.behaviourUID = behaviourUID;
		this.chainedTask = chainedTask;
	}

	public String getBehaviourUID() {
		return behaviourUID;
	}

	public RecoverableTask getChainedTask() {
		return chainedTask;
	}

}
