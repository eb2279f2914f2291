package com.google.firebase.components;

/**
 * Stand-in for a Firebase component factory: create(container) gives its instance.
 */
public interface ComponentFactory<T> {
    T create(ComponentContainer container);
}
