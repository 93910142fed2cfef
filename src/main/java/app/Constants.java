/*
 * String constants shared across the app, including the data-payload keys that the Firebase
 * messaging service reads from data-only push messages.
 */
package app;

public final class Constants
{
	public static final String kEmptyString = "";

	public static final String kGoogleServerIDPlayFab = "YOUR_GOOGLE_SERVER_CLIENT_ID.apps.googleusercontent.com";

	public static final String kPlayFabUserNotificationId				= "Id";
	public static final String kPlayFabUserNotificationTitle			= "Title";
	public static final String kPlayFabUserNotificationText				= "Text";
	public static final String kPlayFabUserNotificationPushText			= "PushText";
	/**
	 * Only a value of exactly "true" stops the system notification from being shown.
	 */
	public static final String kPlayFabUserNotificationSilent			= "Silent";
}
