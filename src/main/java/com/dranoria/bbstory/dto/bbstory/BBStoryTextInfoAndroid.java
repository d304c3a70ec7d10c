/*
 * Describes one text item for an Android story. It holds the item's type, a source flag, the index
 * of the photo it came from, primary and secondary content, font settings, and a text start index
 * and length. It also has flags for showing the file date and for marking a spacer entry, plus two
 * fields prefixed local_. clone() gives a field-by-field copy for building variants of an item.
 */
package com.dranoria.bbstory.dto.bbstory;

import java.io.Serializable;

public class BBStoryTextInfoAndroid implements Serializable,Cloneable {

    private static final long serialVersionUID = 3729186026701281339L;

    private Integer type;
    //文字来源标识
    private Integer source;
    //设置文字的来源 来源于 哪张图片 的索引
    private Integer fromPhotoIndex;

    //文字内容
    private String content;
    //文字内容
    private String secondContent;

    //文字字体字号
    private BBStoryFontDataAndroid font;


    //文字起始位置
    private Integer text_fileStartIndex;
    //文字长度
    private Integer text_fileLength;

    private Integer local_oneYear_babyMonth;
    private String local_fileSameIndifiy;

    //是否添加拍摄时间
    private Integer showFileDate;

    //是否是间隔项
    private boolean isSpaceItem;

    public Integer getShowFileDate() {
        return showFileDate;
    }

    public void setShowFileDate(Integer showFileDate) {
        this.showFileDate = showFileDate;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getFromPhotoIndex() {
        return fromPhotoIndex;
    }

    public void setFromPhotoIndex(Integer fromPhotoIndex) {
        this.fromPhotoIndex = fromPhotoIndex;
    }

    public Integer getSource() {
        return source;
    }

    public void setSource(Integer source) {
        this.source = source;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getSecondContent() {
        return secondContent;
    }

    public void setSecondContent(String secondContent) {
        this.secondContent = secondContent;
    }

    public BBStoryFontDataAndroid getFont() {
        return font;
    }

    public void setFont(BBStoryFontDataAndroid font) {
        this.font = font;
    }

    public Integer getText_fileStartIndex() {
        return text_fileStartIndex;
    }

    public void setText_fileStartIndex(Integer text_fileStartIndex) {
        this.text_fileStartIndex = text_fileStartIndex;
    }

    public Integer getText_fileLength() {
        return text_fileLength;
    }

    public void setText_fileLength(Integer text_fileLength) {
        this.text_fileLength = text_fileLength;
    }

    public Integer getLocal_oneYear_babyMonth() {
        return local_oneYear_babyMonth;
    }

    public void setLocal_oneYear_babyMonth(Integer local_oneYear_babyMonth) {
        this.local_oneYear_babyMonth = local_oneYear_babyMonth;
    }

    public String getLocal_fileSameIndifiy() {
        return local_fileSameIndifiy;
    }

    public void setLocal_fileSameIndifiy(String local_fileSameIndifiy) {
        this.local_fileSameIndifiy = local_fileSameIndifiy;
    }

    /**
     * isSpaceItem is a primitive boolean, so unlike every other field it defaults to false and can
     * never be null. Under the JavaBeans naming rules, the isSpaceItem getter and setSpaceItem
     * setter form a property named spaceItem.
     */
    public boolean isSpaceItem() {
        return isSpaceItem;
    }

    public void setSpaceItem(boolean spaceItem) {
        isSpaceItem = spaceItem;
    }

    /**
     * This makes a shallow copy through Object.clone(). Strings and boxed numbers are immutable,
     * so sharing them between copies is harmless. font, however, is the same
     * BBStoryFontDataAndroid instance in both, so changing its size through the copy also changes
     * the original.
     */
    @Override
    public BBStoryTextInfoAndroid clone(){
        BBStoryTextInfoAndroid textInfoAndroid = null;
        // The catch is required because Object.clone() declares the checked
        // CloneNotSupportedException. This class implements Cloneable, so the exception is not
        // raised here; if it were, the method would return null.
        try {
            textInfoAndroid = (BBStoryTextInfoAndroid)super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return textInfoAndroid;
    }
}
