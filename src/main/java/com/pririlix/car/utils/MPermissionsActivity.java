package com.pririlix.car.utils;

import com.pririlix.car.ui.BaseActivity;

/**
 * Base of the screens that ask for runtime permissions (PickCarActivity). The requests and their
 * checks are made through PermissionUtil.
 */
public abstract class MPermissionsActivity extends BaseActivity {
}
