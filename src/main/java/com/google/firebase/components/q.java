package com.google.firebase.components;

final class q<T> implements com.google.firebase.b.a_2<T> {

    /**
     * Sentinel for "not yet created", so a null result is still cached and the factory runs only
     * once.
     */
    private static final Object a = new Object();
    private volatile Object b;
    private volatile com.google.firebase.b.a_2<T> c;

    q(c_2<T> component, b_2 container) {
        this.b = a;
        this.c = r.a(component, container);
    }

    // Creates the value once, on first use, and then drops the factory.
    @Override
    public final T a() {
        Object value = this.b;
        if (value == a) {
            synchronized (this) {
                value = this.b;
                if (value == a) {
                    this.b = this.c.a();
                    value = this.b;
                    // Dropped after use so its captured component and container can be collected.
                    // It is only read while b holds the sentinel.
                    this.c = null;
                }
            }
        }

        return (T) value;
    }
}
