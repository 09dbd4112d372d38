package com.sybetix.android.krbtechtools;

public final class Manifest {
    /**
     * The custom permission name used for receiving cloud messages.
     */
    public static final class permission {
        /**
         * Permission to receive Google Cloud Messaging.
         */
        public static final String C2D_MESSAGE = "com.sybetix.android.krbtechtools.permission.C2D_MESSAGE";
    }
}
