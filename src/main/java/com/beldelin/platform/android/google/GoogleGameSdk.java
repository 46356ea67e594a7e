/*
 * Runs Google sign-in as a transparent activity that shows only a spinner. login checks Play
 * services, stores the caller's listener in BeldelinCallbackUtil under an id and starts this
 * activity with that id. onCreate builds a GoogleApiClient for Plus and Games, onStart connects it
 * and onStop disconnects it. A failed connection that has a resolution is shown to the user once
 * and then retried from onActivityResult. Once connected, a worker thread fetches the account name
 * and a token and passes them to Beldelin.thirdPartyLogin; every outcome takes the listener back
 * by id, finishes the activity and reports to it.
 */
package com.beldelin.platform.android.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.widget.ProgressBar;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.plus.Plus;
import com.beldelin.platform.android.Beldelin;
import com.beldelin.platform.android.BeldelinCallbackUtil;
import com.beldelin.platform.android.BeldelinEntity;
import com.beldelin.platform.android.BeldelinUtil;

import java.io.IOException;

public class GoogleGameSdk extends Activity
        implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
    static final String TAG = "com.beldelin.platform.android.google.GoogleGameSdk";

    /**
     * Static, so all instances share one client; each onCreate replaces it, and a newer sign-in
     * activity takes over the client an older one built.
     */
    private static GoogleApiClient googleApiClient;
    /**
     * Set to 2 while a resolution runs, 1 after it succeeds or cannot be launched, and 0 when the
     * user does not finish it; kept across recreation through the saved state.
     */
    private int signInProgress;
    private Long listenerId;
    /**
     * Holds the first failure that had a resolution; once set, every later failure goes to the
     * cancel branch, so the user sees at most one resolution per activity.
     */
    private ConnectionResult connectionResult;

    public static boolean isGooglePlayServicesAvailable(Context context) {
        return GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    public static void login(Context context, Beldelin.LoginListener listener) {
        int errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        // Any non-zero availability code is reported with its sign flipped, so a code of 2 reaches
        // the listener as -2 and the activity is never started.
        if (errorCode > 0) {
            String errorString = GooglePlayServicesUtil.getErrorString(errorCode);
            if (TextUtils.isEmpty(errorString)) {
                errorString = "Google play services not available.";
            }
            listener.onComplete(-errorCode, errorString, null);
            return;
        }
        Intent i = new Intent(context, GoogleGameSdk.class);
        //将listener添加到callbackutil
        long id = BeldelinCallbackUtil.addCallback(listener);
        // The activity is a separate instance, so it finds the listener only through this id,
        // which onCreate reads back.
        i.putExtra("listener_id", id);
        context.startActivity(i);
    }

    static final int RC_SIGN_IN = 9001;

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent intent) {
        BeldelinUtil.logd(TAG, "onActivityResult:requestCode:" + requestCode + "|responseCode:" + responseCode);
        if (requestCode == RC_SIGN_IN) {
            if (responseCode == RESULT_OK) {
                signInProgress = 1;
            } else {
                // 如果用户没有成功完成sign-in流程
                signInProgress = 0;
            }
            // onStart may already have begun a connection when this activity returns from the
            // resolution, so connect is called only when none is in progress.
            if (googleApiClient != null && !googleApiClient.isConnecting()) {
                googleApiClient.connect();
            }
        }
    }

    @Override
    public void onConnected(Bundle bundle) {
        BeldelinUtil.logd(TAG, "GoogleApiClient onConnected");
        // getToken makes a blocking network call, so the work runs on a new thread; the failure
        // report in the finally block is also made from this thread.
        new Thread() {
            public final void run() {
                String audience = "audience:server:client_id:YOUR_WEB_CLIENT_ID.apps.googleusercontent.com";
                try {
                    String email = Plus.AccountApi.getAccountName(googleApiClient);
                    Log.e("getAccessToken()", "email = " + email);
                    String token = GoogleAuthUtil.getToken(GoogleGameSdk.this, email, audience);
                    Log.e("getAccessToken()", "code received: " + (token != null));
                    // Taking the listener here leaves nothing for the finally block, so on success
                    // the caller hears only from the thirdPartyLogin callback.
                    final Beldelin.LoginListener listener = (Beldelin.LoginListener) BeldelinCallbackUtil.removeCallback(listenerId);
                    if (listener != null) {
                        finish();
                        Beldelin.thirdPartyLogin(GoogleGameSdk.this, "{\"uid\":\"" + email + "\",\"token\":\"" + token + "\"}",
                                "googleplay", false, new Beldelin.RegistListener() {
                            public void onComplete(int code, String msg, BeldelinEntity user) {
                                listener.onComplete(code, msg, user);
                            }
                        });
                    }
                } catch (IOException e) {
                    Log.e("getAccessToken()", "[ERROR] IOException: " + e);
                } catch (UserRecoverableAuthException e) {
                    Log.e("getAccessToken()", "[ERROR] UserRecoverableAuthException: " + e);
                } catch (GoogleAuthException e) {
                    Log.e("getAccessToken()", "[ERROR] GoogleAuthException: " + e);
                } catch (Exception e) {
                    Log.e("getAccessToken()", "[ERROR] Exception: " + e);
                } finally {
                    // Still here only when no token came: the caller gets the failure.
                    Beldelin.LoginListener listener = (Beldelin.LoginListener) BeldelinCallbackUtil.removeCallback(listenerId);
                    if (listener != null) {
                        finish();
                        // The -102 code covers every exception caught above, including
                        // UserRecoverableAuthException, which is only logged here.
                        listener.onComplete(-102, "Token failed", null);
                    }
                }
            }
        }.start();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        BeldelinUtil.logd(TAG, "GoogleApiClient onConnectionFailed:" + connectionResult);
        // Example: the first failure has a resolution, so it is stored and shown; if the retry
        // fails again, this.connectionResult is already set and the caller gets -101.
        if (this.connectionResult == null && connectionResult.hasResolution()) {
            this.connectionResult = connectionResult;
            try {
                signInProgress = 2;
                // The result comes back to onActivityResult under RC_SIGN_IN, which reconnects the
                // client.
                startIntentSenderForResult(connectionResult.getResolution().getIntentSender(), RC_SIGN_IN, null, 0, 0, 0);
            } catch (IntentSender.SendIntentException e) {
                signInProgress = 1;
                // If the resolution cannot be launched, the client connects again at once; a
                // second failure then reaches the cancel branch because connectionResult is
                // already set.
                googleApiClient.connect();
            }
        } else {
            BeldelinUtil.logd(TAG, "execCallback:-101|Cancelled");
            Beldelin.LoginListener listener = (Beldelin.LoginListener) BeldelinCallbackUtil.removeCallback(listenerId);
            if (listener != null) {
                finish();
                listener.onComplete(-101, "Cancelled", null);
            }
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        BeldelinUtil.logd(TAG, "GoogleApiClient onConnectionSuspended:" + i);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        ProgressBar progressBar = new ProgressBar(this);
        setContentView(progressBar);

        // Without the extra the id is 0, and the lookups by that id decide whether any listener is
        // told.
        listenerId = getIntent().getLongExtra("listener_id", 0);

        if (savedInstanceState != null) {
            signInProgress = savedInstanceState.getInt("sign_in_progress", 0);
        }

        // Only the metadata value "true", in any letter case, hides the Games connecting popup; a
        // missing or different value shows it.
        boolean showConnectingPopup = !"true".equalsIgnoreCase(BeldelinUtil.getMetadata(this, "GooglePlay.notShowConnectingPopup"));
        Games.GamesOptions gameOpts = Games.GamesOptions.builder()
                .setShowConnectingPopup(showConnectingPopup)
                .build();
        // The activity serves as the context and as both the connection and the failure callback.
        googleApiClient = new GoogleApiClient.Builder(this, this, this)
                .addApi(Plus.API).addScope(Plus.SCOPE_PLUS_LOGIN)
                .addApi(Games.API, gameOpts).addScope(Games.SCOPE_GAMES)
                .build();
    }

    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("sign_in_progress", signInProgress);
    }

    protected void onStart() {
        super.onStart();
        // Each start opens a new connection attempt, so the client reconnects whenever this
        // activity becomes visible again.
        googleApiClient.connect();
    }

    protected void onStop() {
        googleApiClient.disconnect();
        super.onStop();
    }
}
