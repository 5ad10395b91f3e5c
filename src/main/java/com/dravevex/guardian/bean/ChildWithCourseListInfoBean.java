package com.dravevex.guardian.bean;

/**
 * A child with its courses, one header page of CourseListHeaderAdapter; no field is read yet.
 */
public class ChildWithCourseListInfoBean {
}
