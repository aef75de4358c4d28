/*
 * Gives one SDK result as Success, Cancel or Failed, plus text data.
 */
package com.misarel.hei.adapter.callback;

import com.misarel.hei.adapter.constants.ResultCode;

public interface HeSDKResultCallback {
    void onResult(ResultCode code, String data);
}
