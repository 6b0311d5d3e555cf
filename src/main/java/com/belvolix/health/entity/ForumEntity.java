package com.belvolix.health.entity;

/**
 * One forum article from the queryForum reply. type is its forumtype: 1 blood pressure, 2 blood
 * sugar, 3 blood fat.
 */
public class ForumEntity {
    private int type;
    private String title;
    private String author;
    private String imageUrl;
    private String forumUrl;

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getForumUrl() {
        return forumUrl;
    }

    public void setForumUrl(String forumUrl) {
        this.forumUrl = forumUrl;
    }
}
