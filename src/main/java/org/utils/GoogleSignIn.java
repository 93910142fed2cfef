/*
 * Signs the player in with Google Sign-In and Play Games, then reports the outcome to native game
 * code through the three native callbacks. signInSilently tries a silent sign-in and, if allowed,
 * falls back to the interactive sign-in screen that loginGoogleSDK opens under RC_SIGN_IN;
 * handleSignInResult takes the interactive outcome. Both paths store the account and server auth
 * code in static fields and call onLoginSuccess, which looks up the Play Games player before
 * reporting success. The isSilentSignInPending flag is shared by the silent path's timeout,
 * immediate result and task listeners, so only the first of them to run reports. The server auth
 * code is handed out once by getGoogleServerAuthCodeString.
 */
package org.utils;

import static com.google.android.gms.common.api.CommonStatusCodes.RESOLUTION_REQUIRED;
import static com.google.android.gms.common.api.CommonStatusCodes.SIGN_IN_REQUIRED;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import app.GameApplication;

import com.telteria.apps.towerduel.R;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.Scopes;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {

    /**
     * Nothing in this class assigns this client; logoutGoogleSDK, connect and disconnect only log
     * an error while it is null.
     */
    public static GoogleApiClient googleApiClient;

    /**
     * Null and the empty string both mean no code is available. It is set by a successful sign-in
     * and emptied by the getter, onServerAuthCodeUsed and logout.
     */
    private static String googleServerAuthCodeString;
    public static Player player;

    /**
     * Account from the latest successful sign-in; onLoginSuccess needs it to look up the player,
     * and the name and id getters read it.
     */
    public static GoogleSignInAccount signedInAccount;
    public static final int RC_SIGN_IN = 1001;
    /**
     * Set true when a silent sign-in starts and cleared by whichever completion path runs first.
     * While it is true, further signInSilently calls do nothing.
     */
    public static boolean isSilentSignInPending = false;
    /** The timeout of the latest silent sign-in; an earlier call's timeout reports nothing. */
    private static Runnable silentSignInTimeout;

    /**
     * Hands the code out once: with "abc" stored, the first call returns "abc" and leaves "", so
     * the next call returns "".
     */
    public static String getGoogleServerAuthCodeString(){
        GameLog.d("[GoogleSignIn] getGoogleServerAuthCode"+googleServerAuthCodeString);
        if (googleServerAuthCodeString == null || googleServerAuthCodeString.length()==0)
        {
            return "";
        }
        else
        {
            String tempAuthCode = googleServerAuthCodeString;
            googleServerAuthCodeString = "";
            return tempAuthCode;
        }
    }

    /**
     * This and the following getters return "" while no account or player is stored, so native
     * code always gets a string when nothing is signed in.
     */
    public static String getGivenName(){
        if (signedInAccount != null) {
            return signedInAccount.getGivenName();
        }
        return "";
    }

    public static String getFamilyName(){
        if (signedInAccount != null) {
            return signedInAccount.getFamilyName();
        }
        return "";
    }

    public static String getUserId(){
        if (signedInAccount != null) {
            return signedInAccount.getId();
        }
        return "";
    }

    public static String getGPGSPlayerId() {
        if (player != null) {
            return player.getPlayerId();
        }
        return "";
    }

    public static String getGPGSUsername() {
        if (player != null) {
            return player.getDisplayName();
        }
        return "";
    }

    /**
     * Implemented in native code. onLoginSuccess passes the auth code, player name and id, and the
     * account's given name, family name and id in this order.
     */
    public static native void onAndroidGoogleSDKLoginSuccess(String gpgsServerAuthCode, String gpgsUsername, String gpgsPlayerID, String googleSignIn_GivenName, String googleSignIn_FamilyName, String googleSignIn_UserID);

    public static native void onAndroidGoogleSDKLoginError();

    public static native void onAndroidGoogleSDKLoginUserCancelled();

    /**
     * Checks the environments in the order development, live, testing and reads the matching
     * string resource. When none matches it returns "", which getGoogleSignInOptions still passes
     * to requestServerAuthCode.
     */
    public static String getServerClientID() {
        Context context = GameApplication.getAppContext();
        if (Utils.isEnvironmentDevelopment()) {
            return context.getResources().getString(R.string.playfab_dev_server_client_id);
        } else if (Utils.isEnvironmentLive()) {
            return context.getResources().getString(R.string.playfab_live_server_client_id);
        } else if (Utils.isEnvironmentTesting()) {
            return context.getResources().getString(R.string.playfab_testing_server_client_id);
        }

        return "";
    }

    /**
     * Starts from the games sign-in defaults and always requests a server auth code for this
     * environment's client id. useProfile adds the id and profile requests, which the interactive
     * fallback leaves out.
     */
    public static GoogleSignInOptions getGoogleSignInOptions(boolean useProfile) {
        String serverClientId = getServerClientID();
        GoogleSignInOptions.Builder googleSignInOptionsBuilder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);

        if (useProfile) {
            GameLog.d("[SignIn] building SinginOptions with profile scope..");
            googleSignInOptionsBuilder.requestId().requestProfile();
        }
        return googleSignInOptionsBuilder.requestServerAuthCode(serverClientId).build();
    }

    /**
     * hasSomeSignInOptions selects the profile scope. hasAccountPickDialog lets a SIGN_IN_REQUIRED
     * or RESOLUTION_REQUIRED failure open the interactive sign-in instead of reporting an error.
     */
    public static void signInSilently(boolean hasSomeSignInOptions, boolean hasAccountPickDialog){

        if (!GoogleSignIn.isSilentSignInPending){
            GameLog.d("[GoogleSignIn] signInSilently (java) ... s");
            Context context = GameApplication.getAppContext();

            isSilentSignInPending = true;
            // The no-argument Handler binds to the calling thread's Looper, so this must be called
            // on a thread that has one, such as the main thread.
            Handler handler = new Handler();
            // Report an error if the silent sign-in has not finished within 8 seconds
            Runnable r = new Runnable() {
                public void run() {
                    // The identity check means a timeout from an earlier attempt cannot end a
                    // newer pending attempt, because silentSignInTimeout then points at the newer
                    // runnable.
                    if (GoogleSignIn.isSilentSignInPending && silentSignInTimeout == this){
                        GoogleSignIn.isSilentSignInPending = false;
                        GoogleSignIn.onAndroidGoogleSDKLoginError();
                    }
                }
            };
            // The delay is 8000 ms. If a completion path has already cleared the flag, or a later
            // call has posted its own timeout, the runnable does nothing.
            silentSignInTimeout = r;
            handler.postDelayed(r, 8000);

            {

                GoogleSignInOptions googleSignInOptions = getGoogleSignInOptions(hasSomeSignInOptions);
                GoogleSignInClient signInClient = com.google.android.gms.auth.api.signin.GoogleSignIn.getClient(context, googleSignInOptions);
                // silentSignIn can return a task that is already complete when cached credentials
                // are valid. That case is handled right away, and any other case waits for the
                // listeners.
                Task<GoogleSignInAccount> task = signInClient.silentSignIn();
                if (task.isSuccessful()) {
                    // The flag is cleared before reporting, so the posted timeout finds it false
                    // and stays silent.
                    if (GoogleSignIn.isSilentSignInPending) {
                        GoogleSignIn.isSilentSignInPending = false;

                        GoogleSignInAccount googleSignInAccount = task.getResult();
                        signedInAccount = googleSignInAccount;
                        googleServerAuthCodeString = googleSignInAccount.getServerAuthCode();
                        GoogleSignIn.onLoginSuccess();
                    }
                }
                else{
                    // Captured by the listener below to decide whether a failure may fall back to
                    // the interactive sign-in.
                    boolean allowUserInteractionIfNeeded = hasAccountPickDialog;
                    task.addOnCompleteListener(new OnCompleteListener<GoogleSignInAccount>() {
                        @Override
                        public void onComplete(Task<GoogleSignInAccount> task) {
                            // Only the first completion path acts. If the 8-second timeout has
                            // already reported an error, a late result is dropped.
                            if (GoogleSignIn.isSilentSignInPending) {
                                GoogleSignIn.isSilentSignInPending = false;
                                try {
                                    if (task.isSuccessful()) {
                                        GoogleSignInAccount googleSignInAccount = task.getResult();
                                        signedInAccount = googleSignInAccount;
                                        googleServerAuthCodeString = googleSignInAccount.getServerAuthCode();
                                        GoogleSignIn.onLoginSuccess();

                                    } else {
                                        Exception e = task.getException();

                                        if (e instanceof ApiException) {
                                            ApiException ae = (ApiException) e;
                                            int statusCode = ae.getStatusCode();
                                            // With interaction allowed, the interactive sign-in
                                            // opens without the profile scope. Its result arrives
                                            // later under RC_SIGN_IN, and the silent flag is
                                            // already cleared.
                                            if (statusCode == SIGN_IN_REQUIRED) {
                                                GameLog.d("[GoogleSignIn] signInSilently exception SIGN_IN_REQUIRED");
                                                if (allowUserInteractionIfNeeded)
                                                    GoogleSignIn.loginGoogleSDKWithoutProfile();
                                                else
                                                    GoogleSignIn.onAndroidGoogleSDKLoginError();
                                            } else if (statusCode == RESOLUTION_REQUIRED) {
                                                GameLog.d("[GoogleSignIn] signInSilently exception RESOLUTION_REQUIRED");
                                                // The resolution is started on the current activity
                                                // with RC_SIGN_IN, the same request code as the
                                                // interactive sign-in, so both outcomes come back
                                                // under one code.
                                                if (e instanceof ResolvableApiException && allowUserInteractionIfNeeded) {
                                                    ResolvableApiException ae2 = (ResolvableApiException) e;
                                                    ae2.startResolutionForResult(GameApplication.getActivity(), RC_SIGN_IN);
                                                } else if (allowUserInteractionIfNeeded)
                                                    GoogleSignIn.loginGoogleSDKWithoutProfile();
                                                else
                                                    GoogleSignIn.onAndroidGoogleSDKLoginError();
                                            } else {
                                                GoogleSignIn.onAndroidGoogleSDKLoginError();
                                            }
                                        } else {
                                            GoogleSignIn.onAndroidGoogleSDKLoginError();
                                        }
                                        // A canceled task has no exception.
                                        if (e != null) {
                                            GameLog.d("[GoogleSignIn] signInSilently exception " + e.getMessage());
                                            e.printStackTrace();
                                        }
                                    }
                                } catch (Exception e2) {
                                    // Any exception thrown by the branches above, such as one from
                                    // starting the resolution, is reported as a login error. The
                                    // flag is already cleared, so nothing else reports for this
                                    // attempt.
                                    GoogleSignIn.onAndroidGoogleSDKLoginError();
                                    e2.printStackTrace();
                                    GameLog.d("[GoogleSignIn] " + e2.getMessage() + e2.toString());
                                }
                            }
                        }
                    }).addOnCanceledListener(new OnCanceledListener() {
                        @Override
                        public void onCanceled() {
                            // The complete listener also runs for a canceled task. Whichever of
                            // the two listeners runs first clears the flag and reports, and the
                            // other does nothing.
                            if (GoogleSignIn.isSilentSignInPending) {
                                GoogleSignIn.isSilentSignInPending = false;
                                GameLog.d("[GoogleSignIn] onCanceled");
                                GoogleSignIn.onAndroidGoogleSDKLoginError();
                            }
                        }
                    });
                }
            }

        }
    }

    private boolean isSignedIn(){
        Context context = GameApplication.getAppContext();
        // Asks the library for its last signed-in account on this device; a stored account counts
        // as signed in.
        GoogleSignInAccount googleSignInAccount = com.google.android.gms.auth.api.signin.GoogleSignIn.getLastSignedInAccount(context);
        return googleSignInAccount != null;
    }


    private boolean isSignedInWithProfileAvailable(){
        Context context = GameApplication.getAppContext();
        GoogleSignInAccount googleSignInAccount = com.google.android.gms.auth.api.signin.GoogleSignIn.getLastSignedInAccount(context);
        Scope profileScope = new Scope(Scopes.PROFILE);

        // True when an account exists and has a display name, has an email, or holds the granted
        // profile scope; any one of the three is enough.
        return googleSignInAccount != null
                && (!TextUtils.isEmpty(googleSignInAccount.getDisplayName())
                        || !TextUtils.isEmpty(googleSignInAccount.getEmail())
                        || googleSignInAccount.getGrantedScopes().contains(profileScope)
                        );
    }

    public static void loginGoogleSDKWithoutProfile(){
        GameLog.d("[GoogleSignIn] loginGoogleSDKWithoutProfile Requested");
        GoogleSignIn.loginGoogleSDK(false);
    }

    public static void loginGoogleSDKWithProfile(){
        GameLog.d("[GoogleSignIn] loginGoogleSDKWithProfile Requested");
        GoogleSignIn.loginGoogleSDK(true);
    }

    /**
     * Opens the interactive sign-in screen and returns at once. The outcome arrives as an activity
     * result with request code RC_SIGN_IN.
     */
    public static void loginGoogleSDK(boolean useProfile){
        Context context = GameApplication.getAppContext();
        GoogleSignInOptions googleSignInOptions = getGoogleSignInOptions(useProfile);
        GoogleSignInClient signInClient = com.google.android.gms.auth.api.signin.GoogleSignIn.getClient(context, googleSignInOptions);
        Intent intent = signInClient.getSignInIntent();
        GameApplication.getActivity().startActivityForResult(intent, GoogleSignIn.RC_SIGN_IN);
    }


    //Marks the serverAuthCodeString as used
    public static void onServerAuthCodeUsed() {
        GameLog.d("[GoogleSignIn] onServerAuthCodeUsed");
        // Null is treated the same as "" by the getter, so after this call no code is handed out
        // until the next sign-in.
        googleServerAuthCodeString = null;
    }

    public static void logoutGoogleSDK() {
        GameLog.i("[GoogleSignIn] logoutGoogleSDK start");
        // The code is cleared before the client check, so it is gone even when there is no client
        // to sign out of.
        googleServerAuthCodeString = null;
        if (googleApiClient != null) {
            try
            {
                Auth.GoogleSignInApi.signOut(googleApiClient)
                                    .setResultCallback(new ResultCallback<Status>() {
                                        @Override
                                        public void onResult(Status status) {
                                            System.out.println("[GoogleSignIn] Google SDK Sign Out Access Status:"+ status);
                                        }
                                    });
            }
            catch(Exception ex){
                // If signOut throws, only a log line is written, and the client is still
                // disconnected and reconnected below.
                Log.e("SignIn", "[GoogleSignIn] Google SDK: Cannot log out, since not logged in");
            }
            googleApiClient.disconnect();
            // Reconnecting right after disconnecting leaves the client connected in optional
            // sign-in mode, without a signed-in user.
            GoogleSignIn.connect();
        } else {
            GameLog.e("[GoogleSignIn] LogoutGoogleSDK: GoogleApiClient Null");
        }
    }

    public static void connect() {
        GameLog.d("[GoogleSignIn] connect start");
        if (googleApiClient != null) {
            // SIGN_IN_MODE_OPTIONAL lets the client connect even when no user is signed in.
            googleApiClient.connect(GoogleApiClient.SIGN_IN_MODE_OPTIONAL);
        } else {
            GameLog.e("[GoogleSignIn] ConnectGoogleSDK: GoogleApiClient Null");
        }
    }

    public static void disconnect() {
        if (googleApiClient != null) {
            googleApiClient.disconnect();
        } else {
            GameLog.e("[GoogleSignIn] DisconnectGoogleSDK: GoogleApiClient Null");
        }
    }

    /**
     * Handles the result of the interactive sign-in. A null result is an error, and userCancelled
     * wins even over a successful result. On success the auth code is read on a background thread,
     * and the native side gets either an error or onLoginSuccess.
     */
    public static void handleSignInResult(boolean userCancelled, Intent intent, GoogleSignInResult result){
        GameLog.d("[GoogleSignIn] handleSignInResult...");

        if (result == null){
            GameLog.d("[GoogleSignIn] Google SDK: handle sign in: Result null");
            googleServerAuthCodeString = null;
            GoogleSignIn.onAndroidGoogleSDKLoginError();
            return;
        }
        GameLog.d("[GoogleSignIn] Google SDK: handle sign in:" + (result.getStatus() != null ? result.getStatus().toString() : "Result Status null"));
        if (userCancelled)
        {
            GoogleSignIn.onAndroidGoogleSDKLoginUserCancelled();
        }
        else if (result.isSuccess()) {
            signedInAccount = result.getSignInAccount();

            // doInBackground reads the auth code off the main thread; onPostExecute then runs on
            // the main thread, where the code is stored and reported.
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    String serverAuthCode;
                    try
                    {
                        serverAuthCode = signedInAccount.getServerAuthCode();
                    }
                    catch (Exception e) {
                        System.out.println("[GoogleSignIn] Error 1:"+ e.toString());
                        serverAuthCode = null;
                    }
                    return serverAuthCode;
                }

                @Override
                protected void onPostExecute(String serverAuthCode) {
                    GameLog.i("[GoogleSignIn] GoogleSDK: serverAuthCode:"+serverAuthCode);
                    // A missing or empty code is reported as an error rather than a success,
                    // because onLoginSuccess would otherwise pass an empty code to native code.
                    if (serverAuthCode == null || serverAuthCode.length() <= 0)
                    {
                        googleServerAuthCodeString = null;
                        System.out.println("[GoogleSignIn] onPostExecute handle error");
                        GoogleSignIn.onAndroidGoogleSDKLoginError();
                    }
                    else
                    {
                        googleServerAuthCodeString = serverAuthCode;
                        GoogleSignIn.onLoginSuccess();
                    }
                }
            }.execute();
        }
        else {

            // A canceled status is reported as a user cancellation, and any other failure is
            // reported as a login error.
            if (result.getStatus().isCanceled()) {
                GoogleSignIn.onAndroidGoogleSDKLoginUserCancelled();
            }
            else
            {
                GoogleSignIn.onAndroidGoogleSDKLoginError();
            }
        }
    }

    /**
     * Needs signedInAccount to be set before it runs. It always ends in
     * onAndroidGoogleSDKLoginSuccess, even when the player lookup fails or yields no player. In
     * those cases every field except the auth code is "", including the account's names and id.
     */
    public static void onLoginSuccess(){
        GameLog.i("[GoogleSignIn] onLoginSuccess");

        Context appContext = GameApplication.getAppContext();
        Task<Player> getPlayerTask = Games.getPlayersClient(appContext, GoogleSignIn.signedInAccount).getCurrentPlayer();
        getPlayerTask.addOnCompleteListener(new OnCompleteListener<Player>() {
            @Override
            public void onComplete(Task<Player> task) {
                GameLog.i("[GoogleSignIn] onLoginSuccess getPlayerTask complete");
                if (task.isSuccessful()) {
                    player = task.getResult();
                    if (player != null) {
                        String gpgsUsernameString = player.getDisplayName();
                        String gpgsPlayerIDString = player.getPlayerId();

                        // The auth code is passed as stored and is not consumed here; the getter
                        // or onServerAuthCodeUsed clears it.
                        GoogleSignIn.onAndroidGoogleSDKLoginSuccess(googleServerAuthCodeString, gpgsUsernameString, gpgsPlayerIDString, getGivenName(), getFamilyName(), getUserId());
                    }
                    else
                        GoogleSignIn.onAndroidGoogleSDKLoginSuccess(googleServerAuthCodeString, "", "", "", "", "");
                }
                else
                {
                    GoogleSignIn.onAndroidGoogleSDKLoginSuccess(googleServerAuthCodeString, "", "", "", "", "");
                }
            }
        });
    }
}
