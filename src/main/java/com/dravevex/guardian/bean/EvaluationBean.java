/*
 * Jackson mapping of one term's evaluation answer: a Term with course, school and teacher names
 * and a cover thumbnail, plus the term's lessons in list order. Each Lesson has its number, start
 * time, content, photos, roll-call attendance and reason, and an Evaluation. An Evaluation holds a
 * comprehensive score, photos and a list of Comments. Photo is shared by lessons and evaluations.
 * The only setters are on Evaluation's comment list and on Comment, so comments can be assembled
 * or replaced on the client while everything else is read-only after parsing.
 */
package com.dravevex.guardian.bean;

import org.codehaus.jackson.annotate.JsonAutoDetect;

import java.util.ArrayList;
import java.util.List;

/**
 * A term's lessons with the teacher's evaluations (the "result" of /evaluation/list).
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class EvaluationBean {
    private Term term;
    private List<Lesson> lessons;

    public Term getTerm() {
        return term;
    }

    public List<Lesson> getLessons() {
        return lessons;
    }

    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
    public static class Term {
        private String courseName;
        private String schoolName;
        private String teacherName;
        private String courseCoverThumbnail;

        public String getCourseName() {
            return courseName;
        }

        public String getSchoolName() {
            return schoolName;
        }

        public String getTeacherName() {
            return teacherName;
        }

        public String getCourseCoverThumbnail() {
            return courseCoverThumbnail;
        }
    }

    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
    public static class Lesson {
        private String _id;
        /**
         * The lesson number and the start time stay as the text received, and nothing here parses
         * them.
         */
        private String lessonNo;
        private String startTime;
        private String content;
        private ArrayList<Photo> photos;
        /** "attended", "late", "day_off" or "absented" */
        private String rollcallAttendance;
        /**
         * This is free text that goes with the attendance value. It is null when the JSON leaves
         * it out.
         */
        private String rollcallReasonForAbsence;
        /**
         * This stays null when the lesson's JSON carries no evaluation object, so readers must
         * check it before reaching the score, photos or comments.
         */
        private Evaluation evaluation;

        public String get_id() {
            return _id;
        }

        public String getLessonNo() {
            return lessonNo;
        }

        public String getStartTime() {
            return startTime;
        }

        public String getContent() {
            return content;
        }

        public ArrayList<Photo> getPhotos() {
            return photos;
        }

        public String getRollcallAttendance() {
            return rollcallAttendance;
        }

        public String getRollcallReasonForAbsence() {
            return rollcallReasonForAbsence;
        }

        public Evaluation getEvaluation() {
            return evaluation;
        }
    }

    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
    public static class Evaluation {
        private String _id;
        private String comment;
        private String createTime;
        /**
         * comprehensive is a primitive double, so a missing score key and a real score of zero
         * both read as 0.0.
         */
        private Score score;
        private ArrayList<Photo> photos;
        /**
         * The list is null when the JSON has no comments key. setComments replaces the reference
         * as a whole, so the new list is read in place of the old one.
         */
        private ArrayList<Comment> comments;

        public String get_id() {
            return _id;
        }

        public String getComment() {
            return comment;
        }

        public String getCreateTime() {
            return createTime;
        }

        public Score getScore() {
            return score;
        }

        public ArrayList<Photo> getPhotos() {
            return photos;
        }

        public ArrayList<Comment> getComments() {
            return comments;
        }

        public void setComments(ArrayList<Comment> comments) {
            this.comments = comments;
        }
    }

    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
    public static class Score {
        private double comprehensive;

        public double getComprehensive() {
            return comprehensive;
        }
    }

    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
    public static class Photo {
        /**
         * Both values are kept as separate strings exactly as received, and no base url is added
         * to either of them.
         */
        private String path;
        private String thumbnail;

        public String getPath() {
            return path;
        }

        public String getThumbnail() {
            return thumbnail;
        }
    }

    /**
     * A parent's or teacher's comment on an evaluation; a reply names the user it answers.
     */
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
    public static class Comment {
        private String _id;
        private String text;
        /**
         * Field names are the JSON keys under field visibility ANY, so these fields must keep
         * their exact spelling for the mapping to fill them.
         */
        private String createrId;
        private String createrName;
        private String replyToUserId;
        private String replyToUserName;

        public String get_id() {
            return _id;
        }

        /**
         * With only the default constructor, these setters are how a Comment is filled in field by
         * field on the client.
         */
        public void set_id(String _id) {
            this._id = _id;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getCreaterId() {
            return createrId;
        }

        public void setCreaterId(String createrId) {
            this.createrId = createrId;
        }

        public String getCreaterName() {
            return createrName;
        }

        public void setCreaterName(String createrName) {
            this.createrName = createrName;
        }

        public String getReplyToUserId() {
            return replyToUserId;
        }

        public void setReplyToUserId(String replyToUserId) {
            this.replyToUserId = replyToUserId;
        }

        public String getReplyToUserName() {
            return replyToUserName;
        }

        public void setReplyToUserName(String replyToUserName) {
            this.replyToUserName = replyToUserName;
        }
    }
}
