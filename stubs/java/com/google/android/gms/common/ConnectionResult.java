/*
 * Stand-in for Google Play services: the result handed to a failed connection's listener.
 */
package com.google.android.gms.common;

/**
 * Empty here, unlike Play services, which carries an error code.
 */
public class ConnectionResult {
}
