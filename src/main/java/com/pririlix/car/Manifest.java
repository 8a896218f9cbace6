/*
 * Holds one permission name as a string constant in a nested class.
 */
package com.pririlix.car;

public final class Manifest {
    public static final class permission {
        /**
         * 个推SDK权限
         */
        public static final String car = "getui.permission.GetuiService.com.pririlix.car";
    }
}
