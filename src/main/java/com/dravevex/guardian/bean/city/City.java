package com.dravevex.guardian.bean.city;

/**
 * A city of the city picker: region codes of its province and city, its name, and the pinyin of
 * the name (sort order and A-Z index).
 */
public class City {
    private String province;
    private String city;
    private String name;
    private String pinyin;

    public City(String province, String city, String name, String pinyin) {
        this.province = province;
        this.city = city;
        this.name = name;
        this.pinyin = pinyin;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getName() {
        return name;
    }

    public String getPinyin() {
        return pinyin;
    }
}
