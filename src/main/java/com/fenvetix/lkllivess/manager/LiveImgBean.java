/*
 * Carries one preview frame and its metadata from the fragment to LivenessFileManager: the raw
 * NV21 bytes, the relative image and log paths, the camera orientation and the frame size.
 * toString sums up every field and gives the byte array only by its length.
 */
package com.fenvetix.lkllivess.manager;

public class LiveImgBean {

    /**
     * Held by reference, not copied; LivenessFileManager may overwrite its contents in place with
     * an earlier frame before saving it.
     */
    private byte[] imageContent;


    /**
     * Relative to external storage; the manager adds the storage root in front of it when it
     * reports the saved file.
     */
    private String filePath;

    private String logPath;

    /**
     * Passed to detection as the rotation of the frame; FaceOverlapFragment sets it from the
     * camera's orientation.
     */
    private int orientation;

    //图像宽度
    private int imageWidth;
    //图像高度
    private int imageHeight;

    /**
     * FaceOverlapFragment sets this equal to the image width.
     */
    private int imageStride;

    public final byte[] getImageContent() {
        return imageContent;
    }

    public final void setImageContent(byte[] imageContent) {
        this.imageContent = imageContent;
    }

    public final String getFilePath() {
        return filePath;
    }

    public final void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public final int getOrientation() {
        return orientation;
    }

    public final void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public final int getImageWidth() {
        return imageWidth;
    }

    public final void setImageWidth(int imageWidth) {
        this.imageWidth = imageWidth;
    }

    public final void setImageStride(int stride) {
        this.imageStride = stride;
    }

    public final int getImageHeight() {
        return imageHeight;
    }

    public final void setImageHeight(int imageHeight) {
        this.imageHeight = imageHeight;
    }

    public final void setLogPath(String logPath) {
        this.logPath = logPath;
    }

    @Override
    public String toString() {
        StringBuilder state = new StringBuilder();
        state.append("fileImgPath=")
                .append(this.filePath)
                .append(',')
                .append("fileLogPath=")
                .append(this.logPath)
                .append(',')
                .append("orientation=")
                .append(this.orientation)
                .append(',')
                .append("imageWidth=")
                .append(this.imageWidth)
                .append(',')
                .append("imageHeight=")
                .append(this.imageHeight)
                .append(',')
                .append("imageStride=")
                .append(this.imageStride)
                .append(',')
                .append("fileImgContent.length=")
                .append(this.imageContent.length);

        return state.toString();
    }

}
