// Stand-in for the orchestration server's model class (stubs/): a named piece of content with its MIME type.
package ch.dunes.model.fileattachment;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.file.Files;

public class MimeAttachment {

    public String name;
    public String mimeType;
    public byte[] content;

    public MimeAttachment() {
    }

    /** Reads the file's bytes; the name is the file's, the MIME type guessed from that name. */
    public static MimeAttachment loadFromFile(File file) throws IOException {
        MimeAttachment attachment = new MimeAttachment();
        attachment.setContent(Files.readAllBytes(file.toPath()));
        attachment.setName(file.getName());
        String mimeType = URLConnection.guessContentTypeFromName(file.getName());
        attachment.setMimeType((mimeType != null) ? mimeType : "application/octet-stream");
        return attachment;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public byte[] getContent() {
        return content;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }
}
