/*
 * Reflection helpers that look up a class by name, or a public method or field on a class, and
 * return null instead of throwing when the lookup fails. Stack traces of failed lookups are
 * printed only when WARNING_DEBUG is set. Callers must check each result for null before use, and
 * a null class passed to getMethod or getField just yields null again.
 */
package com.htc.htcadaptivesound.dolby;

import com.htc.htcadaptivesound.utility.Logger;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;

public class ClassManager {
    private static final boolean DEBUG = Logger.isDebugROM();
    /**
     * True exactly when DEBUG is true, so lookup failures stay silent on non-debug builds.
     */
    private static final boolean WARNING_DEBUG = true && DEBUG;
    private static final Object CLASS_LOCKER = new Object();
    private static HashMap<String, Class<?>> sClassSet = new HashMap<String, Class<?>>();

    public static Class<?> getClass(final String className) {
        Class<?> targetClass = null;
        try {
            // Class.forName loads and initializes the class, so static initializers run here; only
            // ClassNotFoundException is caught, and errors such as ExceptionInInitializerError
            // still propagate.
            targetClass = Class.forName(className);
        } catch (ClassNotFoundException e) {
            if (WARNING_DEBUG) {
                e.printStackTrace();
            }
        }
        return targetClass;
    }

    public static Method getMethod(final Class<?> targetClass,
                                   final String methodName,
                                   final Class<?>... parameterTypes) {
        Method method = null;
        if (targetClass != null && methodName != null) {
            try {
                // Class.getMethod matches only public methods, inherited ones included, and needs
                // the exact parameter types; an empty varargs array finds the no-argument
                // overload.
                method = targetClass.getMethod(methodName, parameterTypes);
            } catch (SecurityException e) {
                if (WARNING_DEBUG) {
                    e.printStackTrace();
                }
            } catch (NoSuchMethodException e) {
                if (WARNING_DEBUG) {
                    e.printStackTrace();
                }
            }
        }
        return method;
    }

    public static Field getField(final Class<?> targetClass,
                                 final String fieldName) {
        Field field = null;
        if (targetClass != null && fieldName != null) {
            try {
                // Class.getField finds only public fields, including those declared in
                // superclasses or interfaces.
                field = targetClass.getField(fieldName);
            } catch (SecurityException e) {
                if (WARNING_DEBUG) {
                    e.printStackTrace();
                }
            } catch (NoSuchFieldException e) {
                if (WARNING_DEBUG) {
                    e.printStackTrace();
                }
            }
        }
        return field;
    }
}
