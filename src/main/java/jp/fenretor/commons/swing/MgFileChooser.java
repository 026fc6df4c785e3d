package jp.fenretor.commons.swing;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;

public class MgFileChooser extends JDialog {
    private static final String TITLE_TEXT = "";
    private MgFileTree _fileTree;
    private MgFileTable _fileTable;
    private List _filters;// フィルタ(FileFilterのリスト)
    private JComboBox _extComboBox;

    /**
     * @param owner オーナーフレーム
     * @throws java.awt.HeadlessException
     */
    public MgFileChooser(Frame owner) {
        super(owner, TITLE_TEXT, true);
        Font font12 = new Font("Monospaced",Font.PLAIN,12);
        _filters = new ArrayList();
        // メインパネルに左右に分離したパネルを配置
        JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
        // 左に配置するパネル
        _fileTree = new MgFileTree(new DefaultMutableTreeNode("フォルダ"));
        _fileTable = new MgFileTable();
        _fileTable.setFont(font12);
        JScrollPane filePane = new JScrollPane(_fileTree,
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        JScrollPane tablePane = new JScrollPane(_fileTable,
                JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        splitPane.setBackground(Color.yellow);
        splitPane.setOneTouchExpandable(true);
        splitPane.add(filePane,JSplitPane.LEFT);
        splitPane.add(tablePane,JSplitPane.RIGHT);
        splitPane.setDividerLocation(200);
        // フレーム共通設定
        getContentPane().add(splitPane);
        _fileTree.addTreeSelectionListener(new TreeWillSellector());
        setSize(500,300);
        // 拡張子のコンボボックス
        _extComboBox = new JComboBox();
        _extComboBox.setFont(font12);
        _extComboBox.addItemListener(new ExtItemListener());
        JLabel extLabel = new JLabel("ファイルの種類 ");
        extLabel.setFont(font12);
        JPanel extSelect = new JPanel(new BorderLayout());
        extSelect.add(extLabel,BorderLayout.WEST);
        extSelect.add(_extComboBox,BorderLayout.CENTER);
        getContentPane().add(extSelect,BorderLayout.SOUTH);
    }

    public void addChoosableFileFilter(FileFilter filter) {
        if(!_filters.contains(filter)){
            _filters.add(filter);
            _extComboBox.addItem(filter);
        }
    }
    public FileFilter[] getChoosableFileFilters() {
        return (FileFilter[])_filters.toArray(new FileFilter[0]);
    }
    public void setFileFilter(FileFilter filter) {
        // フィルタのセット
        _fileTree.setFilter(filter);
    }
    public FileFilter getFileFilter() {
        return _fileTree.getFilter();
    }
    public void setHistoryDirectories(String[] dirs) {
        _fileTree.setHistoryDirectories(dirs);
    }
    public void setCurrentDirectory(File file) {
        _fileTree.clearSelection();
    }

    public File[] getSelectedFiles() {
        return _fileTable.getSelectedFiles();
    }

    public MgFileTree getTree() { return _fileTree; }
    public MgFileTable getTable() { return _fileTable; }

    public void ready() {
    }

    public void updateFileTable() {
        File[] files = _fileTree.getSelectedFilteringFiles();
        _fileTable.setValue(files);
    }
    /**
     * ファイルフィルタの変更リスナ
     */
    private class ExtItemListener implements ItemListener {
        public void itemStateChanged(ItemEvent e) {
            if(e.getStateChange()!=ItemEvent.SELECTED)return;
            for(int i=0;i<_filters.size();i++) {
                if(_filters.get(i)==e.getItem()) {
                    setFileFilter((FileFilter)_filters.get(i));
                    updateFileTable();
                    break;
                }
            }
        }
    }
    private class TreeWillSellector implements TreeSelectionListener {
        public void valueChanged(TreeSelectionEvent e) {
            updateFileTable();
        }
    }
}
