package com.ti.dvt.datamodel.analysis.correlation;

/**
 * This is a simple interface similar to the Queue interface and is there to make a simpler
 * implementation by reducing the number of required methods.
 *
 * @param <E> Data element class type
 */
public interface IQueue<E> {
    /**
     * Inserts the specified element into this queue, if possible.
     * When using queues that may impose insertion restrictions (for
     * example capacity bounds), method {@code offer} is generally
     * preferable to method {@link java.util.Collection#add}, which can fail to
     * insert an element only by throwing an exception.
     *
     * @param o the element to add
     * @return {@code true} if it was possible to add the element
     *         to this queue, else {@code false}
     */
    boolean offer(E o);

    /**
     * Retrieves and removes the head of this queue.
     *
     * @return the head of this queue
     */
    E poll();

    /**
     * Retrieves, but does not remove, the head of this queue.
     *
     * @return the head of this queue
     */
    E peek();

    /**
     * Return an element from the queue without removeing it.
     *
     * @param index Index i of an element to return from the list.
     *              Index 0 is the head.
     * @return Element of the queue at the requested index
     * @throws UnsupportedOperationException
     */
    E get(int index) throws UnsupportedOperationException;

    /**
     * Return the current number elements in the queue.
     *
     * @return Number of elements in the queue.
     */
    int size();

    /**
     * Empty the queue
     */
    void clear();
}
