/*
 * Entry point that stops when given no arguments. needScan logs the version and returns false if a
 * version flag is present. Otherwise the arguments are completed by ArgumentConfig.config and
 * passed to HwPmd.main.
 */
package com.huawei.secfinderj;

import com.huawei.secfinderj.override.HwPmd;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * secfinderj入口
 */
public class SecFinderJ {

    private static final Logger LOG = Logger.getLogger(SecFinderJ.class.getName());

    /**
     * main
     *
     * @param args args
     */
    public static void main(String[] args) {
        if (args == null || args.length == 0) {
            LOG.log(Level.INFO, "the args can not be empty. please use -help.");
            return;
        }

        if (needScan(args)) {
            HwPmd.main(ArgumentConfig.config(args));
        }
    }

    /**
     * 判断是否需要进行扫描
     * @param args args
     * @return 如果args带了-version或-v则返回false, 否则为true
     */
    public static boolean needScan(String[] args) {
        LOG.log(Level.INFO, "SecFinder-J Version: " + SecFinderJavaProperties.VERSION);
        // A version flag anywhere stops the scan, even alongside "-R" or other flags.
        for (String arg : args) {
            if ("-version".equals(arg)
                    || "-v".equals(arg)) {
                return false;
            }
        }
        return true;
    }
}
