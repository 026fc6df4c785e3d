/*
 * Draws each list row, which must be a ColorRowItem, through one shared NumberLabel that is set up
 * again on every call. The width of the number column is set when row 0 is drawn. Each row then
 * sets its number, text, colors and focus border. It also records the index of the last row drawn
 * with focus.
 */
package jp.fenretor.t4m;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;
import javax.swing.border.Border;

/**
 * テキストフォルダ表示用ListCellRenderer
 *
 * 背景色、テキスト、フォーカス枠、固定幅行番号の表示。
 */
public class BackColorCellRenderer extends DefaultListCellRenderer {
    /** フォーカス枠のデフォルト色 */
    public static final Color DEFAULT_FOCUS_COLOR = new Color(128, 192, 128);

    /** 行番号付きラベル */
    private NumberLabel label_ = new NumberLabel();
    
    /** フォーカス枠 */
    private Border focusBoder_;
    
    /** 最終フォーカス枠 */
    private int lastFocusIndex_ = -1;
    
    //---- on/set
    public void setFocusBoderColor(Color color)
    {
        // The border is rebuilt on every color change; the constructor calls this, so focusBoder_
        // is set before any row is drawn.
        focusBoder_ = BorderFactory.createLineBorder(color);
    }
    
    public void setLastFocusIndex(int n)
    {
        // getListCellRendererComponent overwrites this each time a focused cell is drawn.
        lastFocusIndex_ = n;
    }
    public int getLastFocusIndex()
    {
        return lastFocusIndex_;
    }

    //----
    /**
     * コンストラクタ
     */
    public BackColorCellRenderer() {
        setFocusBoderColor(DEFAULT_FOCUS_COLOR);
    }
    
    /**
     * 表示部品を生成する。({@link javax.swing.ListCellRenderer}インターフェース)
     * @param list JList
     * @param value セットする値
     * @param index インデックス番号
     * @param isSelected 選択マーク
     * @param cellHasFocus Focus枠マーク
     * @return ListCellRendererComponent
     */
    public Component getListCellRendererComponent(
        JList list, Object value,
        int index, boolean isSelected,
        boolean cellHasFocus)
    {
        // Any other value type throws ClassCastException here.
        ColorRowItem item = (ColorRowItem)value;
        String text = item.getText();
        
        // The column is sized only when row 0 is drawn, from the digit count of the row total: 250
        // rows gives a width of 3. Rows drawn before row 0 keep the earlier width.
        if(index == 0) {
            String size = String.valueOf(list.getModel().getSize());
            label_.setLength(size.length());
            label_.setFont(list.getFont());
        }

        // A negative number hides the column; shown numbers are one-based, so item number 0
        // displays as 1.
        if(item.getNumber() >= 0) {
            label_.setNumber(item.getNumber() + 1);
            label_.setNumberDisp(true);
        }
        else {
            label_.setNumberDisp(false);
        }
        label_.setText(text);
        
        if(isSelected) {
            label_.setForeground(list.getSelectionForeground());
            label_.setBackground(list.getSelectionBackground());
        }
        else {
            // Unselected text is always black, whatever the list's foreground; an item with a null
            // color falls back to the list background.
            label_.setForeground(Color.black);
            if(item.getColor() != null) {
                label_.setBackground(item.getColor());
            }
            else {
                label_.setBackground(list.getBackground());
            }
        }
        if(cellHasFocus) {
            label_.setBorder(focusBoder_);
            lastFocusIndex_ = index;
        }
        else {
            // The label is shared by all rows, so the border must be cleared here or the focused
            // row's border would carry over to later rows.
            label_.setBorder(null);
        }

        // The same instance is returned for every row.
        return label_;
    }
}
