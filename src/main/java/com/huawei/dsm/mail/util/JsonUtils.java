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
     * Fills a new aClass's public String fields from the top-level keys of aJson of the same
     * name; other keys are skipped.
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
                if (!Modifier.isStatic(field.getModifiers()) && field.getType() == String.class
                        && json.has(field.getName())) {
                    field.set(bean, json.getString(field.getName()));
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
}
