/*
 * Stand-in for the QQ open SDK's error (not served): a code, a message and c, the detail.
 */
package com.tencent.tauth;

public class UiError {
    public final int a;
    public final String b;
    public final String c;

    public UiError(int code, String message, String detail) {
        a = code;
        b = message;
        c = detail;
    }
}
