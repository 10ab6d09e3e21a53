/*
 * Carries one news entry's title, image, date, link and type as plain strings, all set together by
 * the constructor and then read back through getters.
 */
package com.alvemex.edutube.Model;

public class NewsModel {
    String Title;
    String image;
    String date;
    String link;
    String type;

    public String getType() {
        return type;
    }

    /**
     * The arguments are stored as given with no checks, so null or empty values reach the getters
     * unchanged.
     */
    public NewsModel(String title, String image, String date, String link,String type) {
        Title = title;
        this.image = image;
        this.date = date;
        this.link = link;
        this.type = type;
    }

    public String getTitle() {
        return Title;
    }

    public String getImage() {
        return image;
    }



    public String getDate() {
        return date;
    }

    public String getLink() {
        return link;
    }
}
