package com.wa.sdk.common.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads and writes a bean's instance fields by name.
 */
public final class BeanRefUtil {

    private BeanRefUtil() {
    }

    /**
     * @return every non-static field of the bean's class, by name, in declaration order; null
     * values included
     */
    public static Map<String, Object> getFieldValueMap(Object bean) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (Field field : bean.getClass().getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                continue;
            }
            try {
                field.setAccessible(true);
                map.put(field.getName(), field.get(bean));
            } catch (Exception e) {
                LogUtil.e("BeanRefUtil", "read " + field.getName() + " fail: " + e);
            }
        }
        return map;
    }

    /**
     * Sets each field named in the map. Null values are skipped; numbers and strings are converted
     * to the field's type; a value that does not fit leaves its field as it was.
     */
    public static void setFieldValues(Object bean, Map<String, Object> values) {
        for (Field field : bean.getClass().getDeclaredFields()) {
            Object value = values.get(field.getName());
            if (value == null || Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            try {
                field.setAccessible(true);
                field.set(bean, convert(value, field.getType()));
            } catch (Exception e) {
                LogUtil.e("BeanRefUtil", "write " + field.getName() + " fail: " + e);
            }
        }
    }

    private static Object convert(Object value, Class<?> type) {
        if (type == String.class) {
            return String.valueOf(value);
        }
        boolean number = value instanceof Number;
        String text = String.valueOf(value);
        if (type == int.class || type == Integer.class) {
            return number ? ((Number) value).intValue() : Integer.parseInt(text);
        } else if (type == long.class || type == Long.class) {
            return number ? ((Number) value).longValue() : Long.parseLong(text);
        } else if (type == double.class || type == Double.class) {
            return number ? ((Number) value).doubleValue() : Double.parseDouble(text);
        } else if (type == float.class || type == Float.class) {
            return number ? ((Number) value).floatValue() : Float.parseFloat(text);
        } else if (type == boolean.class || type == Boolean.class) {
            return value instanceof Boolean ? value : Boolean.parseBoolean(text);
        }
        return value;
    }
}
