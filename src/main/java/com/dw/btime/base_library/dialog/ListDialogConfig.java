/*
 * Turns parallel arrays of action types and labels into an ordered list of DialogItem pairs,
 * together with a title and a cancel flag. Callers fill a Builder with withTypes, withValues,
 * withTitle and withCanCancel. build() then passes the builder to the constructor, which runs
 * mergeData once, so later changes to the builder do not reach an already built config.
 */
package com.dw.btime.base_library.dialog;

import com.dw.btime.base_library.utils.BTLog;

import java.util.ArrayList;
import java.util.List;

public class ListDialogConfig {

    private List<DialogItem> items;
    private boolean canCancel;
    private String title;

    public ListDialogConfig(Builder builder) {
        // mergeData returns null for missing, empty or mismatched arrays, so getList() can return
        // null and callers that iterate it must check.
        this.items = mergeData(builder.types, builder.values);
        this.title = builder.title;
        this.canCancel = builder.canCancel;
    }


    public List<DialogItem> getList() {
        return items;
    }

    public String getTitle() {
        return title;
    }

    public boolean isCanCancel() {
        return canCancel;
    }


    public static class Builder {
        private int[] types;
        private String[] values;
        private String title;
        private boolean canCancel;

        public int[] getTypes() {
            return types;
        }

        /**
         * The varargs array is stored as given, not copied, and is only read when build() runs.
         */
        public Builder withTypes(int... types) {
            this.types = types;
            return this;
        }

        public String[] getValues() {
            return values;
        }

        public Builder withValues(String... values) {
            this.values = values;
            return this;
        }

        public String getTitle() {
            return title;
        }

        public Builder withTitle(String title) {
            this.title = title;
            return this;
        }

        public boolean isCanCancel() {
            return canCancel;
        }

        public Builder withCanCancel(boolean canCancel) {
            this.canCancel = canCancel;
            return this;
        }

        public void setTypes(int[] types) {
            this.types = types;
        }

        public void setValues(String[] values) {
            this.values = values;
        }

        public ListDialogConfig build() {
            return new ListDialogConfig(this);
        }

    }

    public static class DialogItem {
        private int type;
        private String value;

        DialogItem(int type, String value) {
            this.type = type;
            this.value = value;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

    }

    /**
     * Pairs types[i] with values[i], skipping entries whose label is null and any type already
     * taken, so the first occurrence wins. Example: types {1, 2, 1} with values {"Cancel", null,
     * "Copy"} gives one item, (1, "Cancel"), because index 1 is skipped for its null label and
     * index 2 for its repeated type. If every label is null the result is an empty list, not null.
     */
    public static List<DialogItem> mergeData(int[] types, String[] values) {
        if (types == null || values == null ||
                types.length == 0 || types.length != values.length) {
            BTLog.d("ListDialog", "合并数据出错");
            return null;
        }

        List<DialogItem> results = new ArrayList<>();
        List<Integer> typeContainer = new ArrayList<>();
        for (int i = 0; i < types.length; i++) {
            int type = types[i];
            String value = values[i];
            if (value == null || typeContainer.contains(type)) {
                continue;
            }
            DialogItem item = new DialogItem(type, value);
            typeContainer.add(types[i]);
            results.add(item);
        }
        return results;
    }

}
