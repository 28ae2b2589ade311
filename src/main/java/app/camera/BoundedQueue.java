package app.camera;

/**
 * 队列接口
 * Interface for a simple bounded queue.
 */
public interface BoundedQueue {
    /**
     * Upper bound on held elements; behaviour past it is left to implementations.
     */
    int getMaxCapacity();

    boolean isEmpty();

    /**
     * 元素移除监听器
     * Listener for elements that are removed from the {@link BoundedQueue}.
     */
    interface RemoveListener {
        void onRemove(Object element);
    }

    void enqueue(Object item);

    Object dequeue();
}
