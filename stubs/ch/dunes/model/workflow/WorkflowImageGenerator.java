// Stand-in for the orchestration server's workflow renderer (stubs/): writes a PNG with the items drawn as boxes.
package ch.dunes.model.workflow;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.List;

import javax.imageio.ImageIO;

public class WorkflowImageGenerator {

    public static void generateImage(WorkflowToken token, OutputStream out) throws IOException {
        generateImage(token.getCurrentWorkflow() != null ? token.getCurrentWorkflow() : token.getRootWorkflow(), out);
    }

    /** The workflow's name on top, then each item's name in a box, top to bottom. */
    public static void generateImage(Workflow workflow, OutputStream out) throws IOException {
        List<WorkflowItem> items = workflow.getWorkflowItems();
        BufferedImage image = new BufferedImage(240, 40 + 40 * items.size(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setColor(Color.BLACK);
        g.drawString(String.valueOf(workflow.getName()), 10, 20);
        for (int i = 0; i < items.size(); i++) {
            int y = 40 + 40 * i;
            g.drawRect(10, y, 220, 30);
            g.drawString(String.valueOf(items.get(i).getDisplayName()), 20, y + 20);
        }
        g.dispose();
        ImageIO.write(image, "png", out);
    }
}
