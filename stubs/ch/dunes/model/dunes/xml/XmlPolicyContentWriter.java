// Stand-in for the orchestration server's model class (stubs/): writes the items of a policy template as XML.
package ch.dunes.model.dunes.xml;

import ch.dunes.model.dunes.PolicyItem;
import ch.dunes.model.dunes.PolicyItemSchedule;
import ch.dunes.model.dunes.PolicyTemplate;

import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XmlPolicyContentWriter {

    /** {@code <policy-content><item tag="..." kind="object|schedule"/>...</policy-content>}; the flag is not used here. */
    public String getXmlContentFromPolicyGeneric(PolicyTemplate template, boolean generic) throws Exception {
        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = doc.createElement("policy-content");
        doc.appendChild(root);
        for (PolicyItem item : template.getPolicyItems()) {
            Element e = doc.createElement("item");
            e.setAttribute("tag", item.getTag());
            e.setAttribute("kind", (item instanceof PolicyItemSchedule) ? "schedule" : "object");
            root.appendChild(e);
        }
        StringWriter out = new StringWriter();
        TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
        return out.toString();
    }
}
