/*
 * Models one filter field: its name, type and filter code, a default choice, a list of TypeSelect
 * options and an ExtInfo record. It only stores and returns values. Nothing here checks that the
 * default id or value matches an entry in options.
 */
package com.wellavan.dhcloud.module.main.bean;

import java.util.ArrayList;

/**
 * 字段名称	字段类型	描述
 * default_id	string	默认选项ID
 * default_value	string	默认选项名称
 * extInfo	object	扩展信息
 * field_name	string	字段名称
 * field_type	string	字段类型
 * filter_code	string	过滤字段
 * options	array	字段选项列表
 */
public class PriceRangeFieldItem {
    private String default_id;
    private String default_value;
    private ExtInfo extInfo;
    private String field_name;
    private String field_type;
    private String filter_code;
    /**
     * Null until setOptions is called. The getter returns this same list, not a copy, so a caller
     * that changes it changes this item.
     */
    private ArrayList<TypeSelect> options;

    public String getDefault_id() {
        return default_id;
    }

    public String getDefault_value() {
        return default_value;
    }

    public ExtInfo getExtInfo() {
        return extInfo;
    }

    public String getField_name() {
        return field_name;
    }

    public String getField_type() {
        return field_type;
    }

    public String getFilter_code() {
        return filter_code;
    }

    /**
     * Returns the stored reference, so it can be null.
     */
    public ArrayList<TypeSelect> getOptions() {
        return options;
    }

    public void setDefault_id(String default_id) {
        this.default_id = default_id;
    }

    public void setDefault_value(String default_value) {
        this.default_value = default_value;
    }

    public void setExtInfo(ExtInfo extInfo) {
        this.extInfo = extInfo;
    }

    public void setField_name(String field_name) {
        this.field_name = field_name;
    }

    public void setField_type(String field_type) {
        this.field_type = field_type;
    }

    public void setFilter_code(String filter_code) {
        this.filter_code = filter_code;
    }

    public void setOptions(ArrayList<TypeSelect> options) {
        this.options = options;
    }

    /**
     * A non-static inner class, so each ExtInfo instance is bound to an enclosing
     * PriceRangeFieldItem. Java code can only create one through such an instance, for example
     * outer.new ExtInfo().
     */
    public class ExtInfo {
        private String compId;
        /**
         * Stored as text alongside the outer default_id and default_value. Nothing links or syncs
         * them.
         */
        private String defaultValue;
        private String type;

        public String getCompId() {
            return compId;
        }

        public String getDefaultValue() {
            return defaultValue;
        }

        public String getType() {
            return type;
        }

        public void setCompId(String compId) {
            this.compId = compId;
        }

        public void setDefaultValue(String defaultValue) {
            this.defaultValue = defaultValue;
        }

        public void setType(String type) {
            this.type = type;
        }
    }
}
