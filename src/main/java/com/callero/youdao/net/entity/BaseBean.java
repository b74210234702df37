package com.callero.youdao.net.entity;

/**
 * The envelope of every reply. error is 0 on success (200 for a few calls); data is null when the
 * reply has none. access_token and expires (seconds) come only from the token call, code only from
 * the upload call; all stay null or 0 otherwise.
 */
public class BaseBean<T> {
    private int error;
    private String message;
    private T data;
    private String access_token;
    private int expires;
    private CodeBean code;

    @Override
    public String toString() {
        return "BaseBean{" +
                "error=" + error +
                ", message='" + message + '\'' +
                ", data=" + data +
                ", access_token='" + access_token + '\'' +
                ", expires=" + expires +
                ", code=" + code +
                '}';
    }

    public int getError() {
        return error;
    }

    public void setError(int error) {
        this.error = error;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public int getExpires() {
        return expires;
    }

    public void setExpires(int expires) {
        this.expires = expires;
    }

    public CodeBean getCode() {
        return code;
    }

    public void setCode(CodeBean code) {
        this.code = code;
    }

    /**
     * saveName is the stored file name of an upload; it stays null when absent.
     */
    public static class CodeBean {
        private String saveName;

        @Override
        public String toString() {
            return "CodeBean{" +
                    "saveName='" + saveName + '\'' +
                    '}';
        }

        public String getSaveName() {
            return saveName;
        }

        public void setSaveName(String saveName) {
            this.saveName = saveName;
        }
    }
}
