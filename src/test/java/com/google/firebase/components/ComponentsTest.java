/*
 * Tests the component classes. The EventBus holds events until publishing is enabled, delivers
 * only to handlers of the event's exact class, and keeps one executor per listener. Lazy runs its
 * factory once even when the factory returns null. AnalyticsConnectorImpl yields one instance and
 * turns measurement on and off with data collection events. Buses built with Runnable::run deliver
 * inline, so an assertion right after publish already sees the handler's effect.
 */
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
import com.google.firebase.DataCollectionDefaultChange;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.connector.AnalyticsConnector;
import com.google.firebase.analytics.connector.AnalyticsConnectorImpl;
import com.google.firebase.events.Event;
import com.google.firebase.events.EventHandler;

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
        EventBus bus = new EventBus(Runnable::run);
        List<Object> strings = new ArrayList<>();
        List<Object> numbers = new ArrayList<>();
        bus.subscribe(String.class, event -> strings.add(event.getPayload()));
        bus.subscribe(Integer.class, event -> numbers.add(event.getPayload()));

        bus.publish(new Event<>(String.class, "early"));
        // Published before enablePublishingAndFlushPending, so the event waits in the pending
        // queue. The flush then delivers it exactly once.
        assertTrue(strings.isEmpty());

        bus.enablePublishingAndFlushPending();
        assertEquals(List.of("early"), strings);

        bus.publish(new Event<>(Integer.class, 7));
        // A Number event reaches no handler even though an Integer handler exists, because
        // matching is by exact class, not by subtype.
        bus.publish(new Event<>(Number.class, 8));
        assertEquals(List.of(7), numbers);
        assertEquals(List.of("early"), strings);
    }

    @Test
    public void reRegisteredListenerRunsOnceOnItsNewExecutor() {
        EventBus bus = new EventBus(Runnable::run);
        bus.enablePublishingAndFlushPending();
        List<String> log = new ArrayList<>();
        EventHandler<String> listener = event -> log.add(event.getPayload());
        Executor first = command -> {
            log.add("first");
            command.run();
        };
        Executor second = command -> {
            log.add("second");
            command.run();
        };
        bus.subscribe(String.class, first, listener);
        // Subscribing the same listener again replaces its executor instead of adding a second
        // registration. The log therefore holds "second" and the payload once, with no "first".
        bus.subscribe(String.class, second, listener);

        bus.publish(new Event<>(String.class, "x"));

        assertEquals(List.of("second", "x"), log);
    }

    @Test
    public void lazyProviderRunsFactoryOnceAndCachesNull() {
        // A one-element array lets the lambda count calls, since a local int captured by a lambda
        // must be effectively final.
        int[] calls = {0};
        Lazy<Object> provider = new Lazy<>(container -> {
            calls[0]++;
            return null;
        }, new ComponentContainer() {
        });

        assertNull(provider.get());
        // The second get must not run the factory again. A cache that treated a stored null as
        // "not yet computed" would leave calls at 2.
        assertNull(provider.get());
        assertEquals(1, calls[0]);
    }

    @Test
    public void connectorIsOneInstanceAndFollowsDataCollectionEvents() {
        Context context = RuntimeEnvironment.getApplication();
        EventBus bus = new EventBus(Runnable::run);
        bus.enablePublishingAndFlushPending();
        FirebaseApp app = new FirebaseApp(true, false);

        AnalyticsConnector connector = AnalyticsConnectorImpl.getInstance(app, context, bus);
        // Repeated getInstance calls with the same app, context and bus must return the same
        // object.
        assertSame(connector, AnalyticsConnectorImpl.getInstance(app, context, bus));

        AppMeasurement measurement = at.a(context, j.a(new Bundle())).i();
        // Measurement starts disabled and then follows the flag of each
        // DataCollectionDefaultChange published on the bus, in both directions.
        assertFalse(measurement.isMeasurementEnabled());
        bus.publish(new Event<>(DataCollectionDefaultChange.class, new DataCollectionDefaultChange(true)));
        assertTrue(measurement.isMeasurementEnabled());
        bus.publish(new Event<>(DataCollectionDefaultChange.class, new DataCollectionDefaultChange(false)));
        assertFalse(measurement.isMeasurementEnabled());
    }
}
