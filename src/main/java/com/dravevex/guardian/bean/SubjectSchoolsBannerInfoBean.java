package com.dravevex.guardian.bean;

/**
 * A banner of the subject schools screen; its list is never filled yet.
 */
public class SubjectSchoolsBannerInfoBean {
}
