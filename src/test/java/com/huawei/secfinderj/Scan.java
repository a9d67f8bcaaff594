package com.huawei.secfinderj;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runs the scanner as its command line does, with a text report written to a file.
 */
final class Scan {
    static {
        System.setProperty("net.sourceforge.pmd.cli.noExit", "true");
    }

    private Scan() {
    }

    static String sample(String name) {
        return new File("src/test/resources/" + name).getPath();
    }

    /**
     * Sorted findings as "File.java:line Rule message", or null when no report was written.
     */
    static List<String> run(String... args) throws IOException {
        File report = File.createTempFile("report", ".txt");
        report.delete();
        List<String> argList = new ArrayList<>(Arrays.asList(args));
        argList.addAll(Arrays.asList("-f", "text", "-r", report.getPath()));
        SecFinderJ.main(argList.toArray(new String[0]));
        if (!report.exists()) {
            return null;
        }
        List<String> findings = new ArrayList<>();
        for (String line : Files.readAllLines(report.toPath(), StandardCharsets.UTF_8)) {
            String[] parts = line.split(":\t");
            findings.add(new File(parts[0]).getName() + " " + parts[1] + " " + parts[2]);
        }
        report.delete();
        findings.sort(null);
        return findings;
    }

    /**
     * Sorted line numbers that the rule reports on its sample.
     */
    static List<Integer> lines(String rule) throws IOException {
        return lines(rule, "java-HWJava/" + rule);
    }

    static List<Integer> lines(String rule, String ruleset) throws IOException {
        List<Integer> lines = new ArrayList<>();
        for (String finding : run("-d", sample("java/" + rule + ".java"), "-R", ruleset, "-t", "1")) {
            lines.add(Integer.valueOf(finding.split("[: ]")[1]));
        }
        lines.sort(null);
        return lines;
    }
}
