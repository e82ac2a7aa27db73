// Stand-in for the orchestration server's model class (stubs/): a policy; its items come from its XML content.
package ch.dunes.model.dunes;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Policy extends PolicyBase {

    public String objectName;
    public String holderId;
    public String runningUserName;
    public String runningPassword;
    public String xmlContent;
    private boolean contentLoaded;

    public Policy(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public void setRunningUserName(String runningUserName) {
        this.runningUserName = runningUserName;
    }

    public void setRunningPassword(String runningPassword) {
        this.runningPassword = runningPassword;
    }

    public void setXmlContent(String xmlContent) {
        this.xmlContent = xmlContent;
        this.contentLoaded = false;
    }

    /** Builds the items (same tags and kinds) from the XML content once it is set. */
    @Override
    public void loadContent() {
        if (contentLoaded || xmlContent == null) {
            return;
        }
        try {
            NodeList nodes = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(xmlContent.getBytes(StandardCharsets.UTF_8)))
                .getElementsByTagName("item");
            List<PolicyItem> items = new ArrayList<>();
            for (int i = 0; i < nodes.getLength(); i++) {
                Element e = (Element) nodes.item(i);
                String tag = e.getAttribute("tag");
                items.add("schedule".equals(e.getAttribute("kind")) ? new PolicyItemSchedule(tag) : new PolicyItemObject(tag));
            }
            policyItems = items;
            contentLoaded = true;
        } catch (Exception e) {
            throw new IllegalStateException("Cannot read the policy content : " + e.getMessage(), e);
        }
    }

    /** The items live in this object, which the server holds: nothing more to do. */
    public void savePolicyContent() {
    }
}
