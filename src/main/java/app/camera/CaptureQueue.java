/*
 * Holds at most maxImages items in an ArrayDeque, with the deque itself as the lock. enqueue
 * evicts the oldest item when the queue is full, and dequeue takes from the head. The remove
 * listener is called after the lock is released.
 */
package app.camera;

import java.util.ArrayDeque;

/**
 * Bounded first-in first-out queue: when full, the oldest element is dropped and handed to the
 * remove listener.
 */
public class CaptureQueue implements BoundedQueue {
    private final int maxImages;
    private final ArrayDeque<Object> queue = new ArrayDeque<>();
    protected final BoundedQueue.RemoveListener removeListener;

    public CaptureQueue(int maxImages, BoundedQueue.RemoveListener removeListener) {
        this.maxImages = maxImages;
        this.removeListener = removeListener;
    }

    @Override
    public int getMaxCapacity() {
        return maxImages;
    }

    @Override
    public boolean isEmpty() {
        synchronized (queue) {
            return queue.isEmpty();
        }
    }

    @Override
    public void enqueue(Object item) {
        // Kept outside the lock so the listener runs without holding it.
        Object removed = null;
        synchronized (queue) {
            // With maxImages 3 and three items queued, a fourth enqueue drops the first and the
            // size stays 3. With maxImages 0 the queue still keeps the newest single item.
            if (queue.size() >= maxImages) {
                removed = queue.pollFirst();
            }
            queue.addLast(item);
        }
        // No listener call happens when nothing was evicted or no listener was given.
        if (removed != null && removeListener != null) {
            removeListener.onRemove(removed);
        }
    }

    @Override
    public Object dequeue() {
        synchronized (queue) {
            // An empty queue throws NoSuchElementException rather than returning null.
            if (queue.isEmpty()) {
                throw new java.util.NoSuchElementException();
            }
            return queue.pollFirst();
        }
    }
}
