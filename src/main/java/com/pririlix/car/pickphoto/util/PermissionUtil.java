package com.pririlix.car.pickphoto.util;

/**
 * The picker's name for the app's permission helpers (camera permission, request code 12345).
 */
public class PermissionUtil extends com.pririlix.car.utils.PermissionUtil {
}
