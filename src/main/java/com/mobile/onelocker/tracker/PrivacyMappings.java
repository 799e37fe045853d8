/*
 * Translates event category and action names into short codes through two fixed lookup tables
 * filled once in the static initializer; names missing from a table pass through unchanged.
 */
package com.mobile.onelocker.tracker;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * <pre>
 * 事件统计用的类别与动作名称映射表
 * 未登记的名称原样返回
 * </pre>
 */
public final class PrivacyMappings {
    private static Map categoryMap = new HashMap();
    private static Map actionMap = new HashMap();

    /**
     * For example "slide" gives "cat001" and "swipe" stays "swipe".
     */
    public static String mapCategory(String srcCategoryId) {
        // A null name is not a key here, so null is returned unchanged.
        return categoryMap.containsKey(srcCategoryId) ? ((String) categoryMap
                .get(srcCategoryId)) : srcCategoryId;
    }

    /**
     * Same lookup as mapCategory but over the action table, so "fail" becomes "act002" while an
     * unknown name like "tap" is returned as is.
     */
    public static String mapAction(String srcActionId) {
        return actionMap.containsKey(srcActionId) ? ((String) actionMap
                .get(srcActionId)) : srcActionId;
    }

    static {
        categoryMap.put("slide", "cat001");
        categoryMap.put("hook", "cat002");
        categoryMap.put("slide_position", "cat003");
        categoryMap.put("hook_position", "cat004");
        categoryMap.put("dolphin", "cat005");
        categoryMap.put("unlock", "cat006");
        categoryMap.put("setting", "cat007");

        actionMap.put("success", "act001");
        actionMap.put("fail", "act002");
        actionMap.put("show", "act003");
        actionMap.put("screen", "act004");
        actionMap.put("hook", "act005");
    }
}
