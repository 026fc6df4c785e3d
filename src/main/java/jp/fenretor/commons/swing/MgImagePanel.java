package jp.fenretor.commons.swing;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

import jp.fenretor.commons.util.MgMath;

/**
 * 画像をコンテンツ領域に合わせて表示するパネルで
 * す。比率を保ったまま画面一杯に画像を表示しま
 * す。
 */
public class MgImagePanel extends JComponent {
    private Image _image;
    private Dimension _imgSize;// 画像のサイズ
    private Dimension _tmp = new Dimension();// メソッド内の作業用領域(new継続の防止)
    private Rectangle _imgBounds = new Rectangle();// 画像を表示する領域
    public MgImagePanel() {
        
    }
    public MgImagePanel(String filename) {
        ImageIcon imgIcon = new ImageIcon(filename);
        setImage(imgIcon.getImage());
    }
    public MgImagePanel(Image image) {
        setImage(image);
    }
    /**
     * パネルに表示する画像を設定します。
     * 幅または高さが0以下の画像は設定されません。
     * @param image java.awt.Image イメージへの参照
     */
    public void setImage(Image image) {
        if(image.getWidth(null)>0&&image.getHeight(null)>0)
        {
            _image = image;
            _imgSize = new Dimension(_image.getWidth(null),_image.getHeight(null));
        }
        else
            _image = null;
    }
    public Image getImage() {
        return _image;
    }
    /**
     * イメージ領域にコンテンツ領域方向に最大になるようにイメージを描画します。
     * イメージが未設定の場合親に描画を任します。
     */
    public void paintComponent(Graphics g) {
        if(!isVisible() || _image == null)
            super.paintComponent(g);
        else
            _drawImage(g);
    }
    private void _drawImage(Graphics g) {
        Insets insets = getInsets();
        int outw = getWidth() - insets.left - insets.right;
        int outh = getHeight()- insets.top - insets.bottom;
        if(outw <= 0 || outh <= 0)
            return;     // 描画できる領域がない
        Dimension d =
            MgMath.getFitSize(outw,outh,_imgSize.width,_imgSize.height,_tmp);
        _imgBounds.setBounds(insets.left,insets.top,d.width,d.height);
        g.drawImage(_image,_imgBounds.x,_imgBounds.y,_imgBounds.width,_imgBounds.height,null);
    }
    public Rectangle getImageBounds() {
         return _imgBounds;   
    }
}
