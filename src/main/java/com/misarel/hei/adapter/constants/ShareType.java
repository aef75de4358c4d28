/*
 * Only one target is defined, so name() of its single constant is "Facebook".
 */
package com.misarel.hei.adapter.constants;

/**
 * Share targets; a channel reports the ones it supports by constant name.
 */
public enum ShareType {
    Facebook
}
