/*
 * Holds one Integer image value for a horizontal home feed item, set by the constructor and read
 * back through getImage.
 */
package com.alvemex.edutube.Model;

public class HomeFeedHorModel {
    Integer image;

    public HomeFeedHorModel(String title, Integer image) {
        this.image = image;
    }

    public Integer getImage() {
        return image;
    }
}
