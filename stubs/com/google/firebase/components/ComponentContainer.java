package com.google.firebase.components;

/**
 * Stand-in for the Firebase component container, handed to a factory that builds an instance.
 */
public interface ComponentContainer {
}
