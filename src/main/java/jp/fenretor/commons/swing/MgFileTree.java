package jp.fenretor.commons.swing;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;

import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;

/**
 * ファイル管理用のツリークラスです。本クラスに独自の変更を加える場合には、TreeWillExpandListenerの仕様
 * の理解が必要になります。
 */
public class MgFileTree extends JTree
{
    /** 
     * コンストラクタ 
     */
    public MgFileTree(Object[] value)
    {
        super((DefaultMutableTreeNode)value[0]);
        _root = (DefaultMutableTreeNode)value[0];
        // 各種設定
        _init();
    }
    /** 
     * コンストラクタ 
     */
    public MgFileTree(DefaultMutableTreeNode root)
    {
        super(root);
        setRootVisible(true);
        _root = root;
        // 各種設定
        _init();
    }
    public static final String HISTORY_FOLDER = "最近使ったフォルダ";
    public static final String STORAGE_FOLDER = "全フォルダ";
    /**
     * 各種設定
     */
    private void _init()
    {
        addTreeWillExpandListener(new TreeWillExpander());// 展開リスナ追加
        _history = new DefaultMutableTreeNode(HISTORY_FOLDER);
        _root.add(_history);
        _storage = new DefaultMutableTreeNode(STORAGE_FOLDER);
        _root.add(_storage);
        createRoot();
        setRootVisible(true);
    }
    public void createRoot() {
        setValueAt(File.listRoots(),true,_storage);
    }
    public void setValueAt(File[] vals,TreePath tp)
    {
        DefaultMutableTreeNode node = 
        (DefaultMutableTreeNode)tp.getPathComponent(tp.getPathCount()-1);
        setValueAt(vals,false,node);
    }
    public void setValueAt(File[] vals, boolean isRoot, DefaultMutableTreeNode node) {
        node.removeAllChildren();// 既存のノードを消す
        for(int i=0;i<vals.length;++i)
        {
            try
            {
                if(isRoot) // ルートの場合
                {
                    DefaultMutableTreeNode child
                     = new DefaultMutableTreeNode(vals[i].getPath());
                    node.add(child);
                    addDummyNode(child);
                }
                else
                {
                    DefaultMutableTreeNode child = 
                    new DefaultMutableTreeNode(vals[i].getName());
                    node.add(child);
                    if(vals[i].isDirectory()) // ディレクトリを区別
                    {
                        addDummyNode(child);// ＋表示を付加する
                    }
                }
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    }
    /**
     * ダミーノードを追加する
     * @param node javax.swing.tree.DefaultMutableTreeNode 
     */
    public void addDummyNode(DefaultMutableTreeNode node)
    {
        node.add(new DefaultMutableTreeNode("dummy"));
    }
    public void setFilter(FileFilter filter) {
        this._filter = filter;
    }
    public FileFilter getFilter() { return this._filter; }
    public void setHistoryDirectories(String[] dirs) {
        _isFireEnabled = false;
        TreePath selPath = getSelectionPath();
        String selText = null;
        for(int i=_history.getChildCount()-1;i>=0;--i) {
            DefaultMutableTreeNode node;
            if(selPath == null || (node = (DefaultMutableTreeNode)_history.getChildAt(i))!= selPath.getLastPathComponent()) {
                _history.remove(i);
            }
            else {
                selText = (String)node.getUserObject();
            }
        }
        for(int i=0;i<dirs.length;++i) {
            try {
                if(selText == null || !selText.equals(dirs[i]))
                _history.insert(new DefaultMutableTreeNode(dirs[i]),i);
            }
            catch(Exception e) {
                e.printStackTrace();
            }
        }
        ((DefaultTreeModel)getModel()).nodeStructureChanged(_history);
        setSelectionPath(selPath);
        _isFireEnabled = true;
    }
    
    /**
     * TreePathからファイルの絶対パスを生成
     * @param tp javax.swing.tree.TreePath 
     */
    public static String toFilePath(TreePath tp) {
        StringBuffer filePath = new StringBuffer();
        for(int i=2;i<tp.getPathCount();i++)// 最初２つは「フォルダ」と「全フォルダ」等
        {
            DefaultMutableTreeNode tmp = 
                (DefaultMutableTreeNode)tp.getPathComponent(i);
            filePath.append((String)tmp.getUserObject());
            if(i>2)filePath.append(File.separator);
        }
        return filePath.toString();
    }
    public File[] getSelectedFilteringFiles() {
        if(getSelectionPath() == null) return null;
        String filePath = toFilePath(getSelectionPath());
        if(filePath.length() == 0) return null;
        File file = new File(filePath);
        File[] children = file.listFiles(_filter);
        ArrayList list = new ArrayList();
        if(children != null) {
            for(int i=0;i<children.length;++i)
                if(!children[i].isDirectory()) list.add(children[i]);
        }
        return (File[])list.toArray(new File[0]);
    }
    /**
     * 与えられたfileからフィルタリングを行ったファイルを取得します。
     * フィルター設定はオブジェクト共通
     * @param file java.io.File 
     */
    public File[] getListFiles(File file) {
        File[] children = file.listFiles(_filter);
        if(this._isDirectoryOnly) {
            ArrayList list = new ArrayList();
            if(children != null) {
                for(int i=0;i<children.length;++i)
                    if(children[i].isDirectory()) list.add(children[i]);
            }
            children = (File[])list.toArray(new File[0]);
            return children;
        }
        else
            return children;
    }
    /**
     * イベント発火をコントロールするためのオーバーライド
     */
    public void fireValueChanged(TreeSelectionEvent e) {
        if(_isFireEnabled){
            super.fireValueChanged(e);
        }
    }
    
    public DefaultMutableTreeNode getHistoryTree() {
        return _history;
    }
    public DefaultMutableTreeNode getStorage() {
        return _storage;
    }
    
    /**
     * ツリーを開く時のリスナ
     */
    class TreeWillExpander implements TreeWillExpandListener
    {
        /**
         * 存在しないフォルダや子フォルダの無いフォルダの場合、展開を拒否します。
         */
        public void treeWillExpand(TreeExpansionEvent event)
        throws ExpandVetoException
        {
            TreePath treePath = event.getPath();
            if(hasBeenExpanded(treePath)) return;// 既に展開が行なわれている
            DefaultMutableTreeNode lastNode = // 最下層ノードの取得
                (DefaultMutableTreeNode)treePath.getLastPathComponent();
            if(treePath.getPathCount()<=2 || _history.isNodeDescendant(lastNode)) // ルート系と履歴は子ノードを読み込まない
            {
                return;
            }
            // ノードの展開を行う
            final File file = new File(toFilePath(treePath));// 最下層からファイルパスの生成
            if(!file.exists()) // 存在しないファイルパスならば展開しない
                throw new ExpandVetoException(event);
            final File[] children = getListFiles(file);
            if(children.length == 0) { // 子が無いなら展開しない
                lastNode.removeAllChildren();// 再度クリックされても展開しないようにする
                throw new ExpandVetoException(event);
            }
            setValueAt(children,treePath);
        }
        public void treeWillCollapse(TreeExpansionEvent event)throws ExpandVetoException 
        {
            // 現在は何もしない            
        }
    }
    private DefaultMutableTreeNode _root;// 「フォルダ」
    private DefaultMutableTreeNode _storage;// 「全フォルダ」
    private DefaultMutableTreeNode _history;
    private FileFilter _filter;
    private boolean _isDirectoryOnly = true;
    private boolean _isFireEnabled = true;
}
