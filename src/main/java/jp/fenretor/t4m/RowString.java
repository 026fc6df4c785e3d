/*
 * Pairs a line's text with the row index it was built with, and also holds that row as an Integer
 * so it can be added to collections directly.
 */
package jp.fenretor.t4m;

class RowString {
    private String  text_;
    private int     row_;
    private Integer rowInt_;

    public RowString(String s, int row) {
        text_   = s;
        row_    = row;
        rowInt_ = new Integer(row);
    }

    public String getText() {
        return text_;
    }
    public int getRow() {
        return row_;
    }
    public Integer getRowAsInteger() {
        return rowInt_;
    }

    public String toString() {
        return "text=[" + text_ + "],row=" + row_;
    }
}
