package com.pririlix.car.pickphoto.model;

/**
 * One image of the device: its MediaStore id and file path. A negative id stands for the camera
 * tile at the head of the all-photos folder.
 */
public class LocalMedia {
    private long id;
    private String path;

    public LocalMedia(long id, String path) {
        this.id = id;
        this.path = path;
    }

    public long getId() {
        return id;
    }

    public String getPath() {
        return path;
    }
}
