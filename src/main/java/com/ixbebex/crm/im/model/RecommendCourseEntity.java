/*
 * Public-field course summary in which isFree is held as an int and price as a string.
 */
package com.ixbebex.crm.im.model;

public class RecommendCourseEntity {

    public String courseId;
    public String courseCover;
    public int isFree;
    public String courseTitle;
    public String status;
    public String teacherName;
    public String price;
}
