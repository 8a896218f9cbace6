/*
 * Backs the settings screen by keeping its rows in step with one User object. setUser stores the
 * user, listens to it and marks it dirty, and onChangeUser turns change events for three status
 * fields into their own dirty bits. executeBindings then reads the user and writes right-hand
 * texts into the rows: name, phone, QQ and WeChat bind state, and a verified label. Every setter
 * and change path records bits in mDirtyFlags under the object lock and asks for a rebind, so
 * several changes can be applied in one later pass.
 */
package com.pririlix.car.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pririlix.car.BR;
import com.pririlix.car.R;
import com.pririlix.car.bean.User;
import com.pririlix.car.utils.CM;
import com.pririlix.car.widget.CircleImageView;
import com.pririlix.car.widget.recycler.NormalItemView;

public class ActivitySettingBinding extends ViewDataBinding {
    /**
     * Null because the layout pulls in no included layouts.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes;

    /**
     * Maps view ids to slots 6 to 11 of the bindings array for views that bind no data but still
     * get a field.
     */
    private static final SparseIntArray sViewsWithIds;

    public final LinearLayout activitySetting;

    public final View divider;

    public final Button exitLogin;

    public final ImageView imgRight;

    private User mUser;

    public final NormalItemView settingAptitude;

    public final LinearLayout settingImage;

    public final NormalItemView settingName;

    public final NormalItemView settingPhone;

    public final NormalItemView settingQQ;

    public final NormalItemView settingWeChat;

    public final TextView tvRight;

    public final CircleImageView userHead;
    // runtime
    private long mDirtyFlags = -1;

