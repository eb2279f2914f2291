package com.google.firebase.a;

/**
 * Stand-in for a Firebase event: a() is its type, b() its payload.
 */
public class a_2<T> {

    private final Class<T> a;
    private final T b;

    public a_2(Class<T> type, T payload) {
        this.a = type;
        this.b = payload;
    }

    public Class<T> a() {
        return a;
    }

    public T b() {
        return b;
    }
}
