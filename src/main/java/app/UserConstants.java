/*
 * Android package names of the WhatsApp, Discord and Telegram messaging apps.
 */
package app;

public class UserConstants
{
	public static final String kAppIdWhatsapp 	= "com.whatsapp";
	public static final String kAppIdDiscord 	= "com.discord";
	public static final String kAppIdTelegram 	= "org.telegram.messenger";
}
