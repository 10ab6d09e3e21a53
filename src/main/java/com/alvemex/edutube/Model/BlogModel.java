/*
 * A NewsModel with extra content text, which is set after construction and stays null until
 * setContent is called.
 */
package com.alvemex.edutube.Model;

public class BlogModel extends NewsModel {
    String content;

    public BlogModel(String title, String image, String date, String link, String type) {
        super(title, image, date, link, type);
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
