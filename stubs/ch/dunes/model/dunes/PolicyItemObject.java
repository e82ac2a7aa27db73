// Stand-in for the orchestration server's model class (stubs/): a policy item that holds an object.
package ch.dunes.model.dunes;

import java.io.UnsupportedEncodingException;

public class PolicyItemObject extends PolicyItem {

    public Object object;

    public PolicyItemObject(String tag) {
        super(tag);
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) throws UnsupportedEncodingException {
        this.object = object;
    }
}
