/*
 * Keeps process-wide static references to the application, its context and the current game
 * activity, so code without its own Context, such as the messaging service, can reach them.
 * onCreate sets the context and application fields, while the activity field stays null until
 * setActivity is called, and isJNILoaded reports whether that has happened. setScreenSaverEnabled
 * changes window flags on that activity, so setActivity must come first.
 */
package app;

import android.content.Context;
import android.util.Log;
import android.view.WindowManager;

import androidx.multidex.MultiDexApplication;

import org.cocos2dx.cpp.AppActivity;
import org.utils.GameLog;

public class GameApplication extends MultiDexApplication
{
	private static GameApplication 	application;
	private static Context 			context;
	private static AppActivity 		activity;

	@Override
	public void onCreate()
	{
		super.onCreate();
		GameApplication.context 	= getApplicationContext();
		GameApplication.application = this;
		Log.d("DEBUG", "[GameApplication] onCreate Thread:"+Thread.currentThread().toString());
	}

	public static Context getAppContext()
	{
		return GameApplication.context;
	}

	public static AppActivity getActivity()
	{
		return GameApplication.activity;
	}

	public static void setActivity(AppActivity activity)
	{
		GameApplication.activity = activity;
	}

	public static GameApplication getApplication()
	{
		return GameApplication.application;
	}

	public static boolean isJNILoaded()
	{
		return GameApplication.activity != null;
	}

	public static void forceCrash()
	{
		throw new RuntimeException("This crash was forced for testing purposes");
	}

	public static void setScreenSaverEnabled(boolean enabled)
	{
		Log.d("DEBUG", "setScreenSaverEnabled Thread:"+Thread.currentThread().toString());
		GameLog.d("setScreenSaverEnabled:" + enabled);
		// Enabling the screen saver clears FLAG_KEEP_SCREEN_ON, and disabling it adds the flag.
		if (enabled)
			getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		else
			getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
}
