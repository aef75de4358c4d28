/*
 * Declares a member-less marker annotation kept only in source code.
 */
package com.misarel.hei.android.permissions;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface PermissionLimit {
}
