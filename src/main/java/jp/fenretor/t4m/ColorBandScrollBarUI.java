/*
 * A Metal scroll bar look that paints a list's row colors as bands along the track, with a
 * see-through blue thumb drawn over them. Before painting, the track reloads its cached colors if
 * the list's model object is no longer the cached one. Runs of neighbouring rows with the same
 * color are grouped, and one band is drawn per colored run, scaled to the track height.
 */
package jp.fenretor.t4m;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.plaf.metal.MetalScrollBarUI;

/**
 * スクロールバーに色テープを貼って、MEMO帳らしさを表現する
 */
public class ColorBandScrollBarUI extends MetalScrollBarUI {
    /** SacrollBar の Thumb(つまみ) の半透明設定 */
    private static final AlphaComposite THUMB_ALPHA = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.2f);

    /** 背景色 */
    public static final Color BACKGROUND_COLOR = Color.white;
    private JList jlist_;
    
    /**
     * The cache is keyed on the identity of the model, so changes inside the same model object do
     * not trigger a reload.
     */
    private ListModel listModel_;
    private Color[] colors_;
    /**
     * Holds the last row index of each run of equal colors, in row order.
     */
    private int[] idx_;

    /**
     * コンストラクタ
     * @param JList jlist
     */
    public ColorBandScrollBarUI(JList jlist) {
        jlist_ = jlist;
    }
    
    /**
     * Thumb を描く
     * @param Graphics g
     * @param JComponent c
     * @param Rectangle thumbBounds
     */
    public void paintThumb(Graphics g, JComponent c, Rectangle thumbBounds)
    {
        Graphics2D g2 = (Graphics2D)g;
        
        g2.setColor(Color.blue);
        // Two 3D rectangles, each inset one pixel more than the last, make a frame two pixels
        // thick.
        for(int i = 0; i < 2; i++) {
            g2.draw3DRect(thumbBounds.x+1+i, thumbBounds.y+i,
                            thumbBounds.width - i*2-2, thumbBounds.height - i*2-1, true);
        }
        // The fill is drawn at 20% opacity so the color bands under the thumb stay visible.
        g2.setComposite(THUMB_ALPHA);
        g2.fillRect(thumbBounds.x+3, thumbBounds.y+2, thumbBounds.width-5, thumbBounds.height-3);
    }


    /**
     * 背景を描く
     */
    public void paintTrack(Graphics g, JComponent c,Rectangle trackBounds) {
        if(listModel_ != jlist_.getModel()) {
            _updateColorInfo();
        }

        // 枠
        g.setColor(Color.black);
        g.drawRect(trackBounds.x, trackBounds.y,
                        trackBounds.width-1, trackBounds.height-1);

        // 背景塗りつぶし
        g.setColor(BACKGROUND_COLOR);
        g.fillRect(
            trackBounds.x+1, trackBounds.y+1,
            trackBounds.width-2, trackBounds.height-2);

        // 色テープ
        int th = trackBounds.height - 2;
        int lastY = -1;
        // Runs with a null color are skipped, so the white background shows through there.
        for(int i = 0; i < idx_.length; i++) {
            Color color = colors_[idx_[i]];
            if(color == null) continue;
            
            // A run begins just after the previous run's last row. The product is divided as ints
            // before the cast, so with th=100, 3 rows and idx_={0,2}, run 1 starts at 100*1/3=33
            // and ends at 100*3/3=100.
            double y1 = (i == 0)? 0.0d: (double)(th * (idx_[i-1] + 1) / colors_.length);
            double y2 = (i == colors_.length-1)? (double)th:
                          (double)(th * (idx_[i] + 1) / colors_.length);
            double h = y2 - y1;
            // If this band would start at or above where the previous colored band ended, its
            // start moves to lastY and the gap is added to its height.
            if(y1 <= lastY) {
                h = h + (lastY - y1);
                y1 = lastY;
            }
            // Bands get at least one pixel: with th=100 and 500 rows, a single-row run is 0.2 high
            // and becomes 1.
            if(h <= 1.0d) h = 1.0d;
            // Adding 1 skips the one-pixel border drawn at the top of the track.
            int y = (int)(trackBounds.y + y1 + 1.0d);

            g.setColor(color);
            g.fillRect(trackBounds.x+1, y, trackBounds.width-2, (int)h);
            lastY = (int)y2;
        }
    }
    
    private void _updateColorInfo()
    {
        // The model reference is stored first, so later paints see it as current.
        listModel_ = jlist_.getModel();
        colors_ = new Color[listModel_.getSize()];
        for(int i = 0; i < colors_.length; i++) {
            colors_[i] = ((ColorRowItem)listModel_.getElementAt(i)).getColor();
        }
        idx_ = _getColorIndex(colors_);
    }
    
    private int[] _getColorIndex(Color[] colors)
    {
        // The buffer is sized to the row count because there is at most one run per row.
        int[] tmp = new int[colors.length];
        int n = -1;
        for(int i = 0; i < colors.length; i++) {
            // A new run starts at row 0 and wherever the color switches between null and non-null
            // or between unequal colors. tmp[n] is overwritten for each row, so it ends up holding
            // the run's last row: {red, red, null, blue} gives {1,2,3}.
            if((i == 0) ||
                ((colors[i-1] == null) && (colors[i] != null)) ||
                ((colors[i-1] != null) && (colors[i] == null)) ||
                ((colors[i-1] != null) && (colors[i] != null) && (!colors[i-1].equals(colors[i])))) {
                n++;
            }
            tmp[n] = i;
        }
        
        // For an empty list n goes from -1 to 0, so an empty array is returned and no bands are
        // drawn.
        n++;
        int[] idx = new int[n];
        System.arraycopy(tmp, 0, idx, 0, n);
        return idx;
    }

}
