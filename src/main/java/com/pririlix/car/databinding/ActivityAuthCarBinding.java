/*
 * Binds one observable User to the activity_auth_car layout and shows its id status, license
 * status and car deposit status on three TextViews (tvAuth1, mboundView2, tvAuth2), each as text,
 * text color and outlined background. setUser and the property-change callbacks only OR bits into
 * mDirtyFlags and request a rebind. executeBindings later takes and clears those bits, then
 * recomputes only the views whose bits are set. mDirtyFlags is the state these callers share, and
 * it is only touched inside synchronized(this). Instances come from inflate or bind, whose
 * constructor maps the views and calls invalidateAll so that the first pass fills every view.
 */
package com.pririlix.car.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.DynamicUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.databinding.adapters.ViewBindingAdapter;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pririlix.car.BR;
import com.pririlix.car.R;
import com.pririlix.car.bean.User;
import com.pririlix.car.utils.CM;

public class ActivityAuthCarBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * View ids with no binding expression, mapped to slots 4 to 7 of the array that mapBindings
     * fills; slots 0 to 3 hold the root and the three bound TextViews, as the constructor reads
     * them.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.item0, 4);
        sViewsWithIds.put(R.id.divider, 5);
        sViewsWithIds.put(R.id.item1, 6);
        sViewsWithIds.put(R.id.item2, 7);
    }

    private final LinearLayout mboundView0;
    /**
     * Shows the license status and is refreshed when any bit of mask 0x15 (user, licenseStatus,
     * invalidateAll) is set.
     */
    private final TextView mboundView2;
    public final View divider;
    public final LinearLayout item0;
    public final LinearLayout item1;
    public final LinearLayout item2;
    /**
     * Shows the id status and is refreshed for mask 0x13 (user, idStatus, invalidateAll).
     */
    public final TextView tvAuth1;
    /**
     * Shows the car deposit status and is refreshed for mask 0x19 (user, carDepositStatus,
     * invalidateAll).
     */
    public final TextView tvAuth2;
    // flag 0x1: user, 0x2: user.idStatus, 0x4: user.licenseStatus, 0x8: user.carDepositStatus, 0x10: invalidateAll
    private long mDirtyFlags = -1;
    /**
     * The bound user, which may be null; in that case every status keeps its default of 0 during
     * executeBindings.
     */
    private User mUser;

    public ActivityAuthCarBinding(DataBindingComponent bindingComponent, View root) {
        // The 1 passed to super reserves one observer slot, local field id 0, which setUser and
        // onFieldChange use for the user.
        super(bindingComponent, root, 1);
        // Fills an 8-entry array in which tagged views sit at their tag index and the untagged
        // ones at the slots given by sViewsWithIds.
        final Object[] bindings = mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds);
        this.divider = (View) bindings[5];
        this.item0 = (LinearLayout) bindings[4];
        this.item1 = (LinearLayout) bindings[6];
        this.item2 = (LinearLayout) bindings[7];
        this.mboundView0 = (LinearLayout) bindings[0];
        // Each bound view's tag is cleared after mapping, while the root instead receives the
        // binding through setRootTag.
        this.mboundView0.setTag(null);
        this.mboundView2 = (TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.tvAuth1 = (TextView) bindings[1];
        this.tvAuth1.setTag(null);
        this.tvAuth2 = (TextView) bindings[3];
        this.tvAuth2.setTag(null);
        setRootTag(root);
        // Starts with every view pending, so the first executeBindings fills all three TextViews.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns rather than ORs; 0x10 on its own already falls inside each view's mask
            // (0x13, 0x15, 0x19), so all three views refresh.
            mDirtyFlags = 0x10L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any bit left here by setUser, a property change or invalidateAll has not yet been
            // consumed by executeBindings.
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
            case BR.user:
                setUser((User) variable);
                break;
            default:
                // Any id other than BR.user returns false, which tells the caller that this layout
                // has no such variable.
                variableSet = false;
                break;
        }
        return variableSet;
    }

    public void setUser(User User) {
        // Moves observer slot 0 from the previous user to this one, so that later property changes
        // on it arrive at onFieldChange.
        updateRegistration(0, User);
        this.mUser = User;
        synchronized (this) {
            // Bit 0x1 falls inside all three view masks, so a new user refreshes every status
            // view.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.user);
        // Schedules executeBindings instead of running it now, so several updates can share one
        // pass.
        super.requestRebind();
    }

    public User getUser() {
        return mUser;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Local field id 0 is the user registered in setUser; no other slot exists, so any other
        // id is ignored.
        switch (localFieldId) {
            case 0:
                return onChangeUser((User) object, fieldId);
        }
        return false;
    }

    private boolean onChangeUser(User User, int fieldId) {
        // Each known property sets only its own bit, so only its view is rebuilt, and BR._all maps
        // to the same bit as a new user; returning true asks for a rebind, while an unknown
        // property returns false and changes nothing.
        if (fieldId == BR._all) {
            // whole object
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        } else if (fieldId == BR.carDepositStatus) {
            // carDepositStatus
            synchronized (this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        } else if (fieldId == BR.idStatus) {
            // idStatus
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        } else if (fieldId == BR.licenseStatus) {
            // licenseStatus
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // Takes and clears the pending bits under the lock, so a change that arrives while this
        // pass runs sets fresh bits and is picked up by a later pass instead of being lost.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // These defaults stay unused for any group that is not dirty, because each setter block at
        // the end is guarded by the same mask.
        String depositUnpaidOrRefundingText = null;
        String licenseStatusText = null;
        Drawable idStatusBackground = null;
        String licenseAuthingOrOtherText = null;
        int authFailed = 0;
        String idAuthingOrOtherText = null;
        String idFailedOrNotUploadedText = null;
        int idStatus = 0;
        boolean licenseAuthed = false;
        Drawable licenseStatusBackground = null;
        boolean idAuthed = false;
        int licenseStatus = 0;
        int authed = 0;
        String licenseFailedOrNotUploadedText = null;
        boolean idAuthing = false;
        boolean depositPaid = false;
        int idStatusTextColor = 0;
        int carDepositStatus = 0;
        // Read once, so the whole pass works on a single user reference.
        User user = mUser;
        int depositTextColor = 0;
        int notAuth = 0;
        int licenseStatusTextColor = 0;
        boolean licenseAuthing = false;
        String idStatusText = null;
        Drawable depositBackground = null;
        String depositText = null;

        // The CM constants are only needed for the id and license comparisons; a deposit-only
        // change (0x8) skips them, since the deposit is compared with the literals 1 and 0.
        if ((dirtyFlags & 0x17L) != 0) {
            authFailed = CM.AUTH_FAILED;
            authed = CM.AUTHED;
            notAuth = CM.NOT_AUTH;
        }
        boolean idFailed;
        boolean licenseFailed;
        if ((dirtyFlags & 0x1fL) != 0) {
            if ((dirtyFlags & 0x13L) != 0) {
                if (user != null) {
                    // With a null user, idStatus stays 0 and is compared with the constants as it
                    // is.
                    idStatus = user.getIdStatus();
                }
                idFailed = idStatus == authFailed;
                idAuthed = idStatus == authed;
                boolean idNotAuth = idStatus == notAuth;
                if ((dirtyFlags & 0x2000L) != 0) {
                    if (idFailed) {
                        dirtyFlags |= 0x10000L;
                    } else {
                        dirtyFlags |= 0x8000L;
                    }
                }
                if ((dirtyFlags & 0x13L) != 0) {
                    // Bit 0x8000000 exists only in this local copy and marks the id as not
                    // certified, which triggers the check for the in-review state further down.
                    if (idAuthed) {
                        dirtyFlags |= 0x10000000L;
                    } else {
                        dirtyFlags |= 0x8000000L;
                    }
                }
                // Red outline and red text go to a status that is not authenticated or has failed;
                // any other value, including in review and certified, gets green. Example:
                // idStatus equal to CM.AUTHING gives green styling and, further down, the
                // in-review label.
                boolean idNotAuthOrFailed = idNotAuth | idFailed;
                if ((dirtyFlags & 0x13L) != 0) {
                    if (idNotAuthOrFailed) {
                        dirtyFlags = dirtyFlags | 0x400L | 0x400000L;
                    } else {
                        dirtyFlags = dirtyFlags | 0x200L | 0x200000L;
                    }
                }
                if (idNotAuthOrFailed) {
                    idStatusBackground = DynamicUtil.getDrawableFromResource(tvAuth1, R.drawable.bg_stroke_round_red);
                } else {
                    idStatusBackground = DynamicUtil.getDrawableFromResource(tvAuth1, R.drawable.bg_stroke_round_green);
                }
                if (idNotAuthOrFailed) {
                    idStatusTextColor = DynamicUtil.getColorFromResource(tvAuth1, R.color.red);
                } else {
                    idStatusTextColor = DynamicUtil.getColorFromResource(tvAuth1, R.color.green_common);
                }
            }
            // The license group (0x15) repeats the id logic for mboundView2, and bit 0x80 marks
            // the license as not certified.
            if ((dirtyFlags & 0x15L) != 0) {
                if (user != null) {
                    licenseStatus = user.getLicenseStatus();
                }
                boolean licenseNotAuth = licenseStatus == notAuth;
                licenseAuthed = licenseStatus == authed;
                licenseFailed = licenseStatus == authFailed;
                if ((dirtyFlags & 0x15L) != 0) {
                    if (licenseAuthed) {
                        dirtyFlags |= 0x100L;
                    } else {
                        dirtyFlags |= 0x80L;
                    }
                }
                if ((dirtyFlags & 0x800L) != 0) {
                    if (licenseFailed) {
                        dirtyFlags |= 0x100000L;
                    } else {
                        dirtyFlags |= 0x80000L;
                    }
                }
                boolean licenseNotAuthOrFailed = licenseNotAuth | licenseFailed;
                if ((dirtyFlags & 0x15L) != 0) {
                    if (licenseNotAuthOrFailed) {
                        dirtyFlags = dirtyFlags | 0x40000L | 0x4000000L;
                    } else {
                        dirtyFlags = dirtyFlags | 0x20000L | 0x2000000L;
                    }
                }
                if (licenseNotAuthOrFailed) {
                    licenseStatusBackground = DynamicUtil.getDrawableFromResource(mboundView2, R.drawable.bg_stroke_round_red);
                } else {
                    licenseStatusBackground = DynamicUtil.getDrawableFromResource(mboundView2, R.drawable.bg_stroke_round_green);
                }
                if (licenseNotAuthOrFailed) {
                    licenseStatusTextColor = DynamicUtil.getColorFromResource(mboundView2, R.color.red);
                } else {
                    licenseStatusTextColor = DynamicUtil.getColorFromResource(mboundView2, R.color.green_common);
                }
            }
            // In the deposit group (0x19), only the value 1 counts as paid and gets green; every
            // other value gets red.
            if ((dirtyFlags & 0x19L) != 0) {
                if (user != null) {
                    carDepositStatus = user.getCarDepositStatus();
                }
                depositPaid = carDepositStatus == 1;
                if ((dirtyFlags & 0x19L) != 0) {
                    if (depositPaid) {
                        // When the deposit is unpaid, bit 0x80000000 tells the block below to
                        // separate 0 from the other values.
                        dirtyFlags = dirtyFlags | 0x1000000L | 0x40000000L | 0x100000000L;
                    } else {
                        dirtyFlags = dirtyFlags | 0x800000L | 0x20000000L | 0x80000000L;
                    }
                }
                if (depositPaid) {
                    depositTextColor = DynamicUtil.getColorFromResource(tvAuth2, R.color.green_common);
                } else {
                    depositTextColor = DynamicUtil.getColorFromResource(tvAuth2, R.color.red);
                }
                if (depositPaid) {
                    depositBackground = DynamicUtil.getDrawableFromResource(tvAuth2, R.drawable.bg_stroke_round_green);
                } else {
                    depositBackground = DynamicUtil.getDrawableFromResource(tvAuth2, R.drawable.bg_stroke_round_red);
                }
            }
        }
        // Reached only when the id or the license is not certified; it loads CM.AUTHING and
        // registers the user in slot 0 again.
        if ((dirtyFlags & 0x8000080L) != 0) {
            int authing = CM.AUTHING;
            updateRegistration(0, user);
            if ((dirtyFlags & 0x8000000L) != 0) {
                if (user != null) {
                    idStatus = user.getIdStatus();
                }
                idAuthing = idStatus == authing;
                if ((dirtyFlags & 0x8000000L) != 0) {
                    // Bit 0x2000 marks the id as not in review, which then selects between the
                    // failed label and the not-uploaded label.
                    if (idAuthing) {
                        dirtyFlags |= 0x4000L;
                    } else {
                        dirtyFlags |= 0x2000L;
                    }
                }
            }
            if ((dirtyFlags & 0x80L) != 0) {
                if (user != null) {
                    licenseStatus = user.getLicenseStatus();
                }
                licenseAuthing = licenseStatus == authing;
                if ((dirtyFlags & 0x80L) != 0) {
                    if (licenseAuthing) {
                        dirtyFlags |= 0x1000L;
                    } else {
                        dirtyFlags |= 0x800L;
                    }
                }
            }
        }
        if ((dirtyFlags & 0x80000000L) != 0) {
            // Status 0 shows the unpaid literal, and any other unpaid value shows
            // R.string.refunding. Example: status 2 gives the refunding string with red styling.
            boolean depositUnpaid = carDepositStatus == 0;
            if ((dirtyFlags & 0x80000000L) != 0) {
                if (depositUnpaid) {
                    dirtyFlags |= 0x40L;
                } else {
                    dirtyFlags |= 0x20L;
                }
            }
            if (depositUnpaid) {
                depositUnpaidOrRefundingText = "未交纳";
            } else {
                depositUnpaidOrRefundingText = tvAuth2.getResources().getString(R.string.refunding);
            }
        }
        // A paid deposit overrides the text chosen above; otherwise the unpaid-or-refunding text
        // is used.
        if ((dirtyFlags & 0x19L) != 0) {
            if (depositPaid) {
                depositText = "已交纳";
            } else {
                depositText = depositUnpaidOrRefundingText;
            }
        }
        // Runs when the id (0x2000) or the license (0x800) is neither certified nor in review; a
        // status equal to CM.AUTH_FAILED gets the failed label, and any other value gets the
        // not-uploaded label.
        if ((dirtyFlags & 0x2800L) != 0) {
            authFailed = CM.AUTH_FAILED;
            if ((dirtyFlags & 0x2000L) != 0) {
                idFailed = idStatus == authFailed;
                if ((dirtyFlags & 0x2000L) != 0) {
                    if (idFailed) {
                        dirtyFlags |= 0x10000L;
                    } else {
                        dirtyFlags |= 0x8000L;
                    }
                }
                if (idFailed) {
                    idFailedOrNotUploadedText = "审核未过";
                } else {
                    idFailedOrNotUploadedText = "未上传";
                }
            }
            if ((dirtyFlags & 0x800L) != 0) {
                licenseFailed = licenseStatus == authFailed;
                if ((dirtyFlags & 0x800L) != 0) {
                    if (licenseFailed) {
                        dirtyFlags |= 0x100000L;
                    } else {
                        dirtyFlags |= 0x80000L;
                    }
                }
                if (licenseFailed) {
                    licenseFailedOrNotUploadedText = "审核未过";
                } else {
                    licenseFailedOrNotUploadedText = "未上传";
                }
            }
        }
        // Labels are built from the bottom up: in review beats the failed or not-uploaded text,
        // and certified, in the next blocks, beats both. Example: licenseStatus equal to
        // CM.AUTH_FAILED is neither certified nor in review, so it gets the failed literal with
        // red styling.
        if ((dirtyFlags & 0x80L) != 0) {
            if (licenseAuthing) {
                licenseAuthingOrOtherText = "审核中";
            } else {
                licenseAuthingOrOtherText = licenseFailedOrNotUploadedText;
            }
        }
        if ((dirtyFlags & 0x8000000L) != 0) {
            if (idAuthing) {
                idAuthingOrOtherText = "审核中";
            } else {
                idAuthingOrOtherText = idFailedOrNotUploadedText;
            }
        }
        if ((dirtyFlags & 0x15L) != 0) {
            if (licenseAuthed) {
                licenseStatusText = "已认证";
            } else {
                licenseStatusText = licenseAuthingOrOtherText;
            }
        }
        if ((dirtyFlags & 0x13L) != 0) {
            if (idAuthed) {
                idStatusText = "已认证";
            } else {
                idStatusText = idAuthingOrOtherText;
            }
        }
        // Each view is written only when its mask matches, so values left at their defaults above
        // never reach the screen.
        if ((dirtyFlags & 0x15L) != 0) {
            ViewBindingAdapter.setBackground(this.mboundView2, licenseStatusBackground);
            TextViewBindingAdapter.setText(this.mboundView2, licenseStatusText);
            this.mboundView2.setTextColor(licenseStatusTextColor);
        }
        if ((dirtyFlags & 0x13L) != 0) {
            ViewBindingAdapter.setBackground(this.tvAuth1, idStatusBackground);
            TextViewBindingAdapter.setText(this.tvAuth1, idStatusText);
            this.tvAuth1.setTextColor(idStatusTextColor);
        }
        if ((dirtyFlags & 0x19L) != 0) {
            ViewBindingAdapter.setBackground(this.tvAuth2, depositBackground);
            TextViewBindingAdapter.setText(this.tvAuth2, depositText);
            this.tvAuth2.setTextColor(depositTextColor);
        }
    }

    /**
     * The shorter overloads fall back to the default DataBindingComponent.
     */
    public static ActivityAuthCarBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static ActivityAuthCarBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot, DataBindingComponent bindingComponent) {
        return DataBindingUtil.<ActivityAuthCarBinding>inflate(inflater, R.layout.activity_auth_car, root, attachToRoot, bindingComponent);
    }

    public static ActivityAuthCarBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static ActivityAuthCarBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        // Inflates the layout without a parent and then binds the resulting root view.
        return bind(inflater.inflate(R.layout.activity_auth_car, null, false), bindingComponent);
    }

    public static ActivityAuthCarBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static ActivityAuthCarBinding bind(View view, DataBindingComponent bindingComponent) {
        // Only a root view inflated from activity_auth_car carries this tag; any other view,
        // including one with no tag, throws.
        if (!"layout/activity_auth_car_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityAuthCarBinding(bindingComponent, view);
    }
}
