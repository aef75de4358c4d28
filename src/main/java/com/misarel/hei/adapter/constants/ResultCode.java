/*
 * The three outcomes a HeSDKResultCallback receives as its code.
 */
package com.misarel.hei.adapter.constants;

public enum ResultCode {
    Success,
    Cancel,
    Failed
}
