package com.huawei.secfinderj.helper;

import net.sourceforge.pmd.Rule;
import net.sourceforge.pmd.properties.PropertyDescriptor;

/**
 * Sets rule properties from JVM system properties named {@code <rule name>.<property name>}.
 */
public final class HelperModel {
    private HelperModel() {
    }

    /**
     * For each property of the rule whose system property is set, parses that value and sets it.
     *
     * @param rule rule
     */
    public static void setPropertyValues(Rule rule) {
        for (PropertyDescriptor<?> descriptor : rule.getPropertyDescriptors()) {
            String value = System.getProperty(rule.getName() + "." + descriptor.name());
            if (value != null) {
                setPropertyValue(rule, descriptor, value);
            }
        }
    }

    private static <T> void setPropertyValue(Rule rule, PropertyDescriptor<T> descriptor, String value) {
        rule.setProperty(descriptor, descriptor.valueFrom(value));
    }
}
