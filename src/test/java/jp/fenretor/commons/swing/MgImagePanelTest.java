/*
 * Checks that MgImagePanel scales its image to fit the panel while keeping the proportions, and
 * reports where the image was drawn.
 */
package jp.fenretor.commons.swing;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;

import org.junit.Test;

/** ジョブ22: 画像を比率を保ったままパネルに合わせて表示する */
public class MgImagePanelTest {
    @Test
    public void drawsTheImageScaledToFitKeepingItsProportions() {
        BufferedImage image = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(Color.red);
        g.fillRect(0, 0, 200, 100);
        MgImagePanel panel = new MgImagePanel(image);
        panel.setSize(100, 100);
        BufferedImage shot = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
        panel.paint(shot.getGraphics());
        // A 200x100 image in a 100x100 panel scales by min(100/200, 100/100) = 0.5 to 100x50,
        // placed at the top-left.
        assertEquals(new Rectangle(0, 0, 100, 50), panel.getImageBounds());
        assertEquals(Color.red.getRGB(), shot.getRGB(50, 25));
        // The pixel at (50,25) lies inside the drawn image and (50,75) lies below it.
        assertNotEquals(Color.red.getRGB(), shot.getRGB(50, 75));
    }
}
