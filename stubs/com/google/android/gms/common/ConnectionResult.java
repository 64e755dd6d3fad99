/*
 * Stand-in for Google Play services' ConnectionResult: Play services cannot run on this host and
 * nothing in the app connects a client; ItsMain2Activity only names it in its callback.
 */
package com.google.android.gms.common;

public class ConnectionResult {
}
