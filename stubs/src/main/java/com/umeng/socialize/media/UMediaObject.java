/*
 * Part of the stand-in for the old Umeng social SDK (com.umeng.socialize), which no registry
 * serves: something that can be shared.
 */
package com.umeng.socialize.media;

public interface UMediaObject {
}
