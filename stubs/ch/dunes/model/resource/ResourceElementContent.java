// Stand-in for the orchestration server's model class (stubs/): the bytes of a resource element.
package ch.dunes.model.resource;

public class ResourceElementContent {

    public byte[] content;

    public byte[] getContent() {
        return content;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }
}
