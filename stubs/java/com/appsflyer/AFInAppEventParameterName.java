package com.appsflyer;

/**
 * Stand-in for AppsFlyer's event parameter names.
 */
public final class AFInAppEventParameterName {
    public static final String CONTENT_TYPE = "af_content_type";
}
