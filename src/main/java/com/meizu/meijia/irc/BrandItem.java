package com.meizu.meijia.irc;

import android.text.TextUtils;

import com.tiqiaa.remote.entity.Brand;

/**
 * Wraps a Brand of the IR code service. The Brand may be null (learned remotes have none); the
 * getters then give empty text and id 0.
 */
public final class BrandItem {

    private final Brand brand;

    public BrandItem(Brand brand) {
        this.brand = brand;
    }

    public Brand getBrand() {
        return brand;
    }

    public long getId() {
        return brand == null ? 0 : brand.getId();
    }

    /**
     * The Chinese name, else the English name, else the pinyin; never null.
     */
    public String getName() {
        if (brand == null) return "";
        if (!TextUtils.isEmpty(brand.getBrand_cn())) return brand.getBrand_cn();
        if (!TextUtils.isEmpty(brand.getBrand_en())) return brand.getBrand_en();
        return brand.getPinyin() == null ? "" : brand.getPinyin();
    }

    public String getDisplayName() {
        return getName();
    }

    /**
     * py when set (the brand list overrides it for some brands), otherwise the upper-case pinyin.
     * Its first character is the brand list's letter header. "#" when there is neither.
     */
    public String getSortKey() {
        if (brand != null) {
            if (!TextUtils.isEmpty(brand.getPy())) return brand.getPy();
            if (!TextUtils.isEmpty(brand.getPinyin())) return brand.getPinyin().toUpperCase();
        }
        return "#";
    }

    /**
     * By sort key, then by name. A lower-case py such as "x" sorts after every upper-case letter.
     */
    public int compareBrands(BrandItem other) {
        int result = getSortKey().compareTo(other.getSortKey());
        return result != 0 ? result : getName().compareTo(other.getName());
    }

    @Override
    public String toString() {
        return "BrandItem{" + getId() + " '" + getName() + "'}";
    }
}
