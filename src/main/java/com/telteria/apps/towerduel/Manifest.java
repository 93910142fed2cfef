/*
 * Exposes the app-specific C2D_MESSAGE permission name as a compile-time string constant.
 */
package com.telteria.apps.towerduel;

public final class Manifest {
    public static final class permission {
        public final static String C2D_MESSAGE="com.telteria.apps.towerduel.permission.C2D_MESSAGE";
    }
}
