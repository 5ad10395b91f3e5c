/*
 * Part of the stand-in for the QQ Connect SDK (com.tencent.tauth), which no registry serves: the
 * answer to a QQ sign-in.
 */
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
