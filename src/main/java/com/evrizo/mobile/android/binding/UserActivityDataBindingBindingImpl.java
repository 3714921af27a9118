package com.evrizo.mobile.android.binding;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.evrizo.mobile.android.R;

/**
 * Binding of user_activity_data_binding, a person's screen: the variables name, presence and avatar
 * (the placeholder while null); the data rows go into userData, the share button is userShare.
 * Pending work is a bitmask in dirtyFlags: 0x1 name, 0x2 presence, 0x4 avatar, 0x8 full rebind.
 */
public class UserActivityDataBindingBindingImpl extends ViewDataBinding {

    public final ImageView userAvatar;
    public final TextView userName;
    public final TextView userPresence;
    public final LinearLayout userData;
    public final Button userShare;
    private String mName;
    private String mPresence;
    private Bitmap mAvatar;
    private long dirtyFlags = -1L;

    public UserActivityDataBindingBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 6, null, null));
    }

    private UserActivityDataBindingBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        ((View) bindings[0]).setTag(null);
        userAvatar = (ImageView) bindings[1];
        userName = (TextView) bindings[2];
        userPresence = (TextView) bindings[3];
        userData = (LinearLayout) bindings[4];
        userShare = (Button) bindings[5];
        for (int i = 1; i < bindings.length; i++) {
            if (bindings[i] != null) {
                ((View) bindings[i]).setTag(null);
            }
        }
        setRootTag(root);
        invalidateAll();
    }

    public void setName(String name) {
        mName = name;
        markDirty(0x1L);
    }

    public void setPresence(String presence) {
        mPresence = presence;
        markDirty(0x2L);
    }

    public void setAvatar(Bitmap avatar) {
        mAvatar = avatar;
        markDirty(0x4L);
    }

    private void markDirty(long flag) {
        synchronized (this) {
            dirtyFlags |= flag;
        }
        requestRebind();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            dirtyFlags = 0x8L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return dirtyFlags != 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long flags;
        synchronized (this) {
            flags = dirtyFlags;
            dirtyFlags = 0;
        }
        if ((flags & 0x9L) != 0) {
            userName.setText(mName);
        }
        if ((flags & 0xAL) != 0) {
            userPresence.setText(mPresence);
        }
        if ((flags & 0xCL) != 0) {
            if (mAvatar != null) {
                userAvatar.setImageBitmap(mAvatar);
            } else {
                userAvatar.setImageResource(R.drawable.ic_avatar);
            }
        }
    }
}
