/*
 * Part of the stand-in for the RongCloud IM SDK 2.x (io.rong), which no registry serves (the real
 * one is native): a push notification (none arrive here).
 */
package io.rong.push.notification;

public class PushNotificationMessage {
}
