/*
 * Drives SecFinderJ.main directly and through Scan, checking log messages, printed help, findings
 * and the argument arrays that ArgumentConfig.config rewrites. A handler is added to SecFinderJ's
 * logger before each test and removed after it, and collects messages in order, so index 0 is the
 * first message a test caused.
 */
package com.huawei.secfinderj;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The scanner's command line: SecFinderJ, ArgumentConfig and HwPmd.
 */
public class CommandLineTest {
    /**
     * What ArgumentConfig appends after -t when no thread count is given.
     */
    private static final String CORES = String.valueOf(Runtime.getRuntime().availableProcessors());

    private static final String ANDROID_REF_RULE = "xml-HWXml/PublicComponentSearch";

    private final List<String> messages = new ArrayList<>();

    private final Handler handler = new Handler() {
        @Override
        public void publish(LogRecord record) {
            messages.add(record.getMessage());
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    };

    @Before
    public void listen() {
        Logger.getLogger(SecFinderJ.class.getName()).addHandler(handler);
    }

    @After
    public void stopListening() {
        Logger.getLogger(SecFinderJ.class.getName()).removeHandler(handler);
    }

    @Test
    public void noArgumentsScansNothing() throws Exception {
        SecFinderJ.main(new String[0]);
        assertEquals("the args can not be empty. please use -help.", messages.get(0));
    }

    @Test
    public void versionIsLoggedAndNothingIsScanned() throws Exception {
        for (String flag : new String[] {"-v", "-version"}) {
            // Scan.run returns null because no report file is written when only the version is
            // asked for.
            assertNull(Scan.run("-d", Scan.sample("java/ForbidSystemExit.java"), flag));
        }
        assertEquals("SecFinder-J Version: 1.0.0", messages.get(0));
        // Both flags log the same text.
        assertEquals(messages.get(0), messages.get(1));
    }

    @Test
    public void helpPrintsPmdUsage() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Help goes to System.out, so it is captured here and restored in finally even if main
        // throws.
        System.setOut(new PrintStream(printed));
        try {
            SecFinderJ.main(new String[] {"-help"});
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("--rulesets, -rulesets, -R"));
    }

    @Test
    public void withoutRulesetsEveryRuleRuns() throws Exception {
        // No -R given: the rewritten -R with an empty value runs every rule, so findings from two
        // different rules appear.
        List<String> findings = Scan.run("-d",
                Scan.sample("java/ForbidSystemExit.java") + "," + Scan.sample("java/ReturnInsideFinally.java"));
        assertTrue(findings.contains("ForbidSystemExit.java:3 ForbidSystemExit Do not call System.exit"));
        assertTrue(findings.contains("ReturnInsideFinally.java:6 ReturnInsideFinally Return inside finally"));
    }

    @Test
    public void threadsAndRulesetsAreAppendedWhenAbsent() {
        // With neither -t nor -threads present, -t and the core count are added; with no -R, -R
        // and an empty value are added.
        assertArrayEquals(new String[] {"-d", "src", "-t", CORES, "-R", ""},
                ArgumentConfig.config(new String[] {"-d", "src"}));
        // -threads and -R are already present, so the array comes back unchanged.
        assertArrayEquals(new String[] {"-threads", "1", "-R", "java-HWJava", "-d", "src"},
                ArgumentConfig.config(new String[] {"-threads", "1", "-R", "java-HWJava", "-d", "src"}));
        // A trailing -R without a value still gets -R and an empty value appended.
        assertArrayEquals(new String[] {"-t", "1", "-R", "-R", ""},
                ArgumentConfig.config(new String[] {"-t", "1", "-R"}));
    }

    @Test
    public void androidRulesBringThePublicComponentSearchOnce() {
        // Two Android rules in a -rulesets value, one separated by a backslash, gain a single
        // PublicComponentSearch reference at the end.
        assertArrayEquals(new String[] {"-t", "1", "-rulesets",
                "java-HWAndroid\\Android_Bad_Practices_Intent_DDoS,hw-Android_Bad_Practices_Public_Provider_OpenFile,"
                        + ANDROID_REF_RULE},
                ArgumentConfig.config(new String[] {"-t", "1", "-rulesets",
                        "java-HWAndroid\\Android_Bad_Practices_Intent_DDoS,hw-Android_Bad_Practices_Public_Provider_OpenFile"}));
        // Lower-case java-hwandroid gains nothing, so the match is case-sensitive.
        assertArrayEquals(new String[] {"-t", "1", "-R", "java-HWJava,java-hwandroid"},
                ArgumentConfig.config(new String[] {"-t", "1", "-R", "java-HWJava,java-hwandroid"}));
    }
}
