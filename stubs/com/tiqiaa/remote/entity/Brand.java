// Stand-in for the IR SDK's brand bean (outside code not served by any registry).
package com.tiqiaa.remote.entity;

/**
 * A fastjson bean: no-arg constructor and a getter and setter per field.
 */
public class Brand {

    private long id;
    private String brand_cn;
    private String brand_en;
    private String pinyin;
    /** Sort letter of the brand list; the app overrides it for some brands. */
    private String py;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getBrand_cn() {
        return brand_cn;
    }

    public void setBrand_cn(String brand_cn) {
        this.brand_cn = brand_cn;
    }

    public String getBrand_en() {
        return brand_en;
    }

    public void setBrand_en(String brand_en) {
        this.brand_en = brand_en;
    }

    public String getPinyin() {
        return pinyin;
    }

    public void setPinyin(String pinyin) {
        this.pinyin = pinyin;
    }

    public String getPy() {
        return py;
    }

    public void setPy(String py) {
        this.py = py;
    }
}
