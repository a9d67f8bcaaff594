/*
 * Runs the Android rules over the sample app through Scan and compares the sorted findings with
 * expected strings. Every scan goes through scan(), which empties the two static component sets
 * first, so each test sees only the components found by its own scan. The expected lists show that
 * only MainActivity, PushReceiver and FileProvider produce findings.
 */
package com.huawei.secfinderj;

import static org.junit.Assert.assertEquals;

import com.huawei.secfinderj.util.PublicComponentRepository;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;

/**
 * The Android rules on the sample app in src/test/resources/android.
 */
public class AndroidRulesTest {
    private static final String OPEN_FILE = "FileProvider.java:8 Android_Bad_Practices_Public_Provider_OpenFile "
            + "openFile in an exported content provider";

    /**
     * Kept in Scan.run's sorted order, where ":10" sorts before ":8" as text. The read inside
     * MainActivity's try block and the reads in HiddenActivity and LocalService are absent.
     */
    private static final List<String> INTENT_DDOS = Arrays.asList(
            "MainActivity.java:10 Android_Bad_Practices_Intent_DDoS intent.getStringExtra read outside a try block",
            "MainActivity.java:8 Android_Bad_Practices_Intent_DDoS getStringExtra read outside a try block",
            "PushReceiver.java:9 Android_Bad_Practices_Intent_DDoS intent.getIntExtra read outside a try block");

    /**
     * All four findings in sorted order, FileProvider first, as a whole-ruleset run returns them.
     */
    private static final List<String> ALL = Arrays.asList(OPEN_FILE, INTENT_DDOS.get(0), INTENT_DDOS.get(1),
            INTENT_DDOS.get(2));

    /**
     * Scans the sample app with the components of earlier scans forgotten.
     */
    private static List<String> scan(String... args) throws IOException {
        // The sets are static and survive between scans; without clearing, components of an
        // earlier scan would remain in them.
        PublicComponentRepository.getActivityReceiverService().clear();
        PublicComponentRepository.getProviderRepo().clear();
        List<String> scanArgs = new ArrayList<>(Arrays.asList("-d", Scan.sample("android")));
        scanArgs.addAll(Arrays.asList(args));
        return Scan.run(scanArgs.toArray(new String[0]));
    }

    @Test
    public void androidRuleset() throws Exception {
        assertEquals(ALL, scan("-R", "java-HWAndroid"));
        // Naming a single rule as ruleset/rule narrows the findings to that rule.
        assertEquals(INTENT_DDOS, scan("-R", "java-HWAndroid/Android_Bad_Practices_Intent_DDoS"));
        assertEquals(Arrays.asList(OPEN_FILE), scan("-R", "java-HWAndroid/Android_Bad_Practices_Public_Provider_OpenFile"));
    }

    @Test
    public void hwRulesets() throws Exception {
        assertEquals(INTENT_DDOS, scan("-R", "hw-Android_Bad_Practices_Intent_DDoS"));
        assertEquals(Arrays.asList(OPEN_FILE), scan("-R", "hw-Android_Bad_Practices_Public_Provider_OpenFile"));
    }

    @Test
    public void defaultRulesets() throws Exception {
        assertEquals(ALL, scan());
    }

    @Test
    public void findingsDoNotDependOnTheThreadCount() throws Exception {
        for (int run = 0; run < 3; run++) {
            assertEquals(ALL, scan("-R", "java-HWAndroid", "-t", "1"));
            assertEquals(ALL, scan("-R", "java-HWAndroid", "-t", "4"));
            assertEquals(ALL, scan("-R", "java-HWAndroid"));
        }
    }

    @Test
    public void exportedComponentsAreThoseExportedOrWithAnIntentFilter() throws Exception {
        scan("-R", "java-HWAndroid");
        assertEquals(new HashSet<>(Arrays.asList("com.example.MainActivity", "com.example.PushReceiver")),
                PublicComponentRepository.getActivityReceiverService());
        assertEquals(new HashSet<>(Arrays.asList("com.example.FileProvider")), PublicComponentRepository.getProviderRepo());
    }
}
