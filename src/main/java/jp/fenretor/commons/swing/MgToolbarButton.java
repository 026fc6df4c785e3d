package jp.fenretor.commons.swing;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.border.BevelBorder;

/**
 * ツールバーボタンのクラスです。
 */
public class MgToolbarButton extends JButton {
    // 選択時の色
    private static final Color SELECTED_BACKGROUND = new Color(240,240,240);
    public static final int NOT_SELECTED = 0;
    public static final int ALL_SELECTED = 1;
    public static final int PART_SELECTED = 2;
    private int _selected = NOT_SELECTED;
    boolean _pressed;
    /**
     * ボタンを生成し、各種設定を行います。
     */
    public MgToolbarButton() {
        super("");
        setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
        addMouseListener(new ToolButtonMouseAdapter(this));
    }

    public MgToolbarButton(String text) {
        super(text);
        setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
        addMouseListener(new ToolButtonMouseAdapter(this));
    }
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if(selected == true)
            setSelected(ALL_SELECTED);
        else
            setSelected(NOT_SELECTED);
    }

    public void setSelected(int state) {
        switch(state) {
        case NOT_SELECTED:
        case ALL_SELECTED:
        case PART_SELECTED:
            this._selected = state;repaint();
            break;
        default:
            break;
        }
    }
    public int getSelected() { return _selected; }
    public boolean isSelected() { return _selected == ALL_SELECTED; }

    public Color getBackground() {
        if(getSelected() != NOT_SELECTED) {
            return SELECTED_BACKGROUND;
        }
        else {
            return super.getBackground();
        }
    }
    
    
     /**
     * ボタン押下時のレンダリングを実装します。
     */
    public void paintComponent(Graphics g) {
        if(!isSelected() && !_pressed) {
            // 画像にラベルを描画
            setBorder(BorderFactory.createBevelBorder(BevelBorder.RAISED));
            super.paintComponent(g);
        }
        else {
            // 画像に沈んだラベルを描画
            setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
            g.translate(1,1);
            super.paintComponent(g);
            g.translate(-1,-1);
        }
    }
    protected void setPressed(boolean b) {
        _pressed = b;
    }
    /**
     * ボタンの押下状態を記録するMouseAdapterです。
     */
    static class ToolButtonMouseAdapter extends MouseAdapter {
        private final MgToolbarButton button;
        ToolButtonMouseAdapter(MgToolbarButton button) {
            this.button = button;
        }
        public void mousePressed(MouseEvent e) {
            button.setPressed(true);            
        }

        public void mouseReleased(MouseEvent e) {
            button.setPressed(false);            
        }
        
    }
    /**
     * 全てのイベントを無効にします。
     */
    public void disableEvents() {
        super.disableEvents(-1L);
        enableEvents(0);
    }
    public void enableEvents() {
        super.enableEvents(-1L);
        disableEvents(0);
    }    
}
