package com.huawei.dsm.mail.util;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Maps JSON replies onto beans with public fields.
 */
public class JsonUtils {

    /**
     * Fills a new aClass's public fields from the keys of aJson of the same name: String fields,
     * nested beans and arrays of beans (as in the app list's body.apps); other keys are skipped.
     *
     * @return the bean, or null when aJson is no JSON object or aClass cannot be made
     */
    public static Object simpleJsonToObject(String aJson, Class<?> aClass) {
        if (aJson == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(aJson);
            Object bean = aClass.newInstance();
            for (Field field : aClass.getFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && json.has(field.getName())) {
                    Object value = simpleJsonValue(json.get(field.getName()), field.getType());
                    if (value != null) {
                        field.set(bean, value);
                    }
                }
            }
            return bean;
        } catch (JSONException e) {
            return null;
        } catch (InstantiationException e) {
            return null;
        } catch (IllegalAccessException e) {
            return null;
        }
    }

    /** A JSON value as a field of aType: text, a nested bean or an array of them; null for others. */
    private static Object simpleJsonValue(Object aValue, Class<?> aType) {
        if (aType == String.class) {
            return aValue.toString();
        }
        if (aType.isArray() && aValue instanceof org.json.JSONArray) {
            org.json.JSONArray array = (org.json.JSONArray) aValue;
            Object result = java.lang.reflect.Array.newInstance(aType.getComponentType(), array.length());
            for (int i = 0; i < array.length(); i++) {
                Object item = simpleJsonValue(array.opt(i), aType.getComponentType());
                if (item != null) {
                    java.lang.reflect.Array.set(result, i, item);
                }
            }
            return result;
        }
        if (aValue instanceof JSONObject && !aType.isArray() && !aType.isPrimitive()) {
            return simpleJsonToObject(aValue.toString(), aType);
        }
        return null;
    }
}
