/*
 * Holds the fields of one content card. All of them are set by the constructor except the type,
 * which has no constructor parameter and is given later through setType.
 */
package com.alvemex.edutube.Model;

public class HomeFeedModel {
    String Title;
    String description;
    String image;
    String publisher;
    String date;
    String link;
    /**
     * An empty id marks a playlist video row in AdapterHomeWithYoutube; the value must not be null
     * there, since it is checked with isEmpty.
     */
    String contentid;
    /**
     * Null until setType is called, so code that calls equals on getType needs every item typed
     * first.
     */
    String type;

    public HomeFeedModel(String title, String description, String image, String publisher, String date, String link, String contentid) {
        Title = title;
        this.description = description;
        this.image = image;
        this.publisher = publisher;
        this.date = date;
        this.link = link;
        this.contentid = contentid;
    }

    public String getTitle() {
        return Title;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }


    public String getPublisher() {
        return publisher;
    }

    public String getDate() {
        return date;
    }

    public String getLink() {
        return link;
    }

    public String getContentid() {
        return contentid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
