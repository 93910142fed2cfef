package nativelib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.utils.AppsFlyer;
import org.utils.DeviceID;
import org.utils.Facebook;
import org.utils.GameLog;
import org.utils.GoogleSignIn;
import org.utils.InAppPurchase;
import org.utils.IronSourceManager;
import org.utils.PushNotifications;
import org.utils.SirenForceAppUpdate;
import org.utils.Utils;

/**
 * Stand-in for the game's native (C++) library, which is not here: Robolectric shadows, listed in
 * robolectric.properties, take the place of every `native` method. Each call is printed and kept
 * in calls as "name(arg, ...)", in order. The environment queries answer from the system property
 * game.environment (development, live or testing; development when unset).
 */
public class NativeLibrary {

    /**
     * This list is shared by every shadow and is never cleared by this class, so it holds all
     * calls made earlier in the same process; iterating it needs a lock on the list.
     */
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<>());

    /**
     * With no arguments the call is recorded as "name()"; call("x", 1, null) records "x(1, null)".
     */
    static void call(String name, Object... args) {
        StringBuilder line = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++) {
            line.append(i > 0 ? ", " : "").append(args[i]);
        }
        calls.add(line.append(')').toString());
        System.out.println("[native] " + line);
    }

    /**
     * Unlike native code, the answer comes from a system property, and the query is recorded
     * whatever it answers; with game.environment unset, isEnvironmentDevelopment answers true and
     * the other two answer false.
     */
    static boolean environmentIs(String name, String environment) {
        call(name);
        return environment.equals(System.getProperty("game.environment", "development"));
    }

    @Implements(GameLog.class)
    public static class ShadowGameLog {
        @Implementation protected static void logAndroid(int type, String result) { call("logAndroid", type, result); }
    }

    @Implements(Utils.class)
    public static class ShadowUtils {
        @Implementation protected static boolean isEnvironmentLive() { return environmentIs("isEnvironmentLive", "live"); }
        @Implementation protected static boolean isEnvironmentTesting() { return environmentIs("isEnvironmentTesting", "testing"); }
        @Implementation protected static boolean isEnvironmentDevelopment() { return environmentIs("isEnvironmentDevelopment", "development"); }
    }

    @Implements(AppsFlyer.class)
    public static class ShadowAppsFlyer {
        @Implementation protected static void onAppsFlyerInstallConversionDataLoaded(String conversionData) { call("onAppsFlyerInstallConversionDataLoaded", conversionData); }
        @Implementation protected static void onAppsFlyerTrackingShouldStartIfPossible() { call("onAppsFlyerTrackingShouldStartIfPossible"); }
    }

    @Implements(DeviceID.class)
    public static class ShadowDeviceID {
        @Implementation protected static void onAndroidAdvertiserIdFetched(String androidAdvertiserId) { call("onAndroidAdvertiserIdFetched", androidAdvertiserId); }
    }

    @Implements(Facebook.class)
    public static class ShadowFacebook {
        @Implementation protected static void onCreate() { call("Facebook.onCreate"); }
        @Implementation protected static void onAndroidFacebookSDKLoginSuccess(String token, String userID) { call("onAndroidFacebookSDKLoginSuccess", token, userID); }
        @Implementation protected static void onAndroidFacebookSDKLoginUserCancelled() { call("onAndroidFacebookSDKLoginUserCancelled"); }
        @Implementation protected static void onAndroidFacebookSDKLoginError() { call("onAndroidFacebookSDKLoginError"); }
    }

    @Implements(GoogleSignIn.class)
    public static class ShadowGoogleSignIn {
        @Implementation protected static void onAndroidGoogleSDKLoginSuccess(String gpgsServerAuthCode, String gpgsUsername, String gpgsPlayerID, String givenName, String familyName, String userID) {
            call("onAndroidGoogleSDKLoginSuccess", gpgsServerAuthCode, gpgsUsername, gpgsPlayerID, givenName, familyName, userID);
        }
        @Implementation protected static void onAndroidGoogleSDKLoginError() { call("onAndroidGoogleSDKLoginError"); }
        @Implementation protected static void onAndroidGoogleSDKLoginUserCancelled() { call("onAndroidGoogleSDKLoginUserCancelled"); }
    }

    @Implements(InAppPurchase.class)
    public static class ShadowInAppPurchase {
        @Implementation protected static void onAndroidInAppPurchaseError(int code) { call("onAndroidInAppPurchaseError", code); }
        @Implementation protected static void onAndroidInAppPurchaseSuccess(String productId, String purchaseData, String signature) { call("onAndroidInAppPurchaseSuccess", productId, purchaseData, signature); }
        @Implementation protected static void nativeOnPurchaseDetailsAllProductsLoaded(String productDetails) { call("nativeOnPurchaseDetailsAllProductsLoaded", productDetails); }
    }

    @Implements(IronSourceManager.class)
    public static class ShadowIronSourceManager {
        @Implementation protected static void nativeOnRewardedVideoAdOpened() { call("nativeOnRewardedVideoAdOpened"); }
        @Implementation protected static void nativeOnRewardedVideoAdClosed() { call("nativeOnRewardedVideoAdClosed"); }
        @Implementation protected static void nativeOnRewardedVideoAvailabilityChanged(boolean hasAvailableAds) { call("nativeOnRewardedVideoAvailabilityChanged", hasAvailableAds); }
        @Implementation protected static void nativeOnRewardedVideoAdStarted() { call("nativeOnRewardedVideoAdStarted"); }
        @Implementation protected static void nativeOnRewardedVideoAdEnded() { call("nativeOnRewardedVideoAdEnded"); }
        @Implementation protected static void nativeOnRewardedVideoAdRewarded(int placementId, String placementName, String rewardName, int rewardAmount) { call("nativeOnRewardedVideoAdRewarded", placementId, placementName, rewardName, rewardAmount); }
        @Implementation protected static void nativeOnRewardedVideoAdShowFailed(int errorCode, String errorMessage) { call("nativeOnRewardedVideoAdShowFailed", errorCode, errorMessage); }
        @Implementation protected static void nativeOnRewardedVideoAdClicked(int placementId, String placementName, String rewardName, int rewardAmount) { call("nativeOnRewardedVideoAdClicked", placementId, placementName, rewardName, rewardAmount); }
        @Implementation protected static void nativeOnOfferwallAvailable(boolean hasAvailableAds) { call("nativeOnOfferwallAvailable", hasAvailableAds); }
        @Implementation protected static void nativeOnOfferwallOpened() { call("nativeOnOfferwallOpened"); }
        @Implementation protected static void nativeOnOfferwallShowFailed(int errorCode, String errorMessage) { call("nativeOnOfferwallShowFailed", errorCode, errorMessage); }
        @Implementation protected static void nativeOnOfferwallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag) { call("nativeOnOfferwallAdCredited", credits, totalCredits, totalCreditsFlag); }
        @Implementation protected static void nativeOnGetOfferwallCreditsFailed(int errorCode, String errorMessage) { call("nativeOnGetOfferwallCreditsFailed", errorCode, errorMessage); }
        @Implementation protected static void nativeOnOfferwallClosed() { call("nativeOnOfferwallClosed"); }
    }

    @Implements(PushNotifications.class)
    public static class ShadowPushNotifications {
        @Implementation protected static void onAndroidPushNotificationTokenReceived(String token) { call("onAndroidPushNotificationTokenReceived", token); }
        @Implementation protected static void onAndroidPushNotificationReceived(String message) { call("onAndroidPushNotificationReceived", message); }
        @Implementation protected static void onAndroidPushNotificationReceivedWithDataPayload(String message, String title, String customDataJSONString) { call("onAndroidPushNotificationReceivedWithDataPayload", message, title, customDataJSONString); }
        /**
         * Both overloads are recorded under the same name, so only their argument count tells them
         * apart in calls.
         */
        @Implementation protected static void onAndroidPushNotificationReceived(String title, String message) { call("onAndroidPushNotificationReceived", title, message); }
    }

    @Implements(SirenForceAppUpdate.class)
    public static class ShadowSirenForceAppUpdate {
        @Implementation protected static void onForceUpdateAppPopupShown() { call("onForceUpdateAppPopupShown"); }
        @Implementation protected static void onForceUpdateAppPopupHidden() { call("onForceUpdateAppPopupHidden"); }
        @Implementation protected static void onForceUpdateAppPopupOpenedPlayStore() { call("onForceUpdateAppPopupOpenedPlayStore"); }
    }
}
