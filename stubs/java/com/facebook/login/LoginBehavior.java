package com.facebook.login;

/**
 * Stand-in for Facebook's login behaviours.
 */
public enum LoginBehavior {
    WEB_ONLY
}
