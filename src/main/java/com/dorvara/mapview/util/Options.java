/*
 * Holds option values keyed by marker interfaces and copies them by reflection into an object's
 * fields. addOpts sorts a mixed map into four per-type maps by the interfaces each key implements,
 * and the typed getters read those maps back. setOptions writes each value into the field whose
 * name equals the key's toString(), using getFieldsUpTo so inherited fields can be set too.
 */
package com.dorvara.mapview.util;

import android.util.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Options {
    public interface Opt { }
    public interface IntOpt extends Opt { }
    public interface BoolOpt extends Opt { }
    public interface DoubleOpt extends Opt { }
    public interface StringOpt extends Opt { }

    /**
     * Each row gives a key at index 0 and a value at index 1, and a repeated key keeps the last
     * row's value.
     */
    public static <K, V> void initMap(HashMap<K, V> map, Object[][] entries) {
        for (int i = 0; i < entries.length; i++) {
            map.put((K) entries[i][0], (V) entries[i][1]);
        }
    }

    /**
     * Recurses up the superclass chain, listing each class's own fields before its parents'.
     * startClass is always included, and the walk stops before upto, or runs through Object when
     * upto is null.
     */
    public static Iterable<Field> getFieldsUpTo(Class<?> startClass, Class<?> upto) {
        List<Field> currFields = new ArrayList<Field>(Arrays.asList(startClass.getDeclaredFields()));

        Class<?> parent = startClass.getSuperclass();
        if (parent != null && (upto == null || !parent.equals(upto)))
        {
            List<Field> parentFields = (List<Field>) getFieldsUpTo(parent, upto);
            currFields.addAll(parentFields);
        }

        return currFields;
    }

    protected HashMap<IntOpt, Integer> intMap_ = new HashMap<IntOpt, Integer>();
    protected HashMap<BoolOpt, Boolean> boolMap_ = new HashMap<BoolOpt, Boolean>();
    protected HashMap<DoubleOpt, Double> doubleMap_ = new HashMap<DoubleOpt, Double>();
    protected HashMap<StringOpt, String> stringMap_ = new HashMap<StringOpt, String>();

    public Options() { }

    // Copies each option value into the field of obj whose name matches the option's toString()
    public void setOptions(Object obj) {
        // Subclass fields come before parent fields, so a parent field with the same name replaces
        // the subclass entry here.
        HashMap<String, Field> fieldName = new HashMap<String, Field>();
        Iterable<Field> fields = getFieldsUpTo(obj.getClass(), Object.class);
        for (Field fld : fields) {
            fieldName.put(fld.getName(), fld);
        }

        // If keys in two maps share a name, the later map in this order is written last and wins.
        Object[] maps = { intMap_, boolMap_, doubleMap_, stringMap_ };
        for (Object map : maps) {
            for (Map.Entry<Opt, Object> opt : ((HashMap<Opt, Object>) map).entrySet()) {
                Field objField = fieldName.get(opt.getKey().toString());
                if (objField != null) {
                    // Lets non-public fields be written; a value of the wrong type for the field
                    // throws IllegalArgumentException, which this catch does not handle.
                    objField.setAccessible(true);
                    try {
                        objField.set(obj, opt.getValue());
                    } catch (IllegalAccessException e) {
                        Log.v("[OPTIONS]", "Illegal access: " + opt.getKey().toString() + " in " + obj.toString());
                    }
                }
            }
        }
    }

    /**
     * An option that was never added unboxes null and throws NullPointerException; getBool and
     * getDouble behave the same way.
     */
    int getInt(IntOpt opt) {
        return intMap_.get(opt);
    }

    boolean getBool(BoolOpt opt) {
        return boolMap_.get(opt);
    }

    double getDouble(DoubleOpt opt) {
        return doubleMap_.get(opt);
    }

    String getString(StringOpt opt) {
        return stringMap_.get(opt).toString();
    }

    public <V> Options addOpts(HashMap<Opt, V> opts) {
        // A key is filed under every marker interface it implements, and a value of the wrong
        // boxed type throws ClassCastException.
        for (Map.Entry<Opt, V> entry : opts.entrySet()) {
            if (entry.getKey() instanceof IntOpt) {
                intMap_.put((IntOpt) entry.getKey(), (Integer) entry.getValue());
            }
            if (entry.getKey() instanceof DoubleOpt) {
                doubleMap_.put((DoubleOpt) entry.getKey(), (Double) entry.getValue());
            }
            if (entry.getKey() instanceof StringOpt) {
                stringMap_.put((StringOpt) entry.getKey(), (String) entry.getValue());
            }
            if (entry.getKey() instanceof BoolOpt) {
                boolMap_.put((BoolOpt) entry.getKey(), (Boolean) entry.getValue());
            }
        }

        return this;
    }
}
