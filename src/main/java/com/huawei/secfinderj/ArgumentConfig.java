/*
 * Rewrites the command-line arguments before a scan. config scans them once: it notes any thread
 * flag, and for each rule flag it lets handleRules check the value that follows. handleRules edits
 * the caller's array in place: it appends ANDROID_REF_RULE to that value when any comma-separated
 * rule matches RULE_DEFAULT_ARRAYS. concat then adds defaults for a missing thread count (the
 * processor count) or missing rules (an empty value).
 */
package com.huawei.secfinderj;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ArgumentConfig {
    /**
     * Matched exactly against each listed rule, so case, extra spaces or a trailing slash prevent
     * a match.
     */
    private static final String[] RULE_DEFAULT_ARRAYS = new String[]{
            "java-HWAndroid",
            "java-HWAndroid/Android_Bad_Practices_Public_Provider_OpenFile",
            "hw-Android_Bad_Practices_Public_Provider_OpenFile/Android_Bad_Practices_Public_Provider_OpenFile",
            "hw-Android_Bad_Practices_Public_Provider_OpenFile",
            "java-HWAndroid/Android_Bad_Practices_Intent_DDoS",
            "hw-Android_Bad_Practices_Intent_DDoS/Android_Bad_Practices_Intent_DDoS",
            "hw-Android_Bad_Practices_Intent_DDoS"
    };

    private static final String ANDROID_REF_RULE = "xml-HWXml/PublicComponentSearch";
    private static final List<String> THREAD_ARG_NAMES = Arrays.asList("-t", "-threads");
    private static final List<String> RULE_ARG_NAMES = Arrays.asList("-R", "-rulesets");

    public static String[] config(String[] args) {
        boolean threadResolved = false;
        boolean ruleResolved = false;

        for (int index = 0; index < args.length; index++) {
            if (THREAD_ARG_NAMES.contains(args[index])) {
                threadResolved = true;
            } else if (RULE_ARG_NAMES.contains(args[index])) {
                // A later rule flag overwrites the earlier result, so a rule flag given as the
                // last argument leaves this false and concat appends another "-R" "".
                ruleResolved = handleRules(args, index);
            }
        }

        return concat(args, threadResolved, ruleResolved);
    }

    private static String[] concat(String[] args, boolean threadResolved, boolean ruleResolved) {
        List<String> argList = new ArrayList<>(Arrays.asList(args));
        if (!threadResolved) {
            // 无并发线程参数时，自动配置CPU核数
            argList.add(THREAD_ARG_NAMES.get(0));
            // For example, on an 8-processor machine this appends "-t", "8".
            argList.add(String.valueOf(Runtime.getRuntime().availableProcessors()));
        }

        if (!ruleResolved) {
            // 无rule参数时，自动配置空的rule参数
            argList.add(RULE_ARG_NAMES.get(0));
            argList.add("");
        }

        return argList.toArray(new String[0]);
    }

    private static boolean handleRules(String[] args, int index) {
        if (args == null || args.length == 0) {
            return false;
        }

        // A rule flag with nothing after it has no value to inspect, so false is reported.
        if (index < 0 || index + 1 >= args.length) {
            return false;
        }

        String[] rules = args[index + 1].split(",");
        for (String rule : rules) {
            if (needExtraFlag(rule)) {
                // Writing into args makes the extended value visible to concat. The break keeps
                // the rule from being appended twice; "java-HWAndroid,foo" becomes
                // "java-HWAndroid,foo,xml-HWXml/PublicComponentSearch".
                args[index + 1] = args[index + 1] + "," + ANDROID_REF_RULE;
                break;
            }
        }

        return true;
    }

    // -R 配置的规则中含有特定的Android规则时返回true，此时需要追加ANDROID_REF_RULE规则
    private static boolean needExtraFlag(String rule) {
        if (rule == null || rule.isEmpty()) {
            return false;
        }

        for (String ruleDefault : RULE_DEFAULT_ARRAYS) {
            // Backslashes become slashes first, so
            // "java-HWAndroid\Android_Bad_Practices_Intent_DDoS" matches the slash form.
            if (rule.replace("\\", "/").equals(ruleDefault)) {
                return true;
            }
        }

        return false;
    }

}
