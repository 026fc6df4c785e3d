/*
 * Holds one list row: the raw text, a display copy with tabs expanded to spaces, a background
 * color and a row number. The tab width is a single static value for all items. getText expands
 * the raw text again when that width has changed since a text with tabs was last expanded.
 */
package jp.fenretor.t4m;

import java.awt.Color;

/**
 * フォルダの一項目。
 *
 * テキストと背景色の二つを持つ。
 * <ul>
 *   <li><b>テキスト設定</b>
 *   <dd>背景色が設定されていない場合は白になります。
 * </ul>
 */
public class ColorRowItem {
    /** Tabのスペース変換数の設定のデフォルト値 */
    private static int tabBlank_ = 4;

    /** タブ表示の設定値 */
    private int dispTab_ = -1;

    /** テキスト本体 (タブ文字が編集されたもの) */
    private String text_ = "";
    
    /** 元の文字（タブ文字等のそのままのもの） */
    private String origin_ = "";
    
    /** 背景色 */
    private Color color_ = Color.white;

    /** 番号 */
    private int num_;

    /**
     * Tabのスペース変換数の設定
     */
    public static void setTabBlank(int n) {
        // This must be positive: tab expansion takes sb.length() % tabBlank_, so zero throws
        // ArithmeticException once a tab is expanded.
        tabBlank_ = n;
    }

    public static int getTabBlank() {
        return tabBlank_;
    }
    
    /**
     * コンストラクタ
     */
    public ColorRowItem() {
    }
    
    /**
     * コンストラクタ
     * @param text 表示字句
     * @param color 背景色
     */
    public ColorRowItem(String text, Color color) {
        // The text must not be null; _toDispText reads its length and throws on null.
        setText(text);
        setColor(color);
    }

    /**
     * テキストの設定
     */
    public void setText(String text) {
        origin_ = text;
        text_ = _toDispText(text);
    }
    
    /**
     * 表示用のテキストの作成
     */
    private String _toDispText(String text)
    {
        StringBuffer sb = new StringBuffer();
        for(int i = 0; i < text.length(); i++) {
            // Only a carriage return in the last position is dropped, so "ab\r" displays as "ab".
            if((i == text.length()-1) && (text.charAt(i) == '\r')) {
                // パス
            }
            else if(text.charAt(i) == '\t') {
                // Spaces are added up to the next multiple of the tab width, counted from the
                // start of the display text, with at least one space. With width 4, "ab\tc"
                // becomes "ab  c" and "abcd\t" gains four spaces.
                do {
                    sb.append(" ");
                } while((sb.length() % tabBlank_) != 0);
                // This records the width used, so getText can tell whether the static width has
                // changed since; it stays -1 while no tab has been expanded.
                dispTab_ = tabBlank_;
            }
            else {
                sb.append(text.charAt(i));
            }
        }
        
        return sb.toString();
    }
    
    /**
     * テキストの取得
     */
    public String getText() {
        // The display text is rebuilt lazily, only when it contained a tab and the shared width
        // now differs from the width used.
        if((dispTab_ != -1) && (dispTab_ != tabBlank_)) {
            text_ = _toDispText(origin_);
        }
        return text_;
    }
    
    public String getOrigin()
    {
        // Returns the text as given, with tabs and any trailing carriage return kept.
        return origin_;
    }

    /**
     * 背景色をセット
     */
    public void setColor(Color color) {
        // A null color is allowed; the renderer then uses the list background, and the scroll bar
        // leaves that run unpainted.
        color_ = color;
    }

    /**
     * 背景色を取得
     */
    public Color getColor() {
        return color_;
    }
    
    /**
     * 番号のセット
     */
    public void setNumber(int n)
    {
        // A negative number makes the renderer hide the row number.
        num_ = n;
    }
    
    /**
     * 番号の取得
     */
    public int getNumber()
    {
        return num_;
    }
}