    public ActivitySettingBinding(DataBindingComponent bindingComponent, View root) {
        // The 1 reserves one observed-object slot, slot 0, which setUser and executeBindings fill
        // with the user.
        super(bindingComponent, root, 1);
        // Slots 0 to 5 come from views tagged in the layout and slots 6 to 11 from sViewsWithIds,
        // giving 12 in all. Clearing the tags afterwards leaves those views free for other uses of
        // setTag.
        Object[] bindings = mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds);
        this.activitySetting = (LinearLayout) bindings[0];
        this.activitySetting.setTag(null);
        this.divider = (View) bindings[10];
        this.exitLogin = (Button) bindings[11];
        this.imgRight = (ImageView) bindings[9];
        this.settingAptitude = (NormalItemView) bindings[3];
        this.settingAptitude.setTag(null);
        this.settingImage = (LinearLayout) bindings[6];
        this.settingName = (NormalItemView) bindings[1];
        this.settingName.setTag(null);
        this.settingPhone = (NormalItemView) bindings[2];
        this.settingPhone.setTag(null);
        this.settingQQ = (NormalItemView) bindings[5];
        this.settingQQ.setTag(null);
        this.settingWeChat = (NormalItemView) bindings[4];
        this.settingWeChat.setTag(null);
        this.tvRight = (TextView) bindings[8];
        this.userHead = (CircleImageView) bindings[7];
        setRootTag(root);
        // Marks everything dirty so the first pass fills every bound row even before a user is
        // set.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs, because 0x10 alone already falls inside both the 0x11 and
            // the 0x1f tests in executeBindings.
            mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        switch (variableId) {
            // Any other variable id returns false so the caller can tell the variable does not
            // belong to this layout.
            case BR.user:
                setUser((User) variable);
                break;
            default:
                variableSet = false;
        }
        return variableSet;
    }

    public void setUser(User User) {
        // Moves the listener in slot 0 from the old user to the new one, so property changes of
        // the new user reach onFieldChange.
        updateRegistration(0, User);
        this.mUser = User;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.user);
        super.requestRebind();
    }

    public User getUser() {
        return mUser;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the only registered slot, so every event for an observed object is a User
        // event.
        switch (localFieldId) {
            case 0:
                return onChangeUser((User) object, fieldId);
        }
        return false;
    }

    private boolean onChangeUser(User User, int fieldId) {
        // A change of one status field sets only its own bit. That bit falls inside 0x1f but not
        // 0x11, so only the verified label is refreshed and the four text rows are left as they
        // are.
        if (fieldId == BR._all) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        } else if (fieldId == BR.carDepositStatus) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        } else if (fieldId == BR.idStatus) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        } else if (fieldId == BR.licenseStatus) {
            synchronized (this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Takes a copy of the flags and clears them under the lock. A change that arrives
            // during the pass sets fresh bits and causes another pass instead of being lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        int userWxbind = 0;
        String qqBindText = null;
        String weChatBindText = null;
        int userIdStatus = 0;
        boolean licenseAuthedBoolean = false;
        boolean idAndDepositAuthed = false;
        String userNickname = null;
        String mobile = null;
        boolean idAuthedBoolean = false;
        int userLicenseStatus = 0;
        int authedStatus = 0;
        int userQqbind = 0;
        boolean depositAuthedBoolean = false;
        int userCarDepositStatus = 0;
        User user = mUser;
        String aptitudeVerified = null;

        // 0x1f holds every input bit, so the verified label is rebuilt on any change. Registering
        // the user again keeps slot 0 pointing at mUser.
        if ((dirtyFlags & 0x1fL) != 0) {
            authedStatus = CM.AUTHED;
            updateRegistration(0, user);
            if ((dirtyFlags & 0x11L) != 0) {
                // With a null user the bind values stay 0 and both rows read not_bind, and
                // nickname and mobile are written as null.
                if (user != null) {
                    userWxbind = user.getWxbind();
                    userNickname = user.getNickname();
                    mobile = user.getMobile();
                    userQqbind = user.getQqbind();
                }

                boolean wxBindNumInt0 = userWxbind == 0;
                boolean qqBindNumInt0 = userQqbind == 0;
                if ((dirtyFlags & 0x11L) != 0) {
                    if (wxBindNumInt0) {
                        dirtyFlags |= 0x400L;
                    } else {
                        dirtyFlags |= 0x200L;
                    }
                }
                if ((dirtyFlags & 0x11L) != 0) {
                    if (qqBindNumInt0) {
                        dirtyFlags |= 0x40L;
                    } else {
                        dirtyFlags |= 0x20L;
                    }
                }

                if (wxBindNumInt0) {
                    weChatBindText = settingWeChat.getResources().getString(R.string.not_bind);
                } else {
                    weChatBindText = settingWeChat.getResources().getString(R.string.bind);
                }
                if (qqBindNumInt0) {
                    qqBindText = settingQQ.getResources().getString(R.string.not_bind);
                } else {
                    qqBindText = settingQQ.getResources().getString(R.string.bind);
                }
            }

            if (user != null) {
                userIdStatus = user.getIdStatus();
            }
            // The checks run one after another: the car deposit status is read only when idStatus
            // equals CM.AUTHED (bit 0x1000). Otherwise depositAuthedBoolean stays false.
            idAuthedBoolean = userIdStatus == authedStatus;
            if ((dirtyFlags & 0x1fL) != 0) {
                if (idAuthedBoolean) {
                    dirtyFlags |= 0x1000L;
                } else {
                    dirtyFlags |= 0x800L;
                }
            }
        }
        if ((dirtyFlags & 0x1000L) != 0) {
            if (user != null) {
                userCarDepositStatus = user.getCarDepositStatus();
            }
            depositAuthedBoolean = userCarDepositStatus == authedStatus;
        }
        if ((dirtyFlags & 0x1fL) != 0) {
            idAndDepositAuthed = idAuthedBoolean ? depositAuthedBoolean : false;
            if ((dirtyFlags & 0x1fL) != 0) {
                if (idAndDepositAuthed) {
                    dirtyFlags |= 0x100L;
                } else {
                    dirtyFlags |= 0x80L;
                }
            }
        }
        // Bit 0x100 is set only when both id and deposit are authed. With id authed and deposit
        // not authed, for example, 0x80 is set instead, the licence is never read and the label
        // falls to not_verified.
        if ((dirtyFlags & 0x100L) != 0) {
            if (user != null) {
                userLicenseStatus = user.getLicenseStatus();
            }
            licenseAuthedBoolean = userLicenseStatus == authedStatus;
        }
        if ((dirtyFlags & 0x1fL) != 0) {
            // verified only when id, car deposit and licence are all authed
            boolean aptitudeVerifiedBoolean = idAndDepositAuthed ? licenseAuthedBoolean : false;
            if ((dirtyFlags & 0x1fL) != 0) {
                if (aptitudeVerifiedBoolean) {
                    dirtyFlags |= 0x4000L;
                } else {
                    dirtyFlags |= 0x2000L;
                }
            }

            if (aptitudeVerifiedBoolean) {
                aptitudeVerified = settingAptitude.getResources().getString(R.string.verified);
            } else {
                aptitudeVerified = settingAptitude.getResources().getString(R.string.not_verified);
            }
        }

        if ((dirtyFlags & 0x1fL) != 0) {
            this.settingAptitude.setRightText(aptitudeVerified);
        }
        // Runs only for a new user or a full refresh. A single status-field event skips it because
        // its bit lies outside 0x11.
        if ((dirtyFlags & 0x11L) != 0) {
            this.settingName.setRightText(userNickname);
            this.settingPhone.setRightText(mobile);
            this.settingQQ.setRightText(qqBindText);
            this.settingWeChat.setRightText(weChatBindText);
        }
    }

    public static ActivitySettingBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        // Uses the app-wide default component and keeps the caller's parent and attach choice.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static ActivitySettingBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot,
                                                 DataBindingComponent bindingComponent) {
        return DataBindingUtil.<ActivitySettingBinding>inflate(inflater,
                R.layout.activity_setting, root, attachToRoot, bindingComponent);
    }

    public static ActivitySettingBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static ActivitySettingBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates with no parent, so layout params that depend on a parent are not applied.
        return bind(inflater.inflate(R.layout.activity_setting, null, false), bindingComponent);
    }

    public static ActivitySettingBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static ActivitySettingBinding bind(View view, DataBindingComponent bindingComponent) {
        // Only a root inflated from activity_setting carries this tag. Any other view throws
        // before a binding is built over the wrong hierarchy.
        if (!"layout/activity_setting_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivitySettingBinding(bindingComponent, view);
    }

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.setting_image, 6);
        sViewsWithIds.put(R.id.user_head, 7);
        sViewsWithIds.put(R.id.tvRight, 8);
        sViewsWithIds.put(R.id.imgRight, 9);
        sViewsWithIds.put(R.id.divider, 10);
        sViewsWithIds.put(R.id.exit_Login, 11);
    }
}
