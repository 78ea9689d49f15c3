/*
 * Holds one photo's URL, which ImageGridviewAdapter passes unchanged to NetworkImageView.
 */
package cn.xm.djs.bean;

/**
 * One album photo.
 */
public class ImgList {
    private String image_url;

    public String getImage_url() {
        return image_url;
    }
}
