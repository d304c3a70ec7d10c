/*
 * Copies the display fields of a post data window (title, description, button text, image, jump
 * URL and log tracking info) into a list row item. When the image URL is not empty, it also queues
 * that image as the item's single file request. The getters and setters only read and write the
 * copied strings.
 */
package com.dw.btime.community.item;

import android.text.TextUtils;

import com.dw.btime.base_library.base.BaseItem;
import com.dw.btime.base_library.base.FileItem;
import com.dw.btime.dto.community.PostDataDisplayWindow;

import java.util.ArrayList;

public class CommunityPostWindowItem extends BaseItem {
    private String title;
    private String desc;
    private String buttonText;
    private String image;
    private String qbb6Url;

    /**
     * A null window leaves every field null and adds no file item.
     */
    public CommunityPostWindowItem(PostDataDisplayWindow window, int type) {
        super(type);
        if (window != null) {
            // The tracking info goes into the inherited field so the base class holds it alongside
            // the other row items.
            this.logTrackInfoV2 = window.getLogTrackInfo();
            this.title = window.getTitle();
            this.desc = window.getDesc();
            this.buttonText = window.getButtonText();
            this.qbb6Url = window.getQbb6Url();
            this.image = window.getImage();
            if (!TextUtils.isEmpty(image)) {
                // The single image always takes index 0 and is tied to the inherited key.
                FileItem fileItem = new FileItem(type, 0, 2, key);
                fileItem.setData(image);
                // The list is created only when an image exists, so a window without an image
                // leaves fileItemList untouched.
                if (fileItemList == null) {
                    fileItemList = new ArrayList<>();
                }
                fileItemList.add(fileItem);
            }
        }
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getButtonText() {
        return buttonText;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    public String getImage() {
        return image;
    }

    /**
     * Only the stored string changes here; the FileItem built in the constructor keeps the old
     * image URL.
     */
    public void setImage(String image) {
        this.image = image;
    }

    public String getQbb6Url() {
        return qbb6Url;
    }

    public void setQbb6Url(String qbb6Url) {
        this.qbb6Url = qbb6Url;
    }
}
