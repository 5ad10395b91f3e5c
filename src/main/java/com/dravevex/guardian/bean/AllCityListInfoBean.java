package com.dravevex.guardian.bean;

/**
 * An entry of the all-cities list (JsonUtils.convertJsonDataToAllcityInfoBeanList); no field is read yet.
 */
public class AllCityListInfoBean {
}
