package com.huawei.secfinderj.override;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.sourceforge.pmd.PMD;
import net.sourceforge.pmd.PMDConfiguration;
import net.sourceforge.pmd.PmdAnalysis;
import net.sourceforge.pmd.cli.PMDCommandLineInterface;
import net.sourceforge.pmd.cli.PmdParametersParseResult;
import net.sourceforge.pmd.lang.LanguageRegistry;
import net.sourceforge.pmd.lang.xml.XmlLanguageModule;

/**
 * Runs PMD on the scanner's command line: an empty -R means every ruleset that the scanner ships,
 * and the XML files are analysed before the rest so that the Android rules know the public
 * components of the manifest.
 */
public final class HwPmd {
    private static final String DEFAULT_RULESETS =
            "rulesets/java/HWJava.xml,rulesets/java/HWAndroid.xml,rulesets/xml/HWXml.xml";

    private static final List<String> RULE_ARG_NAMES = Arrays.asList("-R", "-rulesets", "--rulesets");

    private HwPmd() {
    }

    public static void main(String[] args) {
        String[] pmdArgs = args.clone();
        for (int index = 0; index + 1 < pmdArgs.length; index++) {
            if (RULE_ARG_NAMES.contains(pmdArgs[index]) && pmdArgs[index + 1].isEmpty()) {
                pmdArgs[index + 1] = DEFAULT_RULESETS;
            }
        }
        analyseXmlFiles(pmdArgs);
        PMDCommandLineInterface.setStatusCodeOrExit(PMD.runPmd(pmdArgs).toInt());
    }

    private static void analyseXmlFiles(String[] args) {
        PmdParametersParseResult parseResult = PmdParametersParseResult.extractParameters(args);
        if (parseResult.isHelp() || parseResult.isVersion() || parseResult.isError()) {
            return;
        }
        PMDConfiguration configuration;
        try {
            configuration = parseResult.toConfiguration();
        } catch (IllegalArgumentException e) {
            // PMD's own run reports the same error
            return;
        }
        configuration.setReportFormat(null);
        configuration.setIgnoreIncrementalAnalysis(true);
        try (PmdAnalysis pmd = PmdAnalysis.create(configuration)) {
            pmd.files().filterLanguages(Collections.singleton(LanguageRegistry.getLanguage(XmlLanguageModule.NAME)));
            pmd.performAnalysis();
        }
    }
}
