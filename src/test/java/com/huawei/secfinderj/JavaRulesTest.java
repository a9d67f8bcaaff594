/*
 * Scans each sample in src/test/resources/java with one rule, mostly through Scan.lines, which
 * runs it single-threaded and keeps only the sorted line numbers. A few tests compare full finding
 * strings to check messages. Keywords come either from a system property named after the rule plus
 * ".keyword" or from a sample ruleset; tests that set a property clear it in finally so later
 * tests see the default.
 */
package com.huawei.secfinderj;

import static com.huawei.secfinderj.Scan.lines;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import javax.tools.ToolProvider;

import org.junit.Test;

/**
 * Each rule of rulesets/java/HWJava.xml on its sample in src/test/resources/java: the lines it reports.
 */
public class JavaRulesTest {
    @Test
    public void keywordCheckIsOffUntilItsKeywordIsSet() throws Exception {
        // Without the property the rule finds nothing, even though the sample contains "secret".
        assertEquals(Collections.emptyList(), lines("KeywordCheck"));
        System.setProperty("KeywordCheck.keyword", "secret");
        try {
            assertEquals(Arrays.asList(
                    "KeywordCheck.java:2 KeywordCheck Keyword 'secret comment' found in comment",
                    "KeywordCheck.java:4 KeywordCheck Keyword '\"a secret\"' found in stringLiteral",
                    "KeywordCheck.java:4 KeywordCheck Keyword 'secretName' found in variable",
                    "KeywordCheck.java:5 KeywordCheck Keyword 'secretMethod' found in method"),
                    Scan.run("-d", Scan.sample("java/KeywordCheck.java"), "-R", "java-HWJava/KeywordCheck"));
        } finally {
            System.clearProperty("KeywordCheck.keyword");
        }
    }

    @Test
    public void keywordsSetInARuleset() throws Exception {
        String ruleset = Scan.sample("keywords.xml");
        assertEquals(Arrays.asList(2, 5), lines("KeywordCheck", ruleset));
        assertEquals(Arrays.asList(3, 8), lines("HardcodedPassword", ruleset));
    }

    @Test
    public void keywordsSetAsSystemProperties() throws Exception {
        System.setProperty("SecurityManagerPrivacyOperation.keyword", "^(gc|lineSeparator)$");
        // The dot is escaped, so the pattern matches File.getName literally.
        System.setProperty("IgnoreReturnedValue.keyword", "File\\.getName");
        try {
            assertEquals(Arrays.asList(7), lines("SecurityManagerPrivacyOperation"));
            // a file that never checks the security manager: every matching call
            assertEquals(Arrays.asList("ForbidSystemExit.java:4 SecurityManagerPrivacyOperation "
                    + "Privacy operation without a security manager check"), Scan.run("-d",
                    Scan.sample("java/ForbidSystemExit.java"), "-R", "java-HWJava/SecurityManagerPrivacyOperation"));
            assertEquals(Arrays.asList(7), lines("IgnoreReturnedValue"));
        } finally {
            System.clearProperty("SecurityManagerPrivacyOperation.keyword");
            System.clearProperty("IgnoreReturnedValue.keyword");
        }
    }

    @Test
    public void assertionsWithSideEffects() throws Exception {
        assertEquals(Arrays.asList(13, 14, 15), lines("AssertionsWithSideEffects"));
    }

    @Test
    public void badPracticesSockets() throws Exception {
        // The Socket and ServerSocket constructors.
        assertEquals(Arrays.asList(6, 7), lines("BadPracticesSockets"));
    }

    @Test
    public void callSuperGetPermission() throws Exception {
        // BadLoader's override, which never calls super.getPermissions.
        assertEquals(Arrays.asList(10), lines("CallSuperGetPermission"));
    }

    @Test
    public void canonicalPath() throws Exception {
        // The two getAbsolutePath calls.
        assertEquals(Arrays.asList(5, 6), lines("CanonicalPath"));
    }

    @Test
    public void dataTruncation() throws Exception {
        // The narrowing intValue and shortValue calls.
        assertEquals(Arrays.asList(3, 4), lines("DataTruncation"));
    }

    @Test
    public void forbidCatchNullPointerException() throws Exception {
        // Both the lone catch and the multi-catch that name NullPointerException.
        assertEquals(Arrays.asList(5, 9), lines("ForbidCatchNullPointerException"));
    }

    @Test
    public void forbidSerializeNonstaticInnerClass() throws Exception {
        // Only the non-static Serializable inner class.
        assertEquals(Arrays.asList(4), lines("ForbidSerializeNonstaticInnerClass"));
    }

    @Test
    public void forbidSynchronizeConcurrencyObject() throws Exception {
        assertEquals(Arrays.asList(8), lines("ForbidSynchronizeConcurrencyObject"));
    }

    @Test
    public void forbidSynchronizeGetClassObject() throws Exception {
        // getClass() used directly and through a field; the class literals are not reported.
        assertEquals(Arrays.asList(5, 7), lines("ForbidSynchronizeGetClassObject"));
    }

    @Test
    public void forbidSynchronizeReusedObject() throws Exception {
        // The Boolean constant, string literal, interned string and autoboxed Integer; new Integer
        // and new Object are not reported.
        assertEquals(Arrays.asList(9, 11, 13, 15), lines("ForbidSynchronizeReusedObject"));
    }

