package com.pririlix.car.pickphoto.loader;

import com.pririlix.car.pickphoto.model.LocalMediaFolder;

import java.util.List;

public interface MediaResultCallback {
    /**
     * The albums, the all-photos one first, and how many images the device holds.
     */
    void onMediaResult(List<LocalMediaFolder> directoryList, int currentNum);
}
