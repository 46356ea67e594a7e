// Stand-in for Google Play services' API token (Google sign-in is not rebuilt).
package com.google.android.gms.common.api;

public class Api {
}
