/*
 * Reads typed values out of org.json objects and arrays with fallbacks, edits JSONArray contents
 * in place, and turns JSON into bean objects and lists. Each getter starts from a default (empty
 * string, 0, 0.0, false or a new empty container). It replaces that default only when the key
 * exists and is not JSON null, and it swallows any JSONException, so a missing, null or mistyped
 * field yields the default instead of an exception. The array edits reach the private "values"
 * list of JSONArray by reflection and change it directly. Bean conversion writes the org.json
 * value back to text and parses it again with Jackson's ObjectMapper, returning null when parsing
 * fails.
 */
package com.dravevex.guardian.tools;

import com.dravevex.guardian.bean.AllCityListInfoBean;
import com.dravevex.guardian.bean.ChildWithCourseListInfoBean;
import com.dravevex.guardian.bean.EvaluationBean;
import com.dravevex.guardian.bean.JoinClassListItemBean;
import com.dravevex.guardian.bean.StudyHistoryCourseInfoBean;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json数据处理帮助类
 */
public class JsonUtils {
    /**
     * 合并两个JSON Array, 将 arrayToBeContacted 追加在 originArray后面
     * 通过反射访问 JSONArray 内部的 values 列表.
     * @param originArray       作为原始数据
     * @param arrayToBeContacted 追加数据
     */
    public static void contactJSONArray(JSONArray originArray, JSONArray arrayToBeContacted) {
        // Both arrays' backing lists are fetched through the same private "values" field, and the
        // second list's elements are appended to the first, so originArray grows while
        // arrayToBeContacted keeps its own contents.
        try {
            Field fieldValuesForOriginArray = JSONArray.class.getDeclaredField("values");
            fieldValuesForOriginArray.setAccessible(true);
            List originValues = (List) fieldValuesForOriginArray.get(originArray);

            Field fieldValuesForArrayToBeContacted = JSONArray.class.getDeclaredField("values");
            fieldValuesForArrayToBeContacted.setAccessible(true);
            List contactedValues = (List) fieldValuesForArrayToBeContacted.get(arrayToBeContacted);

            // Example: origin [1,2] with appended [3] leaves origin as [1,2,3]. If the field
            // lookup or access fails, the stack trace is printed and neither array changes.
            originValues.addAll(contactedValues);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * 将元素插入到 指定位置
     * @param jsonArray
     * @param position
     * @param elemToBeInserted
     */
    @SuppressWarnings("unchecked")
    public static void insertToPosition(JSONArray jsonArray, int position, Object elemToBeInserted) {
        try {
            Field fieldValues = JSONArray.class.getDeclaredField("values");
            fieldValues.setAccessible(true);
            List values = (List) fieldValues.get(jsonArray);
            // List.add shifts the element at position and all later ones right, e.g. inserting "x"
            // at 1 into ["a","b"] gives ["a","x","b"]. Position must lie between 0 and the current
            // length; otherwise IndexOutOfBoundsException escapes, since only the reflection
            // exceptions are caught.
            values.add(position, elemToBeInserted);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * 除去列表中指定位置的元素
     * @param jsonArray
     * @param position
     */
    @SuppressWarnings("unchecked")
    public static void remove(JSONArray jsonArray, int position) {
        try {
            Field fieldValues = JSONArray.class.getDeclaredField("values");
            fieldValues.setAccessible(true);
            List values = (List) fieldValues.get(jsonArray);
            // Because position is an int, this calls List.remove(int) and removes by index, not by
            // value, and later elements shift left. An index outside 0..length-1 throws
            // IndexOutOfBoundsException, which is not caught here.
            values.remove(position);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取星期数据
     * @param jsonObject
     * @param key
     * @return
     */
    public static String getWeekValue(JSONObject jsonObject, String key) {
        // The empty string is both the default and the marker for no value: missing keys, JSON
        // null and the literal text "null" all end up as "" and skip the date conversion.
        String value = "";
        if (jsonObject != null) {
            try {
                //判断字段是否存在或者是否为null
                if (jsonObject.has(key) && !jsonObject.isNull(key)) {
                    // has() alone is true for a key holding JSON null, which is why isNull is also
                    // checked. getString coerces non-string values to text, so a number under the
                    // key becomes its decimal form rather than an error.
                    value = jsonObject.getString(key);
                }
                //判断获取到的字段值是否为字符串"null"
                if ("null".equals(value)) {
                    // A field holding the four-character text "null" is treated the same as JSON
                    // null.
                    value = "";
                }
            } catch (JSONException e) {
            }
            if ("".equals(value)) {
                value = "";
            } else {
                // Only non-empty text reaches CommonUtils.utc2week, paired with a UTC timestamp
                // pattern: year-month-day, a literal T, the time with milliseconds and a literal
                // Z. Whatever that call returns is passed back unchanged.
                value = CommonUtils.utc2week(value, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            }
        }
        return value;
    }

    /**
     * 获取指定格式时间数据
     * @param jsonObject
     * @param key
     * @param format
     * @return
     */
    public static String getDateValue(JSONObject jsonObject, String key, String format) {
        String value = "";
        if (jsonObject != null) {
            try {
                //判断字段是否存在或者是否为null
                if (jsonObject.has(key) && !jsonObject.isNull(key)) {
                    value = jsonObject.getString(key);
                }
                //判断获取到的字段值是否为字符串"null"
                if ("null".equals(value)) {
                    value = "";
                }
            } catch (JSONException e) {
            }
            if ("".equals(value)) {
                value = "";
            } else {
                // This uses the same lookup as getWeekValue. Non-empty text is handed to
                // CommonUtils.utc2Local with the UTC timestamp pattern and the caller's output
                // format.
                value = CommonUtils.utc2Local(value, "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", format);
            }
        }
        return value;
    }

    /**
     * 获取字符串数据
     * @param jsonObject
     * @param key
     * @return
     */
    public static String getStringValue(JSONObject jsonObject, String key) {
        String value = "";
        if (jsonObject != null) {
            try {
                //判断字段是否存在或者是否为null
                if (jsonObject.has(key) && !jsonObject.isNull(key)) {
                    // Missing keys and JSON null leave the default "", and values of other types
                    // are coerced to text by getString.
                    value = jsonObject.getString(key);
                }
                //判断获取到的字段值是否为字符串"null"
                if ("null".equals(value)) {
                    value = "";
                }
            } catch (JSONException e) {
            }
        }
        return value;
    }

    /**
     * 获取整型数据
     * @param jsonObject
     * @param key
     * @return
     */
    public static int getIntValue(JSONObject jsonObject, String key) {
        int value = 0;
        if (jsonObject != null) {
            try {
                //判断字段是否存在或者是否为null
                if (jsonObject.has(key) && !jsonObject.isNull(key)) {
                    // getInt coerces numbers and numeric strings, so "12" gives 12. Text that
                    // cannot be read as a number throws JSONException and leaves the default 0, so
                    // a returned 0 cannot be told apart from a missing field.
                    value = jsonObject.getInt(key);
                }
            } catch (JSONException e) {
            }
        }
        return value;
    }

    /**
     * 获取浮点型数据
     * @param jsonObject
     * @param key
     * @return
     */
    public static double getDoubleValue(JSONObject jsonObject, String key) {
        double value = 0.0;
        if (jsonObject != null) {
            try {
                //判断字段是否存在或者是否为null
                if (jsonObject.has(key) && !jsonObject.isNull(key)) {
                    // The rule is the same as in getIntValue, with a default of 0.0; a numeric
                    // string such as "2.5" is coerced to 2.5.
                    value = jsonObject.getDouble(key);
                }
            } catch (JSONException e) {
            }
        }
        return value;
    }

    /**
     * 获取JSON数组数据
     * @param jsonObject
     * @param key
     * @return
     */
    public static JSONArray getArrayValue(JSONObject jsonObject, String key) {
        // A fresh empty array is the fallback, so callers can iterate without a null check.
        // Changing that fallback writes nothing back into jsonObject.
        JSONArray value = new JSONArray();
        if (jsonObject != null) {
            try {
                //判断字段是否存在或者是否为null
                if (jsonObject.has(key) && !jsonObject.isNull(key)) {
                    // If the key holds something other than an array, getJSONArray throws and the
                    // empty fallback is returned.
                    value = jsonObject.getJSONArray(key);
                }
            } catch (JSONException e) {
            }
        }
        return value;
    }

    /**
     * 获取Object值
     * @param jsonObject
     * @param key
     * @return
     */
    public static JSONObject getObjectValue(JSONObject jsonObject, String key) {
        // The fallback is a new empty JSONObject. A non-object value under the key also yields it,
        // through the caught JSONException.
        JSONObject value = new JSONObject();
        if (jsonObject != null) {
            try {
                //判断字段是否存在或者是否为null
                if (jsonObject.has(key) && !jsonObject.isNull(key)) {
                    value = jsonObject.getJSONObject(key);
                }
            } catch (JSONException e) {
            }
        }
        return value;
    }

    /**
     * 获取对象值
     * @param jsonArray
     * @param index
     * @return
     */
    public static JSONObject getObjectValue(JSONArray jsonArray, int index) {
        JSONObject value = new JSONObject();
        if (jsonArray != null) {
            try {
                // getJSONObject throws JSONException when index is out of range or the element is
                // not an object, so those cases return the empty fallback. The element is looked
                // up twice, once to test it and once to assign it.
                if (jsonArray.getJSONObject(index) != null) {
                    value = jsonArray.getJSONObject(index);
                }
            } catch (JSONException e) {
            }
        }
        return value;
    }

    /**
     * 获取布尔值
     * @param jsonObject
     * @param key
     * @return
     */
    public static boolean getBooleanValue(JSONObject jsonObject, String key, boolean defaultValue) {
        // defaultValue is kept when jsonObject is null, when the key is missing or null, or when
        // getBoolean throws. getBoolean accepts booleans and the strings "true" and "false".
        boolean value = defaultValue;
        if (jsonObject != null) {
            try {
                //判断字段是否存在或者是否为null
                if (jsonObject.has(key) && !jsonObject.isNull(key)) {
                    value = jsonObject.getBoolean(key);
                }
            } catch (JSONException e) {
            }
        }
        return value;
    }

    /**
     * 获取布尔值
     * @param jsonObject
     * @param key
     * @return
     */
    public static boolean getBooleanValue(JSONObject jsonObject, String key) {
        // The two-argument form uses false as the default.
        return getBooleanValue(jsonObject, key, false);
    }

    /**
     * 判断对应的key中是否存在值.
     * @param jsonObject
     * @param key
     * @return
     */
    public static boolean hasValue(JSONObject jsonObject, String key) {
        // This goes through getStringValue, so a key counts as having no value when it is missing,
        // JSON null, the text "null" or an empty string. 0 and false count as values, since they
        // convert to "0" and "false".
        return !"".equals(getStringValue(jsonObject, key));
    }

    /**
     * 判断是否存在错误信息.
     * @param result
     * @return
     */
    public static boolean hasErrorMsg(JSONObject result) {
        boolean ret = false;
        try {
            // has("error") is checked first, so a result without that key returns false without an
            // exception. If "error" is present but is not an object, getJSONObject throws, the
            // trace is printed and false is returned.
            if (result.has("error") && result.getJSONObject("error").has("message")) {
                ret = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 获取返回的错误信息.
     * @param result 错误信息所在的Json
     * @return 错误信息
     */
    public static String getErrorMsg(JSONObject result) {
        String msg = null;
        try {
            // Unlike hasErrorMsg, nothing is checked before the lookup. When "error" or its
            // "message" is absent, the JSONException is printed and null is returned.
            msg = result.getJSONObject("error").getString("message");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return msg;
    }

    /**
     * 通过JSONobject，与指定的类型，进行转换
     * @param jsonData  Json 对象
     * @param <T>   要转化的类型
     * @return
     */
    public static <T> T convertJsonObjToBean(JSONObject jsonData, Class<T> classOfT) {
        ObjectMapper mapper = new ObjectMapper();
        // Disabling FAIL_ON_UNKNOWN_PROPERTIES lets the JSON carry fields that classOfT does not
        // declare; they are skipped instead of failing the whole parse.
        mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        T data = null;
        try {
            // The org.json object is turned back into text with toString and parsed again by
            // Jackson. Malformed text or a type mismatch raises an IOException subclass, which is
            // printed, and null is returned.
            data = mapper.readValue(jsonData.toString(), classOfT);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * 将JSON数组转换为字符串列表.
     * @param jsonArray
     * @return
     */
    public static ArrayList<String> convertJSONArrayToStringList(JSONArray jsonArray) {
        ObjectMapper objectMapper = new ObjectMapper();
        ArrayList<String> stringList = null;
        try {
            // The anonymous TypeReference subclass keeps the generic type ArrayList<String> at run
            // time, which a plain Class argument cannot express. On any parse failure the result
            // is null rather than an empty list.
            stringList = objectMapper.readValue(jsonArray.toString(), new TypeReference<ArrayList<String>>() {
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
        return stringList;
    }

    /**
     * 将JSON数组转换为对象列表.
     * @param jsonData
     * @return
     */
    public static ArrayList<ChildWithCourseListInfoBean> convertJsonDataToChildWithCourseListInfoBeanList(JSONArray jsonData) {
        // Each bean-list converter follows the same steps. It builds a new ObjectMapper that
        // ignores unknown fields, parses the array's text form through a TypeReference for the
        // element type, and returns null if parsing throws; an empty array gives an empty list.
        ObjectMapper objectMapper = new ObjectMapper();
        objectMapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        ArrayList<ChildWithCourseListInfoBean> listInfoBeanList = null;
        try {
            listInfoBeanList = objectMapper.readValue(jsonData.toString(), new TypeReference<ArrayList<ChildWithCourseListInfoBean>>() {
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
        return listInfoBeanList;
    }


    /**
     * Same steps as the ChildWithCourseListInfoBean converter, producing EvaluationBean elements.
     */
    public static ArrayList<EvaluationBean> convertJsonDataToEvaluationBeanList(JSONArray jsonData) {
        ObjectMapper objectMapper = new ObjectMapper();
        objectMapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        ArrayList<EvaluationBean> evaluationBeanList = null;
        try {
            evaluationBeanList = objectMapper.readValue(jsonData.toString(), new TypeReference<ArrayList<EvaluationBean>>() {
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
        return evaluationBeanList;
    }

    /**
     * Same steps as the ChildWithCourseListInfoBean converter, producing AllCityListInfoBean
     * elements.
     */
    public static ArrayList<AllCityListInfoBean> convertJsonDataToAllcityInfoBeanList(JSONArray jsonArray) {
        ObjectMapper objectMapper = new ObjectMapper();
        objectMapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        ArrayList<AllCityListInfoBean> allcityInfoBeanList = null;
        try {
            allcityInfoBeanList = objectMapper.readValue(jsonArray.toString(), new TypeReference<ArrayList<AllCityListInfoBean>>() {
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
        return allcityInfoBeanList;
    }

    /**
     * Same steps as the ChildWithCourseListInfoBean converter, producing JoinClassListItemBean
     * elements.
     */
    public static ArrayList<JoinClassListItemBean> convertJsonDataToJoinClassListItemBeanList(JSONArray jsonArray) {
        ObjectMapper objectMapper = new ObjectMapper();
        objectMapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        ArrayList<JoinClassListItemBean> joinClassListItemBeanList = null;
        try {
            joinClassListItemBeanList = objectMapper.readValue(jsonArray.toString(), new TypeReference<ArrayList<JoinClassListItemBean>>() {
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
        return joinClassListItemBeanList;
    }

    /**
     * Same steps again, producing StudyHistoryCourseInfoBean elements; as in every converter here,
     * a fresh ObjectMapper is built on each call.
     */
    public static ArrayList<StudyHistoryCourseInfoBean> convertJsonDataToStudyHistoryCourseInfoBeanList(JSONArray jsonData) {
        ObjectMapper objectMapper = new ObjectMapper();
        objectMapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        ArrayList<StudyHistoryCourseInfoBean> studyHistoryCourseInfoBeanList = null;
        try {
            studyHistoryCourseInfoBeanList = objectMapper.readValue(jsonData.toString(), new TypeReference<ArrayList<StudyHistoryCourseInfoBean>>() {
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
        return studyHistoryCourseInfoBeanList;
    }
}
