package com.google.android.gms.analytics;

/**
 * Stand-in for Google Analytics' Tracker; the app only keeps trackers by id.
 */
public class Tracker {
}
