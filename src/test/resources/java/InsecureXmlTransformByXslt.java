import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamSource;

class Xslt {
    Transformer bad(StreamSource xsl) throws Exception {
        TransformerFactory factory = TransformerFactory.newInstance();
        return factory.newTransformer(xsl);
    }
    Transformer off(StreamSource xsl) throws Exception {
        TransformerFactory factory = TransformerFactory.newInstance();
        // Secure processing is turned off here, and the finding lands on this line rather than on
        // newTransformer.
        factory.setFeature("http://javax.xml.XMLConstants/feature/secure-processing", false);
        return factory.newTransformer(xsl);
    }
    Transformer good(StreamSource xsl) throws Exception {
        TransformerFactory factory = TransformerFactory.newInstance();
        // Secure processing is on, so nothing in this method is reported.
        factory.setFeature("http://javax.xml.XMLConstants/feature/secure-processing", true);
        return factory.newTransformer(xsl);
    }
}
