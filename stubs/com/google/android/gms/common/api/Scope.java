// Stand-in for Google Play services' scope (Google sign-in is not rebuilt).
package com.google.android.gms.common.api;

public class Scope {
}
