/*
 * A JLabel that paints a zero-padded number on a green strip at its left edge, then draws its own
 * text to the right of the strip. The strip is len_ font-sizes wide, and getPreferredSize adds
 * that width so the text still fits.
 */
package jp.fenretor.t4m;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JLabel;

public class NumberLabel extends JLabel {
    private static final Color DEFAULT_NUM_FOREGROUND   = new Color(   0,  64,   0);
    private static final Color DEFAULT_NUM_BACKGROUND   = new Color( 208, 255, 208);

    private   int     len_     =  4;
    private   int     num_     =  0;
    private   String  numText_ = "0000";
    private   boolean numDisp_ = true;

    public void setLength(int n) {
        len_ = n;
        setNumber(num_);
    }

    /**
     * Pads with nine zeros and keeps the last len_ characters: with len_ 4, 42 becomes "0042", and
     * 12345 loses its leading digit to become "2345".
     */
    public void setNumber(int n) {
        num_ = n;
        String text = "000000000" + n;
        numText_ = text.substring(text.length() - len_);
    }

    /**
     * Hiding the number still paints the empty strip, so the label text stays in the same place.
     */
    public void setNumberDisp(boolean b) {
        numDisp_ = b;
    }

    public void paintComponent(Graphics g) {
        int fontSize = getFont().getSize();

        // 番号領域表示
        g.setColor(DEFAULT_NUM_BACKGROUND);
        g.fillRect(0, 0, len_ * fontSize, getHeight());

        // 番号表示
	if ( numDisp_ ) {
            g.setColor(DEFAULT_NUM_FOREGROUND);
            g.drawString(numText_, fontSize/2, getHeight() - fontSize / 3);
	}

        // ラベル領域の背景塗りつぶし
        g.setColor(getBackground());
        g.fillRect(len_ * fontSize, 0, getWidth() - len_ * fontSize, getHeight());

        // ラベルの文字表示
        g.setColor(getForeground());
        g.drawString(getText(), len_ * fontSize + 5, getHeight() - fontSize / 3);
    }

    public Dimension getPreferredSize() {
        Dimension d = super.getPreferredSize();
        double fsize = (double) getFont().getSize();
        d.width  += (int) (len_ * fsize) + 7;
        // With a 12-point font and len_ 4, this adds 55 to the width and sets the height to 15.
        d.height  = (int) (fsize * 1.33);
        return d;
    }
}
