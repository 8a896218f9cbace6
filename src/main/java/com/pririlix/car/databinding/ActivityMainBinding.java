/*
 * Binds the activity_main layout to a User and shows or hides five notice panels based on the
 * user's balance, id status, licence status and car deposit status. The constructor finds the
 * views once through mapBindings, and its invalidateAll call schedules a first pass. setUser and
 * observed property changes OR bits into mDirtyFlags: 0x1 for the whole user, 0x2 for deposit, 0x4
 * for id, 0x8 for licence and 0x10 for full invalidation. executeBindings later takes and clears
 * those bits under the object lock and recomputes only the visibilities whose inputs are marked.
 */
package com.pririlix.car.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.v4.widget.DrawerLayout;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pririlix.car.BR;
import com.pririlix.car.R;
import com.pririlix.car.bean.User;

public class ActivityMainBinding extends ViewDataBinding {

  private static final ViewDataBinding.IncludedLayouts sIncludes = null;
  /**
   * Maps view ids to their slot in the array mapBindings returns. Slots 0 to 5 hold the root and
   * the notice panels, which are not looked up by id here.
   */
  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    sViewsWithIds.put(R.id.drawerLayout, 6);
    sViewsWithIds.put(R.id.toolbar, 7);
    sViewsWithIds.put(R.id.back, 8);
    sViewsWithIds.put(R.id.map_frame, 9);
    sViewsWithIds.put(R.id.childtext, 10);
    sViewsWithIds.put(R.id.chid_warntv, 11);
    sViewsWithIds.put(R.id.bn_unlock, 12);
  }
  // views
  public final TextView back;
  public final com.pririlix.car.widget.recycler.CenteredTextView bnUnlock;
  public final TextView chidWarntv;
  public final RelativeLayout childtext;
  public final DrawerLayout drawerLayout;
  public final FrameLayout mapFrame;
  // variables
  private com.pririlix.car.bean.User mUser;
  /**
   * Starts at -1 so every bit reads as pending until the constructor's invalidateAll narrows it to
   * 0x10.
   */
  private long mDirtyFlags = -1;
  private final FrameLayout rootFrame;
  public final RelativeLayout notice1;
  public final RelativeLayout notice2;
  public final RelativeLayout notice3;
  public final RelativeLayout notice4;
  public final RelativeLayout notice8;
  public final RelativeLayout toolbar;

  public ActivityMainBinding(DataBindingComponent bindingComponent, View root) {
    // The 1 reserves a single observable slot, slot 0, which setUser and onFieldChange use for the
    // user.
    super(bindingComponent, root, 1);
    // 13 is the slot array size, covering indices 0 to 12, the highest index in sViewsWithIds.
    final Object[] bindings = mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds);
    this.back = (TextView) bindings[8];
    this.bnUnlock = (com.pririlix.car.widget.recycler.CenteredTextView) bindings[12];
    this.chidWarntv = (TextView) bindings[11];
    this.childtext = (RelativeLayout) bindings[10];
    this.drawerLayout = (DrawerLayout) bindings[6];
    this.mapFrame = (FrameLayout) bindings[9];
    this.rootFrame = (FrameLayout) bindings[0];
    // The root and the notice panels were located through their tags during mapBindings, and those
    // tags are cleared now that the fields hold the views.
    this.rootFrame.setTag(null);
    this.notice1 = (RelativeLayout) bindings[1];
    this.notice1.setTag(null);
    this.notice2 = (RelativeLayout) bindings[4];
    this.notice2.setTag(null);
    this.notice3 = (RelativeLayout) bindings[3];
    this.notice3.setTag(null);
    this.notice4 = (RelativeLayout) bindings[5];
    this.notice4.setTag(null);
    this.notice8 = (RelativeLayout) bindings[2];
    this.notice8.setTag(null);
    this.toolbar = (RelativeLayout) bindings[7];
    setRootTag(root);
    // Forces one full pass so the notice visibilities are applied even before any user is set.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
        // Assigns rather than ORs, and 0x10 alone satisfies every mask tested in executeBindings,
        // so all panels are recomputed.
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
      // Only the user variable is recognised; any other id changes nothing and returns false.
      if (BR.user == variableId) {
        setUser((com.pririlix.car.bean.User) variable);
      }
      else {
        variableSet = false;
      }
    return variableSet;
  }

  public void setUser(com.pririlix.car.bean.User User) {
    // Moves the observer in slot 0 onto this user so that its property changes arrive in
    // onFieldChange.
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
    // Only slot 0 is in use; any other slot reports no change.
    switch (localFieldId) {
      case 0 :
        return onChangeUser((com.pririlix.car.bean.User) object, fieldId);
    }
    return false;
  }
  /**
   * Each listed property sets its own dirty bit and returns true so a rebind follows. Properties
   * not listed, including balance, return false and request nothing.
   */
  private boolean onChangeUser(com.pririlix.car.bean.User User, int fieldId) {
    switch (fieldId) {
      case BR._all: {
        synchronized(this) {
          mDirtyFlags |= 0x1L;
        }
        return true;
      }
      case BR.carDepositStatus: {
        synchronized(this) {
          mDirtyFlags |= 0x2L;
        }
        return true;
      }
      case BR.idStatus: {
        synchronized(this) {
          mDirtyFlags |= 0x4L;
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
    // The snapshot and clear happen together under the lock, so a change that arrives during this
    // pass sets fresh bits for the next pass instead of being lost.
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    // visibility values: 0 = VISIBLE, 8 = GONE
    int userIdOrLicenseZeroVisibility = 0;
    int userBalanceVisibility = 0;
    int userIdOrLicenseMinusTwoVisibility = 0;
    int userIdStatusIntValue = 0;
    double userBalanceDouble = 0.0;
    int userLicenseStatusIntValue = 0;
    int userCarDepositStatusVisibility = 0;
    int userCarDepositStatusIntValue = 0;
    User user = mUser;
    int userIdOrLicenseMinusOneVisibility = 0;

    // 0x1f covers every input bit; each inner block tests only the bits its value depends on.
    if ((dirtyFlags & 0x1fL) != 0) {
        // 0x1d is user, id, licence and invalidation, so a deposit-only change skips this block.
        if ((dirtyFlags & 0x1dL) != 0) {
            // With a null user both statuses stay 0, so the zero panel shows.
            if (user != null) {
                userIdStatusIntValue = user.getIdStatus();
                userLicenseStatusIntValue = user.getLicenseStatus();
            }
            boolean userIdStatusZero = userIdStatusIntValue == 0;
            boolean userIdStatusMinusTwo = userIdStatusIntValue == -2;
            boolean userIdStatusMinusOne = userIdStatusIntValue == -1;
            boolean userLicenseStatusZero = userLicenseStatusIntValue == 0;
            boolean userLicenseStatusMinusTwo = userLicenseStatusIntValue == -2;
            boolean userLicenseStatusMinusOne = userLicenseStatusIntValue == -1;
            // A panel shows if either status has its value. For example, id -1 with licence 0
            // shows notice2 and notice3 and hides notice4.
            boolean userIdOrLicenseZero = userIdStatusZero | userLicenseStatusZero;
            boolean userIdOrLicenseMinusTwo = userIdStatusMinusTwo | userLicenseStatusMinusTwo;
            boolean userIdOrLicenseMinusOne = userIdStatusMinusOne | userLicenseStatusMinusOne;
            if ((dirtyFlags & 0x1dL) != 0) {
                if (userIdOrLicenseZero) {
                        dirtyFlags |= 0x40L;
                }
                else {
                        dirtyFlags |= 0x20L;
                }
            }
            if ((dirtyFlags & 0x1dL) != 0) {
                if (userIdOrLicenseMinusTwo) {
                        dirtyFlags |= 0x400L;
                }
                else {
                        dirtyFlags |= 0x200L;
                }
            }
            if ((dirtyFlags & 0x1dL) != 0) {
                if (userIdOrLicenseMinusOne) {
                        dirtyFlags |= 0x4000L;
                }
                else {
                        dirtyFlags |= 0x2000L;
                }
            }
            userIdOrLicenseZeroVisibility = userIdOrLicenseZero ? View.VISIBLE : View.GONE;
            userIdOrLicenseMinusTwoVisibility = userIdOrLicenseMinusTwo ? View.VISIBLE : View.GONE;
            userIdOrLicenseMinusOneVisibility = userIdOrLicenseMinusOne ? View.VISIBLE : View.GONE;
        }
        // 0x11 is only the whole user or invalidation, so balance is re-read only in those cases.
        if ((dirtyFlags & 0x11L) != 0) {
            if (user != null) {
                userBalanceDouble = user.getBalance();
            }
            boolean userBalanceNonNegative = userBalanceDouble >= 0.0;
            if ((dirtyFlags & 0x11L) != 0) {
                if (userBalanceNonNegative) {
                        dirtyFlags |= 0x100L;
                }
                else {
                        dirtyFlags |= 0x80L;
                }
            }
            // A negative balance shows notice1: -5.0 gives VISIBLE, while 0.0 or a null user gives
            // GONE.
            userBalanceVisibility = userBalanceNonNegative ? View.GONE : View.VISIBLE;
        }
        // 0x13 adds the deposit bit. Status 0, including the default for a null user, shows
        // notice8; any other value hides it.
        if ((dirtyFlags & 0x13L) != 0) {
            if (user != null) {
                userCarDepositStatusIntValue = user.getCarDepositStatus();
            }
            boolean userCarDepositStatusZero = userCarDepositStatusIntValue == 0;
            if ((dirtyFlags & 0x13L) != 0) {
                if (userCarDepositStatusZero) {
                        dirtyFlags |= 0x1000L;
                }
                else {
                        dirtyFlags |= 0x800L;
                }
            }
            userCarDepositStatusVisibility = userCarDepositStatusZero ? View.VISIBLE : View.GONE;
        }
    }
    // Views are touched only when their inputs were marked, so other panels keep their current
    // visibility.
    if ((dirtyFlags & 0x11L) != 0) {
        this.notice1.setVisibility(userBalanceVisibility);
    }
    // notice2 shows for status -1, notice3 for 0 and notice4 for -2, each looking at either id or
    // licence.
    if ((dirtyFlags & 0x1dL) != 0) {
        this.notice2.setVisibility(userIdOrLicenseMinusOneVisibility);
        this.notice3.setVisibility(userIdOrLicenseZeroVisibility);
        this.notice4.setVisibility(userIdOrLicenseMinusTwoVisibility);
    }
    if ((dirtyFlags & 0x13L) != 0) {
        this.notice8.setVisibility(userCarDepositStatusVisibility);
    }
  }

  public static ActivityMainBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
    // Falls back to the default binding component.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  public static ActivityMainBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot,
      DataBindingComponent bindingComponent) {
    // Inflating through DataBindingUtil attaches to root if requested and returns the binding for
    // this layout.
    return (ActivityMainBinding) DataBindingUtil.inflate(inflater, R.layout.activity_main, root, attachToRoot,
        bindingComponent);
  }

  public static ActivityMainBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  public static ActivityMainBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
    // Inflates with no parent and no attachment, then binds the new root.
    return bind(inflater.inflate(R.layout.activity_main, null, false), bindingComponent);
  }

  public static ActivityMainBinding bind(View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  public static ActivityMainBinding bind(View view, DataBindingComponent bindingComponent) {
    // The root must carry this layout's tag; any other view, or one with no tag, throws.
    if (!"layout/activity_main_0".equals(view.getTag())) {
      throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }
    return new ActivityMainBinding(bindingComponent, view);
  }
}
