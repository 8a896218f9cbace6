package com.pririlix.car.pickphoto.model;

import java.util.ArrayList;
import java.util.List;

/**
 * An album: its name and its images, newest first.
 */
public class LocalMediaFolder {
    private String name;
    private List<LocalMedia> medias = new ArrayList<>();

    public LocalMediaFolder(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public List<LocalMedia> getMedias() {
        return medias;
    }
}
