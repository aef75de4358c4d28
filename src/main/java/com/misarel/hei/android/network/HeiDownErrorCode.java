/*
 * Numeric result codes that FileDownload reports to its listener: request and network codes from 0
 * to 106, storage I/O codes 200 and 201, and a general cancel code 999.
 */
package com.misarel.hei.android.network;

public enum HeiDownErrorCode {


    //////////////// NetWorking ///////////////////////

    /**
     * 无错误
     */
    TaskNoError(0),
    /**
     * 请求未知错误
     */
    ErrorUnknown(10),

    /**
     * 请求错误
     */
    ErrorRequest(20),

    /**
     * 待下载数据存在重复
     */
    ErrorTagduplicate(21),
    /**
     * 网络异常
     */
    Network(100),
    /**
     * md5无效
     */
    MD5Invalid(101),
    /**
     * 文件大小不一致
     */
    ErrorSize(102),
    /**
     * 文件不存在
     */
    FileNotFound(103),
    /**
     * 非法的下载 URL，无法访问
     */
    BadRequest(104),
    /**
     * 连接超时
     */
    Timeout(105),
    /**
     * 服务器内部错误
     */
    InternalServerError(106),

    //////////////// IO ///////////////////////
    /**
     * 文件读写出错
     */
    ErrorIO(200),
    /**
     * 空间不足
     */
    InsufficientStorage(201),

    //////////////// General ///////////////////////
    /**
     * 请求取消
     */
    ErrorCancel(999);



    private final int value;

    HeiDownErrorCode(int value) {
        this.value = value;
    }

    /**
     * FileDownload turns this value into a decimal string before it reaches the listener; for
     * example Timeout is sent as "105".
     */
    public int getValue() {
        return value;
    }
}
