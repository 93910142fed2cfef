package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for IronSource's mediation SDK. The ad network is not rebuilt: after init a rewarded
 * video is available and showing one plays it through the listener's callbacks. A placement is
 * capped only when it is put in cappedPlacements. Like the network, it tells only a registered
 * listener, so before one is registered showing a video does nothing.
 */
public class IronSource {

    public enum AD_UNIT { REWARDED_VIDEO }

    public static final String REWARD_NAME = "Virtual Item";
    public static final int REWARD_AMOUNT = 1;
    public static final Set<String> cappedPlacements = new HashSet<>();

    public static String userId;
    public static String dynamicUserId;
    public static boolean consent;
    public static boolean adaptersDebug;
    public static boolean trackNetworkState;
    private static RewardedVideoListener rewardedVideoListener;
    private static final Map<String, Integer> placementIds = new HashMap<>();

    public static void init(Activity activity, String appKey, AD_UNIT... adUnits) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (rewardedVideoListener != null) {
                    rewardedVideoListener.onRewardedVideoAvailabilityChanged(true);
                }
            }
        });
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) { rewardedVideoListener = listener; }
    public static void setUserId(String id) { userId = id; }
    public static boolean setDynamicUserId(String id) { dynamicUserId = id; return true; }
    public static void setConsent(boolean value) { consent = value; }
    public static void setAdaptersDebug(boolean value) { adaptersDebug = value; }
    public static void shouldTrackNetworkState(Context context, boolean value) { trackNetworkState = value; }

    public static String getAdvertiserId(Context context) {
        try {
            return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
        } catch (Exception e) {
            return "";
        }
    }

    public static boolean isRewardedVideoPlacementCapped(String placementName) {
        return cappedPlacements.contains(placementName);
    }

    public static void showRewardedVideo(String placementName) {
        if (rewardedVideoListener == null) {
            return;
        }
        if (isRewardedVideoPlacementCapped(placementName)) {
            rewardedVideoListener.onRewardedVideoAdShowFailed(new IronSourceError(IronSourceError.ERROR_PLACEMENT_CAPPED, "Placement " + placementName + " is capped"));
        } else {
            if (!placementIds.containsKey(placementName)) {
                // Ids are handed out 1, 2, and so on, in the order placements are first shown: if
                // "Home" is shown first it gets 1, and "Shop" shown next gets 2. The real network
                // takes placement ids from its configuration instead.
                placementIds.put(placementName, placementIds.size() + 1);
            }
            Placement placement = new Placement(placementIds.get(placementName), placementName, REWARD_NAME, REWARD_AMOUNT);
            // All five callbacks run at once on the caller's thread, in this fixed order. The real
            // SDK spreads them over the video and does not fix whether rewarded comes before or
            // after closed.
            rewardedVideoListener.onRewardedVideoAdOpened();
            rewardedVideoListener.onRewardedVideoAdStarted();
            rewardedVideoListener.onRewardedVideoAdEnded();
            rewardedVideoListener.onRewardedVideoAdRewarded(placement);
            rewardedVideoListener.onRewardedVideoAdClosed();
        }
    }
}
