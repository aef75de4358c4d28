/*
 * Lets a NativeActivity use AppCompat by routing creation, content views, title and menu calls
 * through an AppCompatDelegate. The delegate is created and its view factory is installed before
 * super.onCreate, so views inflated later pick up AppCompat behaviour.
 */
package com.misarel.hei.unreal;

import android.app.NativeActivity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatDelegate;

public class NativeCompatActivity extends NativeActivity {

    /**
     * Created in onCreate; calling any overridden method before onCreate would dereference null.
     */
    private AppCompatDelegate delegate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        delegate = AppCompatDelegate.create(this, null);
        delegate.installViewFactory();
        // installViewFactory must run before super.onCreate, as AppCompat requires; otherwise the
        // activity's own inflater factory is already in place.
        delegate.onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);
    }

    public void setContentView(int layoutResID) {
        delegate.setContentView(layoutResID);
    }

    public void setContentView(View view) {
        delegate.setContentView(view);
    }


    public void setContentView(View view, ViewGroup.LayoutParams params) {
        delegate.setContentView(view, params);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        delegate.onPostCreate(savedInstanceState);
    }

    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        delegate.setTitle(title);
    }

    public void invalidateOptionsMenu() {
        delegate.invalidateOptionsMenu();
    }

}
