// Stand-in for the IR SDK's paged query bean (outside code not served by any registry).
package com.tiqiaa.remote.entity;

/**
 * One page of an auto-match (brand and appliance type) or keyword search; page counts from 0.
 */
public class Page {

    private long brand_id;
    private int appliance_type;
    private int page;
    private String keyword;

    public long getBrand_id() {
        return brand_id;
    }

    public void setBrand_id(long brand_id) {
        this.brand_id = brand_id;
    }

    public int getAppliance_type() {
        return appliance_type;
    }

    public void setAppliance_type(int appliance_type) {
        this.appliance_type = appliance_type;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }
}
