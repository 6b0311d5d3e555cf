/*
 * Groups the app's custom permission name strings as constants in a nested class, so code can
 * refer to each permission by a field instead of retyping its full dotted name.
 */
package com.belvolix.health;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "com.belvolix.health.permission.C2D_MESSAGE";
        public static final String MESSAGE = "com.belvolix.health.push.permission.MESSAGE";
        public static final String PUSH_WRITE_PROVIDER = "com.belvolix.health.permission.PUSH_WRITE_PROVIDER";

        public static final String PUSH_PROVIDER = "com.belvolix.health.permission.PUSH_PROVIDER";
        public static final String MIPUSH_RECEIVE = "com.belvolix.health.permission.MIPUSH_RECEIVE";
        public static final String PROCESS_PUSH_MSG = "com.belvolix.health.permission.PROCESS_PUSH_MSG";

    }
}
