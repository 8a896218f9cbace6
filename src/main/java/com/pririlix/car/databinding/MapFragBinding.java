/*
 * Connects the map_frag view tree to typed fields: a coordinator layout holding a map view, car
 * information frames, and locate and go buttons. The constructor maps the inflated tree through
 * sViewsWithIds and requests a first rebind, but executeBindings only takes and clears the dirty
 * bits and writes nothing to any view. setVariable accepts the bikeMode and user ids, the typed
 * setters keep no state, and onFieldChange sets a bit when an observed user reports a change. The
 * inflate and bind methods build instances and check the root tag.
 */
package com.pririlix.car.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.CoordinatorLayout;
import android.support.percent.PercentRelativeLayout;
import android.support.v4.widget.Space;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.pririlix.car.BR;
import com.pririlix.car.R;
import com.pririlix.car.bean.User;
import com.pririlix.car.widget.DarkenImageView;

public class MapFragBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps view ids to slots 1 to 13 of the bindings array; slot 0 is the root content, so
     * mapBindings is asked for 14 slots.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.map_view, 1);
        sViewsWithIds.put(R.id.car_info_frame, 2);
        sViewsWithIds.put(R.id.blank, 3);
        sViewsWithIds.put(R.id.car_info_frame_short, 4);
        sViewsWithIds.put(R.id.arrow_down, 5);
        sViewsWithIds.put(R.id.car_location_frame, 6);
        sViewsWithIds.put(R.id.car_location, 7);
        sViewsWithIds.put(R.id.car_distance, 8);
        sViewsWithIds.put(R.id.bn_car_locate, 9);
        sViewsWithIds.put(R.id.locate_progree, 10);
        sViewsWithIds.put(R.id.bn_locate, 11);
        sViewsWithIds.put(R.id.bn_go, 12);
        sViewsWithIds.put(R.id.bn_go1, 13);
    }
    // views
    @NonNull
    public final ImageView arrowDown;
    @NonNull
    public final Space blank;
    @NonNull
    public final ImageButton bnCarLocate;
    @NonNull
    public final TextView bnGo;
    @NonNull
    public final TextView bnGo1;
    @NonNull
    public final DarkenImageView bnLocate;
    @NonNull
    public final TextView carDistance;
    @NonNull
    public final PercentRelativeLayout carInfoFrame;
    @NonNull
    public final PercentRelativeLayout carInfoFrameShort;
    @NonNull
    public final TextView carLocation;
    @NonNull
    public final PercentRelativeLayout carLocationFrame;
    @NonNull
    public final CoordinatorLayout content;
    @NonNull
    public final DarkenImageView locateProgree;
    @NonNull
    public final MapView mapView;

    /**
     * Bit 0x1 is the user, 0x2 bikeMode and 0x4 a full rebind; -1 sets every bit until the
     * constructor's invalidateAll narrows it to 0x4.
     */
    private long mDirtyFlags = -1L;

    public MapFragBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // Reserves one observable slot, local field 0, which onFieldChange routes to onChangeUser.
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 14, sIncludes, sViewsWithIds);
        this.arrowDown = (ImageView) bindings[5];
        this.blank = (Space) bindings[3];
        this.bnCarLocate = (ImageButton) bindings[9];
        this.bnGo = (TextView) bindings[12];
        this.bnGo1 = (TextView) bindings[13];
        this.bnLocate = (DarkenImageView) bindings[11];
        this.carDistance = (TextView) bindings[8];
        this.carInfoFrame = (PercentRelativeLayout) bindings[2];
        this.carInfoFrameShort = (PercentRelativeLayout) bindings[4];
        this.carLocation = (TextView) bindings[7];
        this.carLocationFrame = (PercentRelativeLayout) bindings[6];
        this.content = (CoordinatorLayout) bindings[0];
        // Only the root has its tag set to null, since it is the one slot with no entry in
        // sViewsWithIds.
        this.content.setTag(null);
        this.locateProgree = (DarkenImageView) bindings[10];
        this.mapView = (MapView) bindings[1];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Replaces all pending bits with the full-rebind bit before asking for a rebind.
                mDirtyFlags = 0x4L;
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
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Both ids report success and fall through to the same break, so the passed value is
        // neither cast nor stored; any other id returns false.
        switch (variableId) {
            case BR.bikeMode :
            case BR.user :
                break;
            default:
                variableSet = false;
                break;
        }
        return variableSet;
    }

    public void setBikeMode(boolean bikeMode) {
    }
    /**
     * Returns a constant whatever was passed to setBikeMode, as getUser does with null.
     */
    public boolean getBikeMode() {
        return false;
    }

    public void setUser(@Nullable User user) {
    }
    @Nullable
    public User getUser() {
        return null;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Slot 0 is the only tracked field; any other slot returns false, which tells the caller
        // no rebind is needed.
        switch (localFieldId) {
            case 0 :
                return onChangeUser((User) object, fieldId);
        }
        return false;
    }
    private boolean onChangeUser(User User, int fieldId) {
        // Only a whole-object change (BR._all) sets bit 0x1 and returns true; a change reported
        // for a single property id sets nothing and returns false.
        switch (fieldId) {
            case BR._all: {
                synchronized(this) {
                        mDirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // Snapshots and clears the bits under the lock; no view depends on them, so the pass ends
        // there and hasPendingBindings then reports false.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    @NonNull
    public static MapFragBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Delegates with the default binding component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static MapFragBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return DataBindingUtil.<MapFragBinding>inflate(inflater, com.pririlix.car.R.layout.map_frag, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static MapFragBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static MapFragBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates without a parent, then bind checks that the root's tag names map_frag.
        return bind(inflater.inflate(com.pririlix.car.R.layout.map_frag, null, false), bindingComponent);
    }
    @NonNull
    public static MapFragBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static MapFragBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // A root whose tag is not this layout's marker, null included, throws instead of being
        // bound.
        if (!"layout/map_frag_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new MapFragBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): user
        flag 1 (0x2L): bikeMode
        flag 2 (0x4L): null
    flag mapping end*/
}
