package com.eggheadgames.siren;

/**
 * Stand-in for Siren's alert types.
 */
public enum SirenAlertType {
    FORCE
}
