/*
 * Produces a stable per-device UUID and keeps it in two places, a private SharedPreferences entry
 * and a hidden file in the shared game folder, so either can restore it. init resolves it once in
 * this order: preferences, then the hidden file, then a UUID derived from ANDROID_ID, then a
 * random one. It writes the result back to both stores. It also caches an ANDROID_ID-based UUID
 * separately and starts an asynchronous advertising ID lookup whose result goes to native code.
 * The string getters run init with the application context if their value is still null.
 */
package org.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.provider.Settings;

import app.GameApplication;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.util.UUID;

public class DeviceID {

	protected static final String PREFS_FILE = "device_id.xml";
	protected static final String PREFS_DEVICE_ID = "device_id";

	protected static final String DEVICE_ID_HIDDEN_FILE_NAME = ".f";

	protected static UUID uuid;
	protected static UUID uuidFromPrefs;
	protected static UUID uuidFromAndroidID;
	protected static String AndroidAdvertiserID;

	public static void init(Context context) {

		// Checked outside the lock for speed and again inside, so concurrent first callers resolve
		// and save the UUID only once.
		if( uuid == null )
		{
			synchronized(DeviceID.class)
			{
				if(uuidFromPrefs == null )
					uuidFromPrefs = getUUIDFromPrefs(context);

				if( uuid == null ) {
					if( uuidFromPrefs != null ) {
						uuid = uuidFromPrefs;
					}
					else {
						// Search hidden file
						String uuidString = null;
						try {
							uuidString = GameFileStorage.readStringFromGameFiles(DEVICE_ID_HIDDEN_FILE_NAME);
						} catch( Exception e ) {

						}

						if(uuidString != null && uuidString.length() > 0) {
							// The file text ends in a newline because
							// GameFileStorage.convertStreamToString appends one per line, so line
							// breaks are stripped before parsing.
							uuid = UUID.fromString(uuidString.replace("\n", "").replace("\r", "").replace(System.getProperty("line.separator"), ""));
						}
						else {
							UUID uuidWithAndroidID = getUUIDWithAndroidID(context);
							if( uuidWithAndroidID != null )
								uuid = uuidWithAndroidID;
						}
					}
				}

				if( uuid == null )
					generateRandomUUID(context);

				// Saving even a UUID just read from preferences rewrites both stores, which
				// restores the hidden file or the preference entry if only one of them survived.
				if( uuid != null ) {
					saveUUID(context);
				}

				if( uuidFromAndroidID == null )
					uuidFromAndroidID = getUUIDWithAndroidID(context);
			}
		}


		// Outside the lock, so every init call starts a new lookup until one has stored a non-null
		// ID.
		if( AndroidAdvertiserID == null )
			fetchAndroidAdvertiserID();

	}



	private static String getUUIDStringWithAndroidID() {
		UUID uuidWithAndroidID = getUUIDWithAndroidID();
		if( uuidWithAndroidID != null )
			return uuidWithAndroidID.toString();

		return "";
	}


	private static UUID getUUIDFromPrefs(Context context)
	{
		final SharedPreferences prefs =
				context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		final String uuidString = prefs.getString(PREFS_DEVICE_ID, null);

		if( uuidString != null )
			return UUID.fromString(uuidString);

		return null;
	}


	private static UUID getUUIDWithAndroidID() {
		Context context = GameApplication.getAppContext();
		return getUUIDWithAndroidID(context);
	}
	private static UUID getUUIDWithAndroidID(Context context) {

		UUID generatedUUID = null;

		String androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

		try {
			// Skip the known shared Android ID value
			if( ! "9774d56d682e549c".equals( androidID ) )
			{
				// Name-based UUID of the ANDROID_ID bytes, so the same ANDROID_ID always yields
				// the same UUID. A null ANDROID_ID fails here, and the catch leaves the result
				// null.
				generatedUUID = UUID.nameUUIDFromBytes(androidID.getBytes("utf8"));
				GameLog.d("getAndroidID Android_ID USED XXX:" + generatedUUID.toString());
				GameLog.d("getAndroidID Android_ID:" + androidID);
			}
		} catch( Exception e ) {
			GameLog.d("getAndroidID Android_ID Exception: " + e);
		}

		return generatedUUID;
	}

	private static void generateRandomUUID(Context context) {
		uuid = UUID.randomUUID();
	}

	private static void saveUUID(Context context) {
		final SharedPreferences prefs =
				context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PREFS_DEVICE_ID, uuid.toString());
		// commit writes synchronously, and uuidFromPrefs is updated so the in-memory copy matches
		// what was stored.
		editor.commit();
		uuidFromPrefs = uuid;

		// Save in hidden file
		try {
			GameFileStorage.writeStringToGameFiles(uuid.toString(), DEVICE_ID_HIDDEN_FILE_NAME);
		} catch( Exception e ) {}
	}



	public static UUID getUuid()
	{
		return uuid;
	}

	public static String getUuidString()
	{
		if(uuid ==null) {
			GameLog.w("Needed to init DeviceInit on getUuid, should have been done before");
			DeviceID.init(GameApplication.getAppContext());
		}
		GameLog.d("getUuid - " + uuid.toString());
		return uuid.toString();
	}

	public static String getUuidStringBasedOnAndroidID()
	{
		if(uuidFromAndroidID ==null) {
			GameLog.w("Needed to init DeviceInit on getUuidStringBasedOnAndroidID, should have been done before");
			DeviceID.init(GameApplication.getAppContext());
		}
		GameLog.d("getUuidStringBasedOnAndroidID - " + uuidFromAndroidID);
		// "" when there is no ANDROID_ID, or only the known shared one.
		return uuidFromAndroidID != null ? uuidFromAndroidID.toString() : "";
	}

	/**
	 * Adopts the ANDROID_ID-based UUID only when both values are present. It then saves the
	 * current uuid to both stores whether or not it changed.
	 */
	public static void forceSetUUIDToUUIDFromAndroidID()
	{
		if(uuid != null && uuidFromAndroidID != null) {
			uuid = uuidFromAndroidID;
		}

		saveUUID(GameApplication.getAppContext());
	}




	//////////////
	// GETADVERTISER
	//////////////
	public static void fetchAndroidAdvertiserID() {
		// doInBackground runs the Play services lookup off the main thread. Any failure leaves
		// adInfo null, so the getId call throws, is caught, and null is returned. onPostExecute
		// runs on the main thread, caching the ID and passing it, possibly null, to native code.
		new AsyncTask<Void, Void, String>() {
			protected String doInBackground(Void... v) {
				AdvertisingIdClient.Info adInfo = null;
				try {
					adInfo = AdvertisingIdClient.getAdvertisingIdInfo(GameApplication.getAppContext());
				} catch (GooglePlayServicesNotAvailableException e) {
					e.printStackTrace();
				} catch (GooglePlayServicesRepairableException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

				String id = null;

				try {
					id = adInfo.getId();//This is the advertising id
				} catch (Exception e) {
					e.printStackTrace();
				}

				return id;
			}

			protected void onPostExecute(String id) {
				AndroidAdvertiserID = id;
				onAndroidAdvertiserIdFetched(id);
			}
		}.execute();
	}

	public static native void onAndroidAdvertiserIdFetched(String androidAdvertiserId);
}
