/*
 * Swaps the two card pictures of a document-upload screen between ID-card and licence images,
 * using one boolean. setIsID stores the flag, marks it dirty and asks for a rebind.
 * executeBindings then picks front and back drawables from the flag and sets them on the two image
 * views. The other views are only exposed as fields for the screen to use directly.
 */
package com.pririlix.car.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.DynamicUtil;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.ImageViewBindingAdapter;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pririlix.car.BR;
import com.pririlix.car.R;

public class ActivityUploadPapersBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps the ids of the two preview images and the upload button to slots 3 to 5. Slots 0 to 2
     * come from tagged views.
     */
    private static final SparseIntArray sViewsWithIds;

    public final Button bnUpload;

    public final ImageView cardBack;

    public final ImageView cardFront;

    public final ImageView ivShow1;

    public final ImageView ivShow2;
    private boolean mIsID;
    private final LinearLayout boundRoot;
    // runtime
    private long mDirtyFlags = -1;

    public ActivityUploadPapersBinding(DataBindingComponent bindingComponent, View root) {
        // The 0 means no observed objects, which is why onFieldChange never reports a change.
        super(bindingComponent, root, 0);
        Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.bnUpload = (Button) bindings[5];
        this.cardBack = (ImageView) bindings[2];
        this.cardBack.setTag(null);
        this.cardFront = (ImageView) bindings[1];
        this.cardFront.setTag(null);
        this.ivShow1 = (ImageView) bindings[3];
        this.ivShow2 = (ImageView) bindings[4];
        this.boundRoot = (LinearLayout) bindings[0];
        this.boundRoot.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x2 alone passes the 0x3 checks in executeBindings, so the first pass sets both
            // drawables even before setIsID is called.
            mDirtyFlags = 0x2L;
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
            case BR.isID:
                // The value is unboxed into a primitive boolean, so a null Boolean cannot be
                // stored.
                setIsID((Boolean) variable);
                break;
            default:
                variableSet = false;
        }
        return variableSet;
    }

    public void setIsID(boolean IsID) {
        // Unlike the settings binding there is no updateRegistration call, because a plain boolean
        // has nothing to observe.
        this.mIsID = IsID;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(BR.isID);
        super.requestRebind();
    }

    public boolean getIsID() {
        return mIsID;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Copying and clearing under the lock lets a setIsID call during the pass set fresh
            // bits and cause another rebind.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        Drawable cardBackDrawable = null;
        Drawable cardFrontDrawable = null;
        // Reads the field once so both drawables come from the same value. With isID true the
        // views get id_front and id_back, and with false they get license_front and license_back.
        boolean IsID = mIsID;

        if ((dirtyFlags & 0x3L) != 0) {
            if ((dirtyFlags & 0x3L) != 0) {
                if(IsID) {
                        dirtyFlags |= 0x8L;
                        dirtyFlags |= 0x20L;
                }
                else {
                        dirtyFlags |= 0x4L;
                        dirtyFlags |= 0x10L;
                }
            }

                    if (IsID) {
                        cardBackDrawable = DynamicUtil.getDrawableFromResource(cardBack,
                            R.drawable.id_back);
                    } else
                        cardBackDrawable = DynamicUtil.getDrawableFromResource(cardBack,
                            R.drawable.license_back);

                    if (IsID) {
                        cardFrontDrawable = DynamicUtil.getDrawableFromResource(cardFront,
                            R.drawable.id_front);
                    } else
                        cardFrontDrawable = DynamicUtil.getDrawableFromResource(cardFront,
                            R.drawable.license_front);

        }

        if ((dirtyFlags & 0x3L) != 0) {
            // Both views are always written together. Each drawable is chosen in the same branch
            // of the 0x3 test, so neither is null when set.
            ImageViewBindingAdapter.setImageDrawable(this.cardBack, cardBackDrawable);
            ImageViewBindingAdapter.setImageDrawable(this.cardFront, cardFrontDrawable);
        }
    }

    public static ActivityUploadPapersBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    public static ActivityUploadPapersBinding inflate(LayoutInflater inflater, ViewGroup root, boolean attachToRoot,
                                                      DataBindingComponent bindingComponent) {
        return DataBindingUtil.<ActivityUploadPapersBinding>inflate(inflater,
                R.layout.activity_upload_papers, root, attachToRoot, bindingComponent);
    }

    public static ActivityUploadPapersBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    public static ActivityUploadPapersBinding inflate(LayoutInflater inflater, DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.activity_upload_papers, null, false), bindingComponent);
    }

    public static ActivityUploadPapersBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static ActivityUploadPapersBinding bind(View view, DataBindingComponent bindingComponent) {
        // The tag check makes bind fail with a RuntimeException on any view not inflated from
        // activity_upload_papers.
        if (!"layout/activity_upload_papers_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityUploadPapersBinding(bindingComponent, view);
    }

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.iv_show1, 3);
        sViewsWithIds.put(R.id.iv_show2, 4);
        sViewsWithIds.put(R.id.bn_upload, 5);
    }
}
