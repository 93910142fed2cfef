/*
 * Connects the ad mediation SDK's rewarded-video and offerwall events to the game's native (JNI)
 * layer. Native code calls the static wrappers to set up the SDK, set the user id, show a rewarded
 * video or check placement capping. The SDK reports events back to the single shared instance
 * through the listener methods. Each listener method logs the event, unpacks the SDK objects into
 * primitives and strings, and calls the matching native method. Initialization is guarded by the
 * `_initdone` flag, so only the first setup call initializes the SDK.
 */
package org.utils;

import app.GameApplication;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.OfferwallListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

public class IronSourceManager implements RewardedVideoListener,OfferwallListener
{
    /**
     * Created on the first getInstance call and reused after that, so the SDK always holds the
     * same listener object.
     */
    private static IronSourceManager _sharedInstance=null;
    
    /**
     * Becomes true on the first setupSDK call and never goes back to false, which makes later
     * setup calls skip SDK initialization.
     */
    private boolean _initdone=false;
    
    public static IronSourceManager getInstance()
    {
        if (_sharedInstance ==null)
        {
            _sharedInstance = new IronSourceManager();
        }
        return _sharedInstance;
    }

    /**
     * Static entry point for native code; it routes to the shared instance so that instance
     * becomes the registered listener.
     */
    public static void SetupSDK(String appKey, String userId)
    {
        getInstance().setupSDK(appKey,userId);
    }

    public void setupSDK(final String appKey,final String userId)
    {
        // Runs before the init guard, so every setup call refreshes the dynamic user id even after
        // the SDK is already initialized.
        SetDynamicUserId(userId);
        if(!_initdone)
        {
            // The flag is set before init is attempted, so a failure inside the block is not
            // retried by a later setup call.
            _initdone=true;
            // An empty id leaves the SDK user id unset, while the dynamic id above is still sent.
            if(userId.length()>0)
            {
                IronSource.setUserId(userId);
            }
            
            // Only the rewarded-video ad unit is initialized here, and the listener is registered
            // right after.
            IronSource.init(GameApplication.getActivity(), appKey, IronSource.AD_UNIT.REWARDED_VIDEO);            
            IronSource.setRewardedVideoListener(this);
            IronSource.shouldTrackNetworkState(GameApplication.getActivity(),true);
            IronSource.setConsent(true);
            
            // Outside the live environment, adapter debugging is switched on, the advertiser id is
            // logged and the SDK's integration check runs between two log lines.
            if(!Utils.isEnvironmentLive())
            {
                IronSource.setAdaptersDebug(true); // DEBUG MODE FOR ADAPTERS                
                GameLog.d("[IronSource][Java] AD ID: "+IronSource.getAdvertiserId(GameApplication.getAppContext()));                              
                GameLog.d("[IronSource][Java] Native - Before validate integration");
                IntegrationHelper.validateIntegration(GameApplication.getActivity());                
                GameLog.d("[IronSource][Java] Native - After validate integration");  
            }     
            else
            {
                GameLog.d("[IronSource][Java] Environment is live, no testing");
            }
        }
    }

    /**
     * Passes the id straight to the SDK after logging it, and can be called on its own at any
     * time.
     */
    public static void SetDynamicUserId(final String userId)
    {
        GameLog.d("[IronSource][Java] SetDynamicUserId:"+userId);
        IronSource.setDynamicUserId(userId);
    }

    public static void ShowRewardedVideo(final String placementName)
    {
        GameLog.d("[IronSource][Java] ShowRewardedVideo:"+placementName);
            IronSource.showRewardedVideo(placementName);
    }

    /**
     * Returns the SDK's capping state for the named placement, so native code can decide whether
     * to offer that video.
     */
    public static boolean IsRewardedVideoCappedForPlacement(final String placementName)
    {
        return IronSource.isRewardedVideoPlacementCapped(placementName);
    }

