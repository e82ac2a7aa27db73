// Stand-in for the orchestration server's model class (stubs/): the content settings of a policy.
package ch.dunes.model.dunes;

public class PolicyContent {

    public String obfuscationOwner;

    public String getObfuscationOwner() {
        return obfuscationOwner;
    }

    public void setObfuscationOwner(String obfuscationOwner) {
        this.obfuscationOwner = obfuscationOwner;
    }
}
