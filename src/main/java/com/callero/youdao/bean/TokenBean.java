/*
 * Wraps one string, _token_, with a getter, a setter and a toString that prints it quoted.
 */
package com.callero.youdao.bean;

public class TokenBean {
    private String _token_;

    @Override
    public String toString() {
        return "TokenBean{" +
                "_token_='" + _token_ + '\'' +
                '}';
    }

    public String get_token_() {
        return _token_;
    }

    public void set_token_(String _token_) {
        this._token_ = _token_;
    }
}
