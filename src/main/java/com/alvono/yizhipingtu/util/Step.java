/*
 * Holds one image entry as a mutable bean of image name, thumbnail name, integer difficulty and
 * custom flag, with a getter and setter for each field. XmlUtils maps each field to one attribute
 * of a step element, so any new field needs matching read and write code there to survive a save.
 */
package com.alvono.yizhipingtu.util;

import java.io.Serializable;

public class Step implements Serializable {
    /**
     * Fixed so that serialized Step instances stay readable after compatible class changes; change
     * it only to reject old serialized data.
     */
    private static final long serialVersionUID = -5481586802950002627L;

    private String imgName;

    private String thumbImgName;

    private int difficult;

    private boolean isCustom;

    public Step(String imgName, String thumbImgName, int difficult,
                boolean isCustom) {
        this.imgName = imgName;
        this.thumbImgName = thumbImgName;
        this.difficult = difficult;
        this.isCustom = isCustom;
    }

    public int getDifficult() {
        return difficult;
    }

    public String getImgName() {
        return imgName;
    }

    public String getThumbImgName() {
        return thumbImgName;
    }

    public boolean isCustom() {
        return isCustom;
    }

    public void setCustom(boolean isCustom) {
        this.isCustom = isCustom;
    }

    public void setDifficult(int difficult) {
        this.difficult = difficult;
    }

    public void setImgName(String imgName) {
        this.imgName = imgName;
    }

    public void setThumbImgName(String thumbImgName) {
        this.thumbImgName = thumbImgName;
    }

}
