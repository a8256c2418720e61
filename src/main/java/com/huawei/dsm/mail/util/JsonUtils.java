package com.huawei.dsm.mail.util;

import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Maps JSON replies onto beans with public fields.
 */
public class JsonUtils {

    /**
     * Fills a new aClass's public fields from the JSON text aJson, as toObject does (nested beans
     * and arrays of them included, as in the app list's body.apps).
     *
     * @return the bean, or null when aJson is no JSON object or aClass cannot be made
     */
    public static Object simpleJsonToObject(String aJson, Class<?> aClass) {
        // Null text gives null, the same as text that is not a JSON object.
        if (aJson == null) {
            return null;
        }
        try {
            // Only parse errors are caught here; failures while building the bean already make
            // toObject return null.
            return toObject(new JSONObject(aJson), aClass);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Fills a new aClass's public fields from aJson's keys of the same name (any letter case):
     * strings, numbers, booleans, nested beans and arrays of them. A field whose type can't be
     * built from the value is skipped.
     *
     * @return the bean, or null when aClass cannot be made
     */
    public static Object toObject(JSONObject aJson, Class<?> aClass) {
        if (aJson == null) {
            return null;
        }
        try {
            // aClass needs a public no-argument constructor; without one newInstance throws and
            // the whole result is null.
            Object bean = aClass.newInstance();
            for (Field field : aClass.getFields()) {
                // Field.set cannot write a final field without setAccessible; trying would throw
                // and drop the whole bean, so final fields are skipped.
                if (Modifier.isStatic(field.getModifiers()) || Modifier.isFinal(field.getModifiers())) {
                    continue;
                }
                String key = findKey(aJson, field.getName());
                // An absent key or a JSON null leaves the field at the value the constructor gave
                // it.
                if (key == null || aJson.isNull(key)) {
                    continue;
                }
                // A failed conversion, such as "abc" for an int field, throws and makes the whole
                // result null, not just this field.
                Object value = convert(aJson.get(key), field.getType());
                if (value != null) {
                    // A null conversion leaves the field untouched, so primitive fields never
                    // receive null here.
                    field.set(bean, value);
                }
            }
            return bean;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Maps the object under aRootKey of the JSON text aJson onto a new aClass.
     *
     * @return the bean, or null when the text or the key is missing or no JSON object
     */
    public static Object toObject(String aJson, Class<?> aClass, String aRootKey) {
        if (aJson == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(aJson);
            String key = findKey(json, aRootKey);
            // optJSONObject gives null when the value is not an object, and toObject then returns
            // null.
            return key == null ? null : toObject(json.optJSONObject(key), aClass);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Writes a bean's public, non-null fields as a JSON object under their names: nested beans as
     * objects, arrays as JSON arrays.
     *
     * @return the JSONObject, or null when the bean can't be read
     */
    public static Object toJson(Object aBean) {
        if (aBean == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject();
            for (Field field : aBean.getClass().getFields()) {
                // Only static fields are skipped here, so final fields are written even though
                // toObject never reads them back.
                if (Modifier.isStatic(field.getModifiers())) {
                    continue;
                }
                Object value = field.get(aBean);
                if (value != null) {
                    json.put(field.getName(), toJsonValue(value));
                }
            }
            return json;
        } catch (Exception e) {
            return null;
        }
    }

    private static Object toJsonValue(Object aValue) throws JSONException {
        // Any other value is written as a nested bean through toJson.
        if (aValue instanceof String || aValue instanceof Number || aValue instanceof Boolean) {
            return aValue;
        }
        if (aValue.getClass().isArray()) {
            JSONArray array = new JSONArray();
            for (int i = 0; i < Array.getLength(aValue); i++) {
                Object item = Array.get(aValue, i);
                // Null items become JSON null, so item positions stay the same.
                array.put(item == null ? JSONObject.NULL : toJsonValue(item));
            }
            return array;
        }
        return toJson(aValue);
    }

    private static String findKey(JSONObject aJson, String aName) {
        // An exact match wins. Otherwise the first key in iteration order that matches ignoring
        // case is used, so with both "Name" and "name" present the pick depends on that order.
        if (aJson.has(aName)) {
            return aName;
        }
        Iterator<String> keys = aJson.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            if (key.equalsIgnoreCase(aName)) {
                return key;
            }
        }
        return null;
    }

    private static Object convert(Object aValue, Class<?> aType) throws JSONException {
        if (aType == String.class) {
            // Numbers and booleans become their text, for example 12 becomes "12". A nested object
            // or array gives null, so the field is skipped.
            return aValue instanceof JSONObject || aValue instanceof JSONArray ? null : String.valueOf(aValue);
        }
        if (aType == int.class || aType == Integer.class) {
            // Numbers are truncated, so 3.9 gives 3. Text is parsed, so "42" gives 42, while "4.2"
            // throws.
            return aValue instanceof Number ? ((Number) aValue).intValue() : Integer.valueOf(Integer.parseInt(String.valueOf(aValue)));
        }
        if (aType == long.class || aType == Long.class) {
            return aValue instanceof Number ? ((Number) aValue).longValue() : Long.valueOf(Long.parseLong(String.valueOf(aValue)));
        }
        if (aType == boolean.class || aType == Boolean.class) {
            // Only the text "true", in any letter case, gives true. The number 1 gives false.
            return Boolean.valueOf(String.valueOf(aValue));
        }
        if (aType.isArray()) {
            if (!(aValue instanceof JSONArray)) {
                return null;
            }
            JSONArray array = (JSONArray) aValue;
            // The array has the JSON array's length. Null items keep the component type's default.
            Object result = Array.newInstance(aType.getComponentType(), array.length());
            for (int i = 0; i < array.length(); i++) {
                if (!array.isNull(i)) {
                    Array.set(result, i, convert(array.get(i), aType.getComponentType()));
                }
            }
            return result;
        }
        // Only concrete classes can be created. Fields of other types, including double, float and
        // interfaces such as List, are never filled.
        if (aValue instanceof JSONObject && !aType.isInterface() && !Modifier.isAbstract(aType.getModifiers())) {
            return toObject((JSONObject) aValue, aType);
        }
        return null;
    }
}
