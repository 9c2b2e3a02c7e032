package com.sl.slfaq.base;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Post status codes: "1" waiting for a teacher, "2" being answered, "3" answered and waiting for
 * the student's review, "4" approved, "5" disapproved, "11" follow-up question waiting for the
 * teacher. Status lists wrap every code in underscores and are matched with contains("_" + status
 * + "_"), so "_1_11_" holds 1 and 11 but not 10.
 */
public class Config {

    public static List<String> teacherTabs = Arrays.asList("待抢答", "解答中", "已完成");
    public static List<String> teacherTabsStatus = Arrays.asList("_1_11_", "_2_", "_3_4_5_");

    public static List<String> studentTabs = Arrays.asList("待解答", "解答中", "已完成");
    public static List<String> studentTabsStatus = Arrays.asList("_1_11_", "_2_3_", "_4_5_");

    public static Map<String, String> postStatusDesc = new HashMap<>();
    public static Map<String, String> teacherStatusMap = new HashMap<>();
    public static Map<String, String> studentStatusMap = new HashMap<>();

    static {
        postStatusDesc.put("1", "待解答");
        postStatusDesc.put("2", "解答中");
        postStatusDesc.put("3", "已解答，待评价");
        postStatusDesc.put("4", "已通过");
        postStatusDesc.put("5", "未通过");
        postStatusDesc.put("11", "追问待解答");

        teacherStatusMap.put("ANSWER_KEY", "_1_2_11_");

        studentStatusMap.put("ADD_QUESTION_KEY", "_3_");
        studentStatusMap.put("APPROVE_KEY", "_3_");
        studentStatusMap.put("DIS_APPROVE_KEY", "_3_");
    }
}
