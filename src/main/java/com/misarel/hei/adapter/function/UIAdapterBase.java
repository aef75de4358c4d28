/*
 * The base does nothing; subclasses override onActivityResult to pick up results from the screens
 * they started.
 */
package com.misarel.hei.adapter.function;

import android.app.Activity;
import android.content.Intent;

/**
 * Screens a channel opens itself (leaderboards, achievements); their results come back here.
 */
public abstract class UIAdapterBase {
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    }
}
