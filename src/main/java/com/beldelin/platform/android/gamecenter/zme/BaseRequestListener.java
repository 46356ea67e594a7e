package com.beldelin.platform.android.gamecenter.zme;

import com.android.zing.ZME_RequestListener;

/**
 * The base of the Zing Me request listeners that ZmeSdk writes.
 */
public abstract class BaseRequestListener implements ZME_RequestListener {
}
