/*
 * Connects the layout_carusingtime view tree to typed fields and shows a Car's plate number and
 * model in two text views. The constructor maps the inflated tree into an array indexed through
 * sViewsWithIds, casts each slot to its field, then calls invalidateAll so the first rebind fills
 * the texts. setCar, or setVariable with BR.car, stores the Car and sets a dirty bit.
 * executeBindings later takes and clears the bits under the instance lock and writes the texts.
 * The static inflate and bind methods build instances, and bind rejects a view whose tag does not
 * name this layout.
 */
package com.pririlix.car.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pririlix.car.BR;
import com.pririlix.car.R;
import com.pririlix.car.bean.Car;

public class LayoutCarusingtimeBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its slot in the bindings array; slots 0 to 2 have no entry because the
     * root and the two text views (carName at 1, carCode at 2) are found by tag, so the array
     * needs 32 slots, 0 through 31.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    static {
        sViewsWithIds.put(R.id.view1, 3);
        sViewsWithIds.put(R.id.relative, 4);
        sViewsWithIds.put(R.id.title, 5);
        sViewsWithIds.put(R.id.title_righttext, 6);
        sViewsWithIds.put(R.id.change, 7);
        sViewsWithIds.put(R.id.view4, 8);
        sViewsWithIds.put(R.id.view5, 9);
        sViewsWithIds.put(R.id.order_money1, 10);
        sViewsWithIds.put(R.id.order_time1, 11);
        sViewsWithIds.put(R.id.refresh, 12);
        sViewsWithIds.put(R.id.view2, 13);
        sViewsWithIds.put(R.id.divider, 14);
        sViewsWithIds.put(R.id.clickable1, 15);
        sViewsWithIds.put(R.id.item1, 16);
        sViewsWithIds.put(R.id.clickable2, 17);
        sViewsWithIds.put(R.id.item2, 18);
        sViewsWithIds.put(R.id.clickable3, 19);
        sViewsWithIds.put(R.id.item3, 20);
        sViewsWithIds.put(R.id.click, 21);
        sViewsWithIds.put(R.id.circle, 22);
        sViewsWithIds.put(R.id.view3, 23);
        sViewsWithIds.put(R.id.view6, 24);
        sViewsWithIds.put(R.id.open_door, 25);
        sViewsWithIds.put(R.id.close_door, 26);
        sViewsWithIds.put(R.id.refuel, 27);
        sViewsWithIds.put(R.id.kefu, 28);
        sViewsWithIds.put(R.id.textView2, 29);
        sViewsWithIds.put(R.id.textView4, 30);
        sViewsWithIds.put(R.id.caruse_btn, 31);
    }
    // views
    @NonNull
    public final TextView carCode;
    @NonNull
    public final TextView carName;
    @NonNull
    public final android.widget.Button caruseBtn;
    @NonNull
    public final android.widget.RelativeLayout change;
    @NonNull
    public final android.widget.ImageView circle;
    @NonNull
    public final android.widget.LinearLayout click;
    @NonNull
    public final android.widget.LinearLayout clickable1;
    @NonNull
    public final android.widget.LinearLayout clickable2;
    @NonNull
    public final android.widget.LinearLayout clickable3;
    @NonNull
    public final TextView closeDoor;
    @NonNull
    public final View divider;
    @NonNull
    public final com.pririlix.car.widget.recycler.NormalItemView item1;
    @NonNull
    public final com.pririlix.car.widget.recycler.NormalItemView item2;
    @NonNull
    public final com.pririlix.car.widget.recycler.NormalItemView item3;
    @NonNull
    public final TextView kefu;
    @NonNull
    private final android.widget.RelativeLayout mboundView0;
    @NonNull
    public final TextView openDoor;
    @NonNull
    public final TextView orderMoney1;
    @NonNull
    public final com.pririlix.car.widget.MyChronometer orderTime1;
    @NonNull
    public final android.widget.ImageView refresh;
    @NonNull
    public final TextView refuel;
    @NonNull
    public final android.widget.RelativeLayout relative;
    @NonNull
    public final TextView textView2;
    @NonNull
    public final TextView textView4;
    @NonNull
    public final TextView title;
    @NonNull
    public final TextView titleRighttext;
    @NonNull
    public final android.widget.RelativeLayout view1;
    @NonNull
    public final android.widget.RelativeLayout view2;
    @NonNull
    public final View view3;
    @NonNull
    public final TextView view4;
    @NonNull
    public final android.widget.LinearLayout view5;
    @NonNull
    public final android.widget.LinearLayout view6;
    // variables
    @Nullable
    private Car mCar;

    /**
     * Bit 0x1 means the car changed and 0x2 means a full rebind; starting at -1 sets every bit,
     * and the constructor's invalidateAll then narrows it to 0x2.
     */
    private long mDirtyFlags = -1L;

    public LayoutCarusingtimeBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // Passes 0 because no observable object is tracked, which is why onFieldChange always
        // returns false.
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 32, sIncludes, sViewsWithIds);
        this.carCode = (TextView) bindings[2];
        // carCode, carName and the root have their tags set to null here; these three are the
        // slots with no entry in sViewsWithIds.
        this.carCode.setTag(null);
        this.carName = (TextView) bindings[1];
        this.carName.setTag(null);
        this.caruseBtn = (android.widget.Button) bindings[31];
        this.change = (android.widget.RelativeLayout) bindings[7];
        this.circle = (android.widget.ImageView) bindings[22];
        this.click = (android.widget.LinearLayout) bindings[21];
        this.clickable1 = (android.widget.LinearLayout) bindings[15];
        this.clickable2 = (android.widget.LinearLayout) bindings[17];
        this.clickable3 = (android.widget.LinearLayout) bindings[19];
        this.closeDoor = (TextView) bindings[26];
        this.divider = (View) bindings[14];
        this.item1 = (com.pririlix.car.widget.recycler.NormalItemView) bindings[16];
        this.item2 = (com.pririlix.car.widget.recycler.NormalItemView) bindings[18];
        this.item3 = (com.pririlix.car.widget.recycler.NormalItemView) bindings[20];
        this.kefu = (TextView) bindings[28];
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.openDoor = (TextView) bindings[25];
        this.orderMoney1 = (TextView) bindings[10];
        this.orderTime1 = (com.pririlix.car.widget.MyChronometer) bindings[11];
        this.refresh = (android.widget.ImageView) bindings[12];
        this.refuel = (TextView) bindings[27];
        this.relative = (android.widget.RelativeLayout) bindings[4];
        this.textView2 = (TextView) bindings[29];
        this.textView4 = (TextView) bindings[30];
        this.title = (TextView) bindings[5];
        this.titleRighttext = (TextView) bindings[6];
        this.view1 = (android.widget.RelativeLayout) bindings[3];
        this.view2 = (android.widget.RelativeLayout) bindings[13];
        this.view3 = (View) bindings[23];
        this.view4 = (TextView) bindings[8];
        this.view5 = (android.widget.LinearLayout) bindings[9];
        this.view6 = (android.widget.LinearLayout) bindings[24];
        setRootTag(root);
        // Schedules the first executeBindings pass so the texts follow mCar even before setCar is
        // called; with no car yet, both texts are set to null.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Assigning rather than OR-ing drops any pending car bit, which loses nothing
                // because 0x2 alone already passes the 0x3 mask in executeBindings.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // True while any bit is set, including the -1 start value and a bit left by setCar
            // before executeBindings has run.
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only BR.car is accepted; any other id returns false without storing anything, and a
        // non-null value that is not a Car throws ClassCastException from the cast.
        switch (variableId) {
            case BR.car :
                setCar((Car) variable);
                break;
            default:
                variableSet = false;
                break;
        }
        return variableSet;
    }

    public void setCar(@Nullable Car Car) {
        // The reference is written outside the lock, but the dirty bit is set under it, so
        // executeBindings, which clears the bits under the same lock, cannot lose it.
        this.mCar = Car;
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        // Notifies listeners of the car property, then requests a rebind, so the texts are written
        // later by executeBindings rather than here.
        notifyPropertyChanged(BR.car);
        super.requestRebind();
    }
    @Nullable
    public Car getCar() {
        return mCar;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        // Copies and clears the bits as one step under the lock; a setCar arriving after this
        // point sets a fresh bit and triggers another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        java.lang.String carPlateNoCar = null;
        com.pririlix.car.bean.Car car = mCar;
        java.lang.String carModelCar = null;

        // Mask 0x3 covers both the car bit and the full-rebind bit: after setCar the flags are 0x1
        // and 0x1 & 0x3 = 1, and after invalidateAll they are 0x2 and 0x2 & 0x3 = 2, so either
        // case reads the car.
        if ((dirtyFlags & 0x3L) != 0) {



                // A null car leaves both strings null, so the two text views are still written,
                // with null, rather than skipped.
                if (car != null) {
                    // read car.carPlateNo
                    carPlateNoCar = car.getCarPlateNo();
                    // read car.carModel
                    carModelCar = car.getCarModel();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {

            android.databinding.adapters.TextViewBindingAdapter.setText(this.carCode, carPlateNoCar);
            android.databinding.adapters.TextViewBindingAdapter.setText(this.carName, carModelCar);
        }
    }
    @NonNull
    public static LayoutCarusingtimeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // Delegates with the default binding component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static LayoutCarusingtimeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // DataBindingUtil inflates the layout under root, attaching it when attachToRoot is true,
        // and returns a binding of this type for it.
        return DataBindingUtil.<LayoutCarusingtimeBinding>inflate(inflater, com.pririlix.car.R.layout.layout_carusingtime, root, attachToRoot, bindingComponent);
    }
    @NonNull
    public static LayoutCarusingtimeBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static LayoutCarusingtimeBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and no attachment, then goes through bind so the root tag is
        // checked.
        return bind(inflater.inflate(com.pririlix.car.R.layout.layout_carusingtime, null, false), bindingComponent);
    }
    @NonNull
    public static LayoutCarusingtimeBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }
    @NonNull
    public static LayoutCarusingtimeBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The root's tag must name this layout; any other tag, null included, throws before a
        // binding is built.
        if (!"layout/layout_carusingtime_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new LayoutCarusingtimeBinding(bindingComponent, view);
    }
    /* flag mapping
        flag 0 (0x1L): car
        flag 1 (0x2L): null
    flag mapping end*/
}