    /**
     * These are JNI entry points implemented in the native library; each is called from exactly
     * one listener method below.
     */
    public static native void nativeOnRewardedVideoAdOpened();
    public static native void nativeOnRewardedVideoAdClosed();
    public static native void nativeOnRewardedVideoAvailabilityChanged(boolean hasAvailableAds);
    public static native void nativeOnRewardedVideoAdStarted();
    public static native void nativeOnRewardedVideoAdEnded();
    public static native void nativeOnRewardedVideoAdRewarded(int placementId,String placementName, String rewardName, int rewardAmount);
    public static native void nativeOnRewardedVideoAdShowFailed(int errorCode, String errorMessage);
    public static native void nativeOnRewardedVideoAdClicked(int placementId,String placementName, String rewardName, int rewardAmount);
    public static native void nativeOnOfferwallAvailable(boolean hasAvailableAds);
    public static native void nativeOnOfferwallOpened();
    public static native void nativeOnOfferwallShowFailed(int errorCode, String errorMessage);
    public static native void nativeOnOfferwallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag);
    public static native void nativeOnGetOfferwallCreditsFailed(int errorCode, String errorMessage);
    public static native void nativeOnOfferwallClosed();

   @Override
    public void onRewardedVideoAdOpened()
    {
        GameLog.d("[IronSource][Java] onRewardedVideoAdOpened");
        nativeOnRewardedVideoAdOpened();
    }

    @Override
    public void onRewardedVideoAdClosed() {
        GameLog.d("[IronSource][Java] onRewardedVideoAdClosed");
        nativeOnRewardedVideoAdClosed();
    }

    @Override
    public void onRewardedVideoAvailabilityChanged(final boolean hasAvailableAds) {
        GameLog.d("[IronSource][Java] onRewardedVideoAvailabilityChanged: "+hasAvailableAds);
        nativeOnRewardedVideoAvailabilityChanged(hasAvailableAds);
    }

    @Override
    public void onRewardedVideoAdStarted() {
        GameLog.d("[IronSource][Java] onRewardedVideoAdStarted");
        nativeOnRewardedVideoAdStarted();
    }

    @Override
    public void onRewardedVideoAdEnded() {
        GameLog.d("[IronSource][Java] onRewardedVideoAdEnded");
        nativeOnRewardedVideoAdEnded();
    }

    @Override
    public void onRewardedVideoAdRewarded(final Placement placement) {
        GameLog.d("[IronSource][Java] onRewardedVideoAdRewarded");
        // Splits the Placement into id, name, reward name and amount, so the native side receives
        // only ints and strings.
        nativeOnRewardedVideoAdRewarded(placement.getPlacementId(), placement.getPlacementName(), placement.getRewardName(), placement.getRewardAmount());
    }

    @Override
    public void onRewardedVideoAdShowFailed(IronSourceError error) {
        GameLog.d("[IronSource][Java] onRewardedVideoAdShowFailed "+(error!=null? error.toString() : "NO_ERROR"));
        // Forwards only the error code and message, not the error object.
        nativeOnRewardedVideoAdShowFailed(error.getErrorCode(), error.getErrorMessage());
    }

    @Override
    public void onRewardedVideoAdClicked(final Placement placement) {
        GameLog.d("[IronSource][Java] onRewardedVideoAdClicked "+(placement!=null? placement.toString() : "NO_ERROR"));
        // A click passes the same four placement fields as a reward, so the native side can tell
        // which placement was clicked.
        nativeOnRewardedVideoAdClicked(placement.getPlacementId(), placement.getPlacementName(), placement.getRewardName(), placement.getRewardAmount());
    }

    @Override
    public void onOfferwallAvailable(boolean hasAvailableAds) {
        GameLog.d("[IronSource][Java] onOfferwallAvailable: "+hasAvailableAds);
        nativeOnOfferwallAvailable(hasAvailableAds);
    }

    @Override
    public void onOfferwallOpened() {
        GameLog.d("[IronSource][Java] onOfferwallOpened");
        nativeOnOfferwallOpened();
    }

    @Override
    public void onOfferwallShowFailed(IronSourceError error) {
        GameLog.d("[IronSource][Java] nativeOnOfferwallShowFailed "+(error!=null? error.toString() : "NO_ERROR"));
        nativeOnOfferwallShowFailed(error.getErrorCode(), error.getErrorMessage());
    }

    @Override
    public boolean onOfferwallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag) {
        GameLog.d("[IronSource][Java] onOfferwallAdCredited; Credits: "+credits+" TotalCredits: "+totalCredits+" totalCreditsFlag: "+totalCreditsFlag);
        nativeOnOfferwallAdCredited(credits, totalCredits, totalCreditsFlag);
        // Returning true tells the SDK that these credits were handled once they have been passed
        // to native code.
        return true;
    }

    @Override
    public void onGetOfferwallCreditsFailed(IronSourceError error) {
        GameLog.d("[IronSource][Java] onGetOfferwallCreditsFailed "+(error!=null? error.toString() : "NO_ERROR"));
        nativeOnGetOfferwallCreditsFailed(error.getErrorCode(), error.getErrorMessage());
    }

    @Override
    public void onOfferwallClosed() {
        GameLog.d("[IronSource][Java] onOfferwallClosed");
        nativeOnOfferwallClosed();
    }
}
