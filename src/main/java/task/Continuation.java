package task;

/**
 * Computes a value from a completed source task.
 */
public interface Continuation {

    /**
     * Called with the completed source task.
     */
    Object then(Task task) throws Exception;

}
