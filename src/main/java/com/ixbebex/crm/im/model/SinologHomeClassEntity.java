/*
 * Groups a category id and name with its list of CourseItem entries. CourseItem is a non-static
 * inner class, so each instance belongs to an enclosing SinologHomeClassEntity.
 */
package com.ixbebex.crm.im.model;

import java.util.List;

public class SinologHomeClassEntity {

    public String categoryId;
    public String categoryName;
    public List<CourseItem> courseList;

    public class CourseItem {

        public String courseId;
        public String courseCover;
        public int isFree;
        public String courseTitle;
        public String teacherName;
        public String price;
    }
}
