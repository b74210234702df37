/*
 * Unchecked exception for server-reported errors, carrying either a BaseBean envelope's message or
 * a given text.
 */
package com.callero.youdao.net.rxjava;

import com.callero.youdao.net.entity.BaseBean;

/**
 *  用途：服务器返回的错误异常
 */
public class ApiException extends RuntimeException {

    public static final int USER_NOT_EXIST = 100;
    public static final int WRONG_PASSWORD = 101;

    public ApiException(BaseBean baseBean) {
        // A static helper extracts the message because this(...) arguments cannot call instance
        // methods.
        this(getApiExceptionMessage(baseBean));
    }

    public ApiException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * 返回服务器传递的错误信息
     */
    private static String getApiExceptionMessage(BaseBean baseBean){
        return baseBean.getMessage();
    }

}
