/*
 * Collects Android manifest components that count as public into the sets that
 * PublicComponentRepository hands out: activities, receivers and services go into one set and
 * providers into another. It does this as a side effect of visiting the document and adds no
 * violations. For each of the four tag names, it reads the manifest's package attribute and each
 * element's exported flag, intent filters and name. It then turns relative class names into fully
 * qualified ones before adding them.
 */
package com.huawei.secfinderj.rule;

import com.huawei.secfinderj.util.PublicComponentRepository;

import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import net.sourceforge.pmd.RuleContext;
import net.sourceforge.pmd.lang.xml.ast.XmlNode;
import net.sourceforge.pmd.lang.xml.rule.AbstractDomXmlRule;

/**
 * Reads the public components of an AndroidManifest.xml into PublicComponentRepository; reports
 * nothing.
 */
public class PublicComponentSearchRule extends AbstractDomXmlRule {
    private static final String MANIFEST = "AndroidManifest.xml";

    @Override
    protected void visit(XmlNode node, Document document, RuleContext ctx) {
        // This is an exact, case-sensitive comparison with the file name that the rule context
        // reports, so any other XML file is only traversed.
        if (MANIFEST.equals(ctx.getSourceCodeFilename())) {
            // A missing package attribute comes back from DOM as an empty string, not null, so a
            // relative name such as .Main would then be stored as .Main.
            String packageName = document.getDocumentElement().getAttribute("package");
            Set<String> components = PublicComponentRepository.getActivityReceiverService();
            addPublicComponents(document, "activity", packageName, components);
            addPublicComponents(document, "receiver", packageName, components);
            addPublicComponents(document, "service", packageName, components);
            addPublicComponents(document, "provider", packageName, PublicComponentRepository.getProviderRepo());
        }
        // The traversal continues for every file, manifest or not, so the base class still visits
        // the children.
        super.visit(node, document, ctx);
    }

    private void addPublicComponents(Document document, String tagName, String packageName, Set<String> components) {
        // getElementsByTagName searches the whole document in document order, so matching elements
        // at any depth are included.
        NodeList elements = document.getElementsByTagName(tagName);
        for (int i = 0; i < elements.getLength(); i++) {
            Element element = (Element) elements.item(i);
            String exported = element.getAttribute("android:exported");
            // An explicit android:exported wins: "true" is public and any other value is not. When
            // the attribute is absent, the element is public only if it contains an intent-filter,
            // e.g. an activity with an intent-filter but exported="false" is skipped.
            boolean isPublic = exported.isEmpty()
                    ? element.getElementsByTagName("intent-filter").getLength() > 0 : "true".equals(exported);
            String name = element.getAttribute("android:name");
            if (isPublic && !name.isEmpty()) {
                // With package com.app, the name .Main becomes com.app.Main and Main becomes
                // com.app.Main, while com.other.Main is kept as given. Since these are sets, a
                // component listed twice is stored once.
                components.add(name.startsWith(".") || !name.contains(".") ? packageName + "." + name.replaceFirst("^\\.", "") : name);
            }
        }
    }
}
