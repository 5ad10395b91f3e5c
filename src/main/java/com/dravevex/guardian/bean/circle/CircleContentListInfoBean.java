/*
 * Maps one page of a class circle into nested read-only objects. The page holds the Circle header,
 * an ordered list of Comment posts and a fromId cursor. Each Comment holds its own Image, Like and
 * Reply lists. Every class carries JsonAutoDetect with field visibility ANY, because the
 * annotation does not pass to nested classes; this lets Jackson bind private fields even where
 * only getters exist. Only Comment's liked and replies lists and the Like and Reply fields have
 * setters, so only those parts can be changed after loading.
 */
package com.dravevex.guardian.bean.circle;

import org.codehaus.jackson.annotate.JsonAutoDetect;

import java.util.ArrayList;

/**
 * A page of a class circle (the "result" of /circle): the circle, its posts ("comments") with
 * pictures, likes and replies; fromId asks for the next page. Image fields are paths under
 * ApiConstant.BASE_URL.
 */
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
public class CircleContentListInfoBean {
    private Circle circle;
    /**
     * An ArrayList that keeps the server's order. It is null if the answer lacks the key, so check
     * it before reading its size.
     */
    private ArrayList<Comment> comments;
    /**
     * Passed back unchanged to ask for the following page; nothing in this class reads or
     * interprets it.
     */
    private String fromId;

    public Circle getCircle() {
        return circle;
    }

    public ArrayList<Comment> getComments() {
        return comments;
    }

    public String getFromId() {
        return fromId;
    }

    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
    public static class Circle {
        private String name;
        private String banner;
        private String logoThumbnail;

        public String getName() {
            return name;
        }

        public String getBanner() {
            return banner;
        }

        public String getLogoThumbnail() {
            return logoThumbnail;
        }
    }

    /** A post of the circle. */
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
    public static class Comment {
        private String _id;
        private String text;
        private String creatorId;
        private String creatorName;
        private String creatorAvatarThumbnail;
        /**
         * Kept as the raw server text, so formatting or sorting by time must parse it first.
         */
        private String creationTime;
        private ArrayList<Image> images;
        /**
         * liked and replies are the only Comment lists with setters, so a caller can swap in a new
         * list while the Comment keeps its other fields.
         */
        private ArrayList<Like> liked;
        private ArrayList<Reply> replies;

        public String get_id() {
            return _id;
        }

        public String getText() {
            return text;
        }

        public String getCreatorId() {
            return creatorId;
        }

        public String getCreatorName() {
            return creatorName;
        }

        public String getCreatorAvatarThumbnail() {
            return creatorAvatarThumbnail;
        }

        public String getCreationTime() {
            return creationTime;
        }

        public ArrayList<Image> getImages() {
            return images;
        }

        public ArrayList<Like> getLiked() {
            return liked;
        }

        public void setLiked(ArrayList<Like> liked) {
            this.liked = liked;
        }

        public ArrayList<Reply> getReplies() {
            return replies;
        }

        public void setReplies(ArrayList<Reply> replies) {
            this.replies = replies;
        }
    }

    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
    public static class Image {
        private String path;
        /**
         * thumbnail is itself an Image and matches a nested object with its own path. The small
         * picture's path is therefore getThumbnail().getPath(), and getThumbnail() can be null.
         */
        private Image thumbnail;

        public String getPath() {
            return path;
        }

        public Image getThumbnail() {
            return thumbnail;
        }
    }

    /** A user who liked a post. */
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
    public static class Like {
        /**
         * Setters let a Like be built by hand as well as by Jackson.
         */
        private String _id;
        private String name;

        public String get_id() {
            return _id;
        }

        public void set_id(String _id) {
            this._id = _id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * A reply under a post (contentId): replyId/replyName wrote it, repliedName is the user
     * answered, if any.
     */
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
    public static class Reply {
        private String _id;
        private String text;
        private String contentId;
        private String replyId;
        private String replyName;
        private String repliedName;
        private String replyAvatar;
        private String replyAvatarThumbnail;

        public String get_id() {
            return _id;
        }

        public void set_id(String _id) {
            this._id = _id;
        }

        public String getText() {
            return text;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getContentId() {
            return contentId;
        }

        public void setContentId(String contentId) {
            this.contentId = contentId;
        }

        public String getReplyId() {
            return replyId;
        }

        public void setReplyId(String replyId) {
            this.replyId = replyId;
        }

        public String getReplyName() {
            return replyName;
        }

        public void setReplyName(String replyName) {
            this.replyName = replyName;
        }

        public String getRepliedName() {
            return repliedName;
        }

        public void setRepliedName(String repliedName) {
            this.repliedName = repliedName;
        }

        public void setReplyAvatar(String replyAvatar) {
            this.replyAvatar = replyAvatar;
        }

        public void setReplyAvatarThumbnail(String replyAvatarThumbnail) {
            this.replyAvatarThumbnail = replyAvatarThumbnail;
        }
    }
}
