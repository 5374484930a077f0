/*
 * Wraps an array as given; getFirst returns its first element, or null when the array is empty.
 */
package com.prinorix.network.content;

class ObjectContainer<T> {
    private final T[] objects;

    public ObjectContainer(T[] objects) {
        this.objects = objects;
    }

    public T[] getObjects() {
        return objects;
    }

    public T getFirst() {
        return objects.length > 0 ? objects[0] : null;
    }
}
