/*
 * Uses the Siren update checker to show an app-update dialog and reports what the user does with
 * it to native code. setup must run before forceShowAlertWithPlayStoreVersion, because the Siren
 * instance is assigned only in setup. The listener keeps isPopupShown current, so an error sends a
 * "hidden" event only when a dialog was actually showing.
 */
package org.utils;

import app.GameApplication;

import com.eggheadgames.siren.ISirenListener;
import com.eggheadgames.siren.Siren;
import com.eggheadgames.siren.SirenAlertType;

public class SirenForceAppUpdate
{
    private static Siren siren;
	/**
	 * True from the moment the dialog is shown until the user leaves it or an error clears it.
	 */
	private static boolean isPopupShown=false;

    public static void setup()
    {
        siren = Siren.getInstance(GameApplication.getAppContext());

        ISirenListener sirenListener = new ISirenListener()
        {
            @Override
            public void onShowUpdateDialog()
            {
                GameLog.d("[Java][SirenForceAppUpdate][SirenListener] onShowUpdateDialog");
                isPopupShown = true;
                onForceUpdateAppPopupShown();
            }

            @Override
            public void onLaunchGooglePlay()
            {
                GameLog.d("[Java][SirenForceAppUpdate][SirenListener] onLaunchGooglePlay");
                isPopupShown = false;
                // The Play Store event is sent before the hidden event, so native code sees the
                // store being opened before the dialog goes away.
                onForceUpdateAppPopupOpenedPlayStore();
                onForceUpdateAppPopupHidden();
            }

            @Override
            public void onSkipVersion()
            {
                GameLog.d("[Java][SirenForceAppUpdate][SirenListener] onSkipVersion");
                isPopupShown = false;
                onForceUpdateAppPopupHidden();
            }

            @Override
            public void onCancel() {
                GameLog.d("[Java][SirenForceAppUpdate][SirenListener] onCancel");
                isPopupShown = false;
                onForceUpdateAppPopupHidden();
            }

            @Override
            public void onDetectNewVersionWithoutAlert(String s) {
                GameLog.d("[Java][SirenForceAppUpdate][SirenListener] onDetectNewVersionWithoutAlert: "+s);
            }

            @Override
            public void onError(Exception e) {
                GameLog.d("[Java][SirenForceAppUpdate][SirenListener] onError");
                e.printStackTrace();

                // Sends the hidden event only for a dialog that was actually shown, which avoids a
                // hidden event with no matching shown event.
                if(isPopupShown)
                {
                    onForceUpdateAppPopupHidden();
                    isPopupShown = false;
                }
            }
        };
        siren.setSirenListener(sirenListener);
    }

    public static void forceShowAlertWithPlayStoreVersion(String playStoreVersion)
    {
        // Shows the dialog as a forced alert for the given store version; the listener above then
        // reports how the user responded.
        siren.forceShowAlertCustomStylePopup(GameApplication.getActivity(), playStoreVersion, SirenAlertType.FORCE);
    }

    public static native void onForceUpdateAppPopupShown();
    public static native void onForceUpdateAppPopupHidden();
    public static native void onForceUpdateAppPopupOpenedPlayStore();
}
