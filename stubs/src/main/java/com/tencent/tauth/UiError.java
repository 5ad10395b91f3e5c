/*
 * Part of the stand-in for the QQ Connect SDK (com.tencent.tauth), which no registry serves: a
 * failed QQ sign-in (the stand-in's user always accepts, so none is made).
 */
package com.tencent.tauth;

public class UiError {
}
