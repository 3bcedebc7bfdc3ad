/*
 * Course detail holding int flags, an introduction block and a list of directory entries.
 */
package com.ixbebex.crm.im.model;

import java.util.List;

public class CurriculumDetailEntity {

    public int isFaved;
    public Introduction introduction;
    public String courseId;
    public int isBuyed;
    public String courseCover;
    public String copyRights;
    public int isFree;
    public List<Directory> directory;

    /**
     * This is a non-static inner class, so creating one with new needs an enclosing
     * CurriculumDetailEntity instance.
     */
    public class Introduction {

        public String courseIntroduction;
        public String title;
        public String teacherName;
        public String teacherIntroduction;
        public String price;
        public String teacherAvatar;
        public int learnNum;
    }

    /**
     * Also a non-static inner class. isPlayer starts false and learnProgress starts at zero on
     * every new entry.
     */
    public class Directory {

        public String cover;
        public String title;
        public long duration;
        public String videoId;
        public String seeType; // 0 免费测试 1 正式课 2  综合
        public boolean isPlayer = false;
        public long playProgress; // 记录播放进度
        public long learnProgress = 0; //记录学习进度
        public String width; //记录视频宽度
        public String height;// 记录视频高度

        public String courseVideoId; // 视频官方编码，用字符串存储
    }
}
