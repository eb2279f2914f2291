package com.google.firebase.analytics.connector;

/**
 * Stand-in for the analytics connector's type.
 */
public interface AnalyticsConnector {
}
