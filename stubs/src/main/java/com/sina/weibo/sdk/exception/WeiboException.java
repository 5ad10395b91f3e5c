/*
 * Part of the stand-in for the Weibo SDK (com.sina.weibo.sdk), which no registry serves: a failed
 * Weibo sign-in (the stand-in's user always accepts, so none is thrown).
 */
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
}
