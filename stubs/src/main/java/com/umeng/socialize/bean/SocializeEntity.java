/*
 * Part of the stand-in for the old Umeng social SDK (com.umeng.socialize), which no registry
 * serves: what a share reports back besides its code (nothing here).
 */
package com.umeng.socialize.bean;

public class SocializeEntity {
}
