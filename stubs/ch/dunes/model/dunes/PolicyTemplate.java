// Stand-in for the orchestration server's model class (stubs/): a template from which policies are applied.
package ch.dunes.model.dunes;

import ch.dunes.model.Attribute;

import java.util.ArrayList;
import java.util.List;

public class PolicyTemplate extends PolicyBase {

    public String version;
    public List<Attribute> attributes = new ArrayList<>();
    public PolicyTemplateCategory policyTemplateCategory;

    public String getVersion() {
        return version;
    }

    public List<Attribute> getAttributes() {
        return attributes;
    }

    public PolicyTemplateCategory getPolicyTemplateCategory() {
        return policyTemplateCategory;
    }
}
