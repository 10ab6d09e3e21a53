package com.alvemex.edutube.Model;

public class HomeFeedDataModel {
    String Title;
    String description;
    String image;
    String publisher;
    String date;
    String link;

    public HomeFeedDataModel(String title, String description, String image, String publisher, String date, String link) {
        Title = title;
        this.description = description;
        this.image = image;
        this.publisher = publisher;
        this.date = date;
        this.link = link;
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
}
