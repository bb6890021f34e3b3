/*
 * Holds the fully qualified name of a custom permission as a string constant.
 */
package com.synodor.android;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.convoasia.android.permission.C2D_MESSAGE";
    }
}
