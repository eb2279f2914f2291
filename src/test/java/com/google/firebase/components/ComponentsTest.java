package com.google.firebase.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import org.robolectric.RuntimeEnvironment;

import com.google.android.gms.measurement.AppMeasurement;
import com.google.android.gms.measurement.internal.at;
import com.google.android.gms.measurement.internal.j;
import com.google.firebase.a.a_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

@RunWith(RobolectricTestRunner.class)
public class ComponentsTest {

    @Test
    public void eventBusQueuesUntilStartedThenDeliversByExactClass() {
        o bus = new o(Runnable::run);
        List<Object> strings = new ArrayList<>();
        List<Object> numbers = new ArrayList<>();
        bus.a(String.class, event -> strings.add(event.b()));
        bus.a(Integer.class, event -> numbers.add(event.b()));

        bus.a(new a_2<>(String.class, "early"));
        assertTrue(strings.isEmpty());

        bus.a();
        assertEquals(List.of("early"), strings);

        bus.a(new a_2<>(Integer.class, 7));
        bus.a(new a_2<>(Number.class, 8));
        assertEquals(List.of(7), numbers);
        assertEquals(List.of("early"), strings);
    }

    @Test
    public void reRegisteredListenerRunsOnceOnItsNewExecutor() {
        o bus = new o(Runnable::run);
        bus.a();
        List<String> log = new ArrayList<>();
        com.google.firebase.a.b_2<String> listener = event -> log.add(event.b());
        Executor first = command -> {
            log.add("first");
            command.run();
        };
        Executor second = command -> {
            log.add("second");
            command.run();
        };
        bus.a(String.class, first, listener);
        bus.a(String.class, second, listener);

        bus.a(new a_2<>(String.class, "x"));

        assertEquals(List.of("second", "x"), log);
    }

    @Test
    public void lazyProviderRunsFactoryOnceAndCachesNull() {
        int[] calls = {0};
        q<Object> provider = new q<>(container -> {
            calls[0]++;
            return null;
        }, new b_2() {
        });

        assertNull(provider.a());
        assertNull(provider.a());
        assertEquals(1, calls[0]);
    }

    @Test
    public void connectorIsOneInstanceAndFollowsDataCollectionEvents() {
        Context context = RuntimeEnvironment.getApplication();
        o bus = new o(Runnable::run);
        bus.a();
        com.google.firebase.b_2 app = new com.google.firebase.b_2(true, false);

        com.google.firebase.analytics.connector.a_2 connector =
                com.google.firebase.analytics.connector.b_2.a(app, context, bus);
        assertSame(connector, com.google.firebase.analytics.connector.b_2.a(app, context, bus));

        AppMeasurement measurement = at.a(context, j.a(new Bundle())).i();
        assertFalse(measurement.isMeasurementEnabled());
        bus.a(new a_2<>(com.google.firebase.a_2.class, new com.google.firebase.a_2(true)));
        assertTrue(measurement.isMeasurementEnabled());
        bus.a(new a_2<>(com.google.firebase.a_2.class, new com.google.firebase.a_2(false)));
        assertFalse(measurement.isMeasurementEnabled());
    }
}
