/*
 * Holds one cached splash ad as read back from the JSON that SPUtils stores under launch_pictrue.
 */
package com.dortefen.xinche.bean;

import java.io.Serializable;

/**
 * A splash ad: its picture and the page that a tap on it opens. A plain Java bean, so that
 * fastjson and Gson fill it through its no-argument constructor; missing fields stay "".
 */
public class LauchBean implements Serializable {

    /**
     * The setters store whatever they get, null included, so "" only stays for a field that was
     * never set.
     */
    private String pic = "";//图片
    private String url = "";//链接

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
