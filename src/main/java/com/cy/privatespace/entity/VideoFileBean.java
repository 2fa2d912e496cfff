/*
 * Mutable holder filled through setters while device videos are grouped by folder; nothing is set
 * at construction, so the strings start null and the count zero until a setter runs.
 */
package com.cy.privatespace.entity;

/**
 * A folder of videos: its path, name, how many videos it holds and the first one (the cover).
 */
public class VideoFileBean {
    private String folderPath;
    private String folderName;
    /**
     * Despite its name, this counts the videos in the folder.
     */
    private int imageCounts;
    private String topImagePath;

    public String getFolderPath() {
        return folderPath;
    }

    public void setFolderPath(String folderPath) {
        this.folderPath = folderPath;
    }

    public String getFolderName() {
        return folderName;
    }

    public void setFolderName(String folderName) {
        this.folderName = folderName;
    }

    public int getImageCounts() {
        return imageCounts;
    }

    public void setImageCounts(int imageCounts) {
        this.imageCounts = imageCounts;
    }

    public String getTopImagePath() {
        return topImagePath;
    }

    public void setTopImagePath(String topImagePath) {
        this.topImagePath = topImagePath;
    }
}
