package jp.fenretor.commons.swing;

import java.awt.Component;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * ファイルを表形式で表示するオブジェクトです。
 */
public class MgFileTable extends JTable
{
    /** 
     * コンストラクタ(表示のみ) 
     */
    public MgFileTable()
    {
        super();
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        setCellSelectionEnabled(false);
        setRowSelectionAllowed(true);
    }
    /*
     * リスナ追加
     */
    public synchronized void addListSelectionListener(ListSelectionListener listener)
    {
        if (listener == null) return;
        if (listeners_ == null)
            listeners_ = new ArrayList();

        listeners_.add(listener);
    }
    /*
     * 親の処理の後、登録したリスナにもListSelectionEventを通知するためにオーバライド
     */
    public void valueChanged(ListSelectionEvent e)
    {
        super.valueChanged(e);

        if (listeners_ != null)
        {
            for (int i = 0; i < listeners_.size(); i++)
                ((ListSelectionListener) listeners_.get(i)).valueChanged(e);
        }
    }
    //==============================================
    // 定数/変数宣言
    //==============================================
    private static final int COLUMN_SIZE = 2;
    private static final int COLUMN_LENGTH = 3;
    private static final String[] COLUMN_NAMES = {"ファイル名","日付","サイズ"};
    private static final int[] COLUMN_WIDTHS = {100,100,50};
    private File[] _files;
    //==============================================
    // メソッド定義
    //==============================================
    /**
     * リスト選択イベントを通知するリスナのリスト
     */
    private List listeners_;
    /**
     * セルの編集は行わせないようにfalseを返す。
     */
    public boolean isCellEditable(int row, int column)
    {
        return false;
    }
    /**
     * ファイル一覧をテーブルに設定する
     * @param files java.io.File[] ファイルの配列
     */
    public void setValue(File[] files)
    {
        _files = files;
        Object[][] val = _createModelData(files);// データ変換
        TableModel tableModel = new DefaultTableModel(COLUMN_NAMES, val.length);// データモデル生成
        for(int i=0;i<val.length;++i) // データの挿入
            for(int j=0;j<val[i].length&&j<COLUMN_NAMES.length;++j)
                tableModel.setValueAt(val[i][j],i,j);
        setModel(tableModel);// データモデルをセット
        // カラム幅の設定
        for(int i=0;i<COLUMN_WIDTHS.length;++i)
            getColumnModel().getColumn(i).setPreferredWidth(COLUMN_WIDTHS[i]);
        // セルレンダラーの設定
        setFileRenderer();
    }
    /**
     * modelに挿入するFile入りの配列からtable描画用のオブジェクト配列を生成
     * @param files java.io.File[] セルに表示するファイルの配列 
     */
    private Object[][] _createModelData(File[] files)
    {
        files = _sortFiles(files, null);// ソートを行う（現在は何もしない）
        // 表示データ生成
        final int len = files == null ? 0 : files.length;
        String[][] value = new String[len][COLUMN_LENGTH+1];
        for(int i=0;i<value.length;++i)
            value[i] = _toDispValue(files[i],value[i]);
        return value;
    }
    /**
     * ファイルのソートを行うメソッド。現在ではソートを行っていない。
     * @param files java.io.File[] ファイルを入れた配列
     * @param sortCondition Object：ファイルソートの拡張用
     */
    private File[] _sortFiles(File[] files,Object sortCondition)
    {
        return files;
    }
    /**
     * ファイルを表示列用の文字列配列に変換する
     * @param file テーブルの行
     * @param val String[] テーブルの列
     */
    private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    private String[] _toDispValue(File file,String[] val)
    {
        // 列ごとに各属性値を設定
        if(val == null) val = new String[COLUMN_LENGTH];
        val[0] = file.getName();
        val[1] = DATE_FORMAT.format(new Date(file.lastModified()));
        val[2] = new StringBuffer().append(new Long(file.length()/1000)).append(" KB").toString();
        return val;
    }
    
    public void setFileRenderer() {
        TableCellRenderer renderer = new FileCellRenderer(this);
        final TableColumnModel columnModel = getColumnModel();
        // 全ての列にレンダリング設定
        columnModel.getColumn(0).setCellRenderer(renderer);
        columnModel.getColumn(1).setCellRenderer(renderer);
        columnModel.getColumn(2).setCellRenderer(renderer);
        
    }
    public File[] getSelectedFiles() {
        int[] selRows = getSelectedRows();
        File[] selFiles = new File[selRows.length];
        for(int i=0;i<selRows.length;++i)
            selFiles[i] = _files[selRows[i]];
        return selFiles;
    }
    /**
     * ファイル1行のレンダリングを行うクラスです。
     */
    static class FileCellRenderer extends JLabel implements TableCellRenderer {
        private final MgFileTable fileTable;
        FileCellRenderer(MgFileTable fileTable) {// オーナーのファイルテーブルを保持しておく
            this.fileTable = fileTable;
            setOpaque(true);
        }
        public Component getTableCellRendererComponent(
                JTable table,
                Object value,
                boolean isSelected,
                boolean hasFocus,
                int row,
                int column
                ) {
            setFont(table.getFont());
            setText((String)value);
            if(!isSelected&&!hasFocus) {
                setForeground(table.getForeground());
                setBackground(table.getBackground());
            }
            else {
                setForeground(table.getSelectionForeground());
                setBackground(table.getSelectionBackground());
            }
            if(column == COLUMN_SIZE) {
                setHorizontalAlignment(SwingConstants.RIGHT);
            }
            else {
                setHorizontalAlignment(SwingConstants.LEFT);
            }
            return this;
        }
    }

}
