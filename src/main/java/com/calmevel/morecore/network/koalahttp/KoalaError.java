/*
 * Error body for a failed HTTP request: a code string and an optional nested error.
 */
package com.calmevel.morecore.network.koalahttp;

/**
 * @ Description : http请求失败返回
 */

public class KoalaError {

    public String code;
    public KoalaError error;

    public KoalaError() {
    }

    public KoalaError(String code) {
        this.code = code;
    }
}