    @Test
    public void forbidSystemExit() throws Exception {
        assertEquals(Arrays.asList(3), lines("ForbidSystemExit"));
    }

    @Test
    public void forbidThreadRun() throws Exception {
        // Thread.run on a variable and on a new Thread, but not Runnable.run.
        assertEquals(Arrays.asList(3, 4), lines("ForbidThreadRun"));
    }

    @Test
    public void forbidThreadStop() throws Exception {
        assertEquals(Arrays.asList(3), lines("ForbidThreadStop"));
    }

    @Test
    public void hardcodedPassword() throws Exception {
        assertEquals(Arrays.asList(2, 6, 7), lines("HardcodedPassword"));
    }

    @Test
    public void ioProcessWaitFor() throws Exception {
        // Only the method that waits without reading the error stream.
        assertEquals(Arrays.asList(7), lines("IOProcessWaitFor"));
    }

    @Test
    public void ignoreReturnedValue() throws Exception {
        // By default only the discarded delete() result; the assigned one and deleteOnExit are not
        // reported.
        assertEquals(Arrays.asList(5), lines("IgnoreReturnedValue"));
    }

    @Test
    public void insecureInstanceLockNamesTheStaticField() throws Exception {
        assertEquals(Arrays.asList(5, 9, 12), lines("InsecureInstanceLock"));
        // The message names the static field that the lock guards.
        assertTrue(Scan.run("-d", Scan.sample("java/InsecureInstanceLock.java"), "-R", "java-HWJava/InsecureInstanceLock")
                .contains("InsecureInstanceLock.java:5 InsecureInstanceLock Instance lock guards static field 'count'"));
    }

    @Test
    public void insecureXmlTransformByXslt() throws Exception {
        assertEquals(Arrays.asList(8, 12), lines("InsecureXmlTransformByXslt"));
    }

    @Test
    public void invalidReadFromStream() throws Exception {
        assertEquals(Arrays.asList(7, 10), lines("InvalidReadFromStream"));
    }

    @Test
    public void invalidSecurityCheck() throws Exception {
        // Only the overridable public method of the non-final class.
        assertEquals(Arrays.asList(2), lines("InvalidSecurityCheck"));
    }

    @Test
    public void lockSynchronized() throws Exception {
        assertEquals(Arrays.asList(6, 9, 15), lines("LockSynchronized"));
    }

    @Test
    public void missingSecurityManagerCheckSerializable() throws Exception {
        assertEquals(Arrays.asList(10), lines("MissingSecurityManagerCheckSerializable"));
    }

    @Test
    public void objectSignedEncrypted() throws Exception {
        assertEquals(Arrays.asList(11, 21), lines("ObjectSignedEncrypted"));
    }

    @Test
    public void privacyViolationSerializationOfFieldsAndOfSerializableObjects() throws Exception {
        // A unique temporary name, turned into a directory for the compiled classes.
        File classes = File.createTempFile("classes", "");
        classes.delete();
        classes.mkdir();
        String sources = Scan.sample("java/PrivacyViolationSerialization");
        // The samples are compiled first and passed as -auxclasspath, giving the rule class files
        // for the types the sources use; 0 means the compiler succeeded, and a JDK is needed since
        // a bare JRE has no system compiler.
        assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", classes.getPath(),
                sources + "/Account.java", sources + "/Profile.java", sources + "/Writer.java",
                sources + "/Export.java"));
        assertEquals(Arrays.asList(
                "Account.java:12 PrivacyViolationSerialization Private data serialized",
                // a class that is not Serializable, after a nested one that is: what it writes, and the
                // nested class's own field
                "Export.java:12 PrivacyViolationSerialization Private data serialized",
                "Export.java:13 PrivacyViolationSerialization Private data serialized",
                "Writer.java:8 PrivacyViolationSerialization Private data serialized"),
                Scan.run("-d", sources, "-R", "java-HWJava/PrivacyViolationSerialization", "-t", "1",
                        "-auxclasspath", classes.getPath()));
    }

    @Test
    public void returnInsideFinally() throws Exception {
        assertEquals(Arrays.asList(6), lines("ReturnInsideFinally"));
    }

    @Test
    public void securityManagerPrivacyOperation() throws Exception {
        assertEquals(Arrays.asList(7), lines("SecurityManagerPrivacyOperation"));
    }

    @Test
    public void systemInformationLeak() throws Exception {
        assertEquals(Arrays.asList(7, 13, 14, 15), lines("SystemInformationLeak"));
    }

    @Test
    public void unreleasedResource() throws Exception {
        assertEquals(Arrays.asList(15, 32), lines("UnreleasedResource"));
    }

    @Test
    public void weakCryptographicHashIterationCount() throws Exception {
        assertEquals(Arrays.asList(5, 7, 13, 14), lines("WeakCryptographicHashIterationCount"));
    }

    @Test
    public void weakCryptographicHashSalt() throws Exception {
        assertEquals(Arrays.asList(6, 8), lines("WeakCryptographicHashSalt"));
    }

    @Test
    public void zipEntrySize() throws Exception {
        assertEquals(Arrays.asList(5, 8), lines("ZipEntrySize"));
    }
}
