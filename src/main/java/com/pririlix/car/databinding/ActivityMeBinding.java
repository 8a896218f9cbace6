/*
 * Binds the activity_me layout to a User and sets tvVerified to the verified or not_verified
 * string. The text reads verified only when the id, car deposit and licence statuses all equal
 * CM.AUTHED. These are checked in that order, and a later status is read only when every earlier
 * one matched. setUser and observed property changes OR bits into mDirtyFlags, and executeBindings
 * takes and clears them under the object lock. Here id is bit 0x2 and deposit 0x4, swapped
 * relative to ActivityMainBinding, so the masks are not interchangeable between the two.
 */
package com.pririlix.car.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pririlix.car.BR;
import com.pririlix.car.R;
import com.pririlix.car.bean.User;
import com.pririlix.car.utils.CM;
import com.pririlix.car.widget.CircleImageView;

public class ActivityMeBinding extends ViewDataBinding {

  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  /**
   * Maps view ids to slots in the mapBindings array. Slots 0 and 1 are the root and tvVerified,
   * the only views whose tags the constructor clears.
   */
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    sViewsWithIds.put(R.id.back, 2);
    sViewsWithIds.put(R.id.setting, 3);
    sViewsWithIds.put(R.id.tv_setting, 4);
    sViewsWithIds.put(R.id.user_head, 5);
    sViewsWithIds.put(R.id.user_nickname, 6);
    sViewsWithIds.put(R.id.clickable0, 7);
    sViewsWithIds.put(R.id.item0, 8);
    sViewsWithIds.put(R.id.clickable1, 9);
    sViewsWithIds.put(R.id.item1, 10);
    sViewsWithIds.put(R.id.clickable2, 11);
    sViewsWithIds.put(R.id.item2, 12);
    sViewsWithIds.put(R.id.clickable7, 13);
    sViewsWithIds.put(R.id.item7, 14);
    sViewsWithIds.put(R.id.clickable3, 15);
    sViewsWithIds.put(R.id.item3, 16);
    sViewsWithIds.put(R.id.clickable4, 17);
    sViewsWithIds.put(R.id.item4, 18);
    sViewsWithIds.put(R.id.clickable5, 19);
    sViewsWithIds.put(R.id.item5, 20);
  }
  // views
  public final ImageButton back;
  public final LinearLayout clickable0;
  public final LinearLayout clickable1;
  public final LinearLayout clickable2;
  public final LinearLayout clickable3;
  public final LinearLayout clickable4;
  public final LinearLayout clickable5;
  public final LinearLayout clickable7;
  public final com.pririlix.car.widget.recycler.NormalItemView item0;
  public final com.pririlix.car.widget.recycler.NormalItemView item1;
  public final com.pririlix.car.widget.recycler.NormalItemView item2;
  public final com.pririlix.car.widget.recycler.NormalItemView item3;
  public final com.pririlix.car.widget.recycler.NormalItemView item4;
  public final com.pririlix.car.widget.recycler.NormalItemView item5;
  public final com.pririlix.car.widget.recycler.NormalItemView item7;
  public final ImageButton setting;
  public final TextView tvSetting;
  public final TextView tvVerified;
  public final CircleImageView userHead;
  public final TextView userNickname;
  // variables
  private com.pririlix.car.bean.User mUser;
  /**
   * Starts at -1 so everything is pending until the constructor's invalidateAll sets it to 0x10.
   */
  private long mDirtyFlags = -1;
  private final LinearLayout rootLayout;

  public ActivityMeBinding(DataBindingComponent bindingComponent, View root) {
    // One observable slot, slot 0, is reserved for the user.
    super(bindingComponent, root, 1);
    // 21 slots cover indices 0 to 20, the highest index in sViewsWithIds.
    final Object[] bindings = mapBindings(bindingComponent, root, 21, sIncludes, sViewsWithIds);
    this.back = (ImageButton) bindings[2];
    this.clickable0 = (LinearLayout) bindings[7];
    this.clickable1 = (LinearLayout) bindings[9];
    this.clickable2 = (LinearLayout) bindings[11];
    this.clickable3 = (LinearLayout) bindings[15];
    this.clickable4 = (LinearLayout) bindings[17];
    this.clickable5 = (LinearLayout) bindings[19];
    this.clickable7 = (LinearLayout) bindings[13];
    this.item0 = (com.pririlix.car.widget.recycler.NormalItemView) bindings[8];
    this.item1 = (com.pririlix.car.widget.recycler.NormalItemView) bindings[10];
    this.item2 = (com.pririlix.car.widget.recycler.NormalItemView) bindings[12];
    this.item3 = (com.pririlix.car.widget.recycler.NormalItemView) bindings[16];
    this.item4 = (com.pririlix.car.widget.recycler.NormalItemView) bindings[18];
    this.item5 = (com.pririlix.car.widget.recycler.NormalItemView) bindings[20];
    this.item7 = (com.pririlix.car.widget.recycler.NormalItemView) bindings[14];
    this.rootLayout = (LinearLayout) bindings[0];
    this.rootLayout.setTag(null);
    this.setting = (ImageButton) bindings[3];
    this.tvSetting = (TextView) bindings[4];
    this.tvVerified = (TextView) bindings[1];
    // tvVerified is located by tag rather than id, and that tag is cleared once it is held in the
    // field.
    this.tvVerified.setTag(null);
    this.userHead = (CircleImageView) bindings[5];
    this.userNickname = (TextView) bindings[6];
    setRootTag(root);
    // Guarantees tvVerified gets text on the first pass even if no user is ever set.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Assigns 0x10, which meets the 0x1f mask in executeBindings and so forces the whole
        // chain.
        mDirtyFlags = 0x10L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      return mDirtyFlags != 0;
    }
  }

  @Override
  public boolean setVariable(int variableId, Object variable)  {
    boolean variableSet = true;
      // Only the user variable is accepted; other ids return false and change nothing.
      if (BR.user == variableId) {
        setUser((com.pririlix.car.bean.User) variable);
      }
      else {
        variableSet = false;
      }
    return variableSet;
  }

  public void setUser(com.pririlix.car.bean.User User) {
    // Shifts the slot 0 observer to the new user so its status changes reach onFieldChange.
    updateRegistration(0, User);
    this.mUser = User;
    synchronized(this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.user);
    super.requestRebind();
  }

  public com.pririlix.car.bean.User getUser() {
    return mUser;
  }

  @Override
  protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    // Slot 0 is the only slot; others report no change.
    switch (localFieldId) {
      case 0 :
        return onChangeUser((com.pririlix.car.bean.User) object, fieldId);
    }
    return false;
  }
  private boolean onChangeUser(com.pririlix.car.bean.User User, int fieldId) {
    // Any of the three statuses, or a whole-user change, marks a bit and requests a rebind. Other
    // properties return false.
    switch (fieldId) {
      case BR._all: {
        synchronized(this) {
          mDirtyFlags |= 0x1L;
        }
        return true;
      }
      case BR.carDepositStatus: {
        synchronized(this) {
          mDirtyFlags |= 0x4L;
        }
        return true;
      }
      case BR.idStatus: {
        synchronized(this) {
          mDirtyFlags |= 0x2L;
        }
        return true;
      }
      case BR.licenseStatus: {
        synchronized(this) {
          mDirtyFlags |= 0x8L;
        }
        return true;
      }
    }
    return false;
  }

  @Override
  protected void executeBindings() {
    long dirtyFlags = 0;
    synchronized(this) {
      // Snapshot and clear under the lock, so updates during this pass schedule another pass
      // instead of being dropped.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    String verifiedText = null;
    int userIdStatusIntValue = 0;
    boolean userLicenseVerifiedStatus = false;
    boolean userIdAndCarDepositAuthed = false;
    boolean userIdVerifiedStatus = false;
    int userLicenseStatusIntValue = 0;
    int authedValue = 0;
    boolean userCarDepositVerifiedStatus = false;
    int userCarDepositStatusIntValue = 0;
    User user = mUser;

    // Every test in this method uses 0x1f, so any marked input recomputes the whole chain.
    if ((dirtyFlags & 0x1fL) != 0) {
        // authedValue is set only here; outside this block it stays 0.
        authedValue = CM.AUTHED;
        // Re-registers the current user in slot 0 so its changes keep being observed.
        updateRegistration(0, user);
        if (user != null) {
            userIdStatusIntValue = user.getIdStatus();
        }
        userIdVerifiedStatus = userIdStatusIntValue == authedValue;
        if ((dirtyFlags & 0x1fL) != 0) {
            // Bit 0x400 records that the id matched; the deposit block below keys on it.
            if (userIdVerifiedStatus) {
                    dirtyFlags |= 0x400L;
            }
            else {
                    dirtyFlags |= 0x200L;
            }
        }
    }
    // the deposit status is only read when the id status is authed
    if ((dirtyFlags & 0x400L) != 0) {
        if (user != null) {
            userCarDepositStatusIntValue = user.getCarDepositStatus();
        }
        // A null user leaves the deposit status at 0, which is then compared as is.
        userCarDepositVerifiedStatus = userCarDepositStatusIntValue == authedValue;
    }
    if ((dirtyFlags & 0x1fL) != 0) {
        // When the id failed, the result is forced to false, because the deposit flag was never
        // computed and still holds its default.
        userIdAndCarDepositAuthed = userIdVerifiedStatus ? userCarDepositVerifiedStatus : false;
        if ((dirtyFlags & 0x1fL) != 0) {
            if (userIdAndCarDepositAuthed) {
                    dirtyFlags |= 0x100L;
            }
            else {
                    dirtyFlags |= 0x80L;
            }
        }
    }
    // the license status is only read when id and deposit are authed
    if ((dirtyFlags & 0x100L) != 0) {
        if (user != null) {
            userLicenseStatusIntValue = user.getLicenseStatus();
        }
        userLicenseVerifiedStatus = userLicenseStatusIntValue == authedValue;
    }
    if ((dirtyFlags & 0x1fL) != 0) {
        // For example, id and deposit authed but licence not authed gives not_verified; all three
        // authed gives verified.
        boolean userAllAuthed = userIdAndCarDepositAuthed ? userLicenseVerifiedStatus : false;
        if ((dirtyFlags & 0x1fL) != 0) {
            if (userAllAuthed) {
                    dirtyFlags |= 0x40L;
            }
            else {
                    dirtyFlags |= 0x20L;
            }
        }
        // Both strings are loaded from tvVerified's resources, so they follow that view's current
        // configuration.
        verifiedText = userAllAuthed
                ? tvVerified.getResources().getString(R.string.verified)
                : tvVerified.getResources().getString(R.string.not_verified);
    }
    if ((dirtyFlags & 0x1fL) != 0) {
        // The text is written only when some input was marked, through the binding adapter rather
        // than by calling setText directly.
        TextViewBindingAdapter.setText(this.tvVerified, verifiedText);
    }
  }

  public static ActivityMeBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    // Uses the default binding component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  public static ActivityMeBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot,
      DataBindingComponent bindingComponent) {
    // DataBindingUtil inflates the layout, optionally attaches it to root, and returns its
    // binding.
    return (ActivityMeBinding) DataBindingUtil.inflate(inflater, R.layout.activity_me, root, attachToRoot,
        bindingComponent);
  }

  public static ActivityMeBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  public static ActivityMeBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
    // Inflates without a parent or attachment, then binds the resulting root.
    return bind(inflater.inflate(R.layout.activity_me, null, false), bindingComponent);
  }

  public static ActivityMeBinding bind(View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static ActivityMeBinding bind(View view, DataBindingComponent bindingComponent) {
    // Rejects any view not tagged as this layout's root, including an untagged one, with a
    // RuntimeException.
    if (!"layout/activity_me_0".equals(view.getTag())) {
      throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
    return new ActivityMeBinding(bindingComponent, view);
  }
}
