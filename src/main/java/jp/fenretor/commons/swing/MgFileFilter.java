package jp.fenretor.commons.swing;

import java.io.File;
import java.io.FileFilter;

/**
 * カスタマイズ可能なファイルフィルタです。
 */
public class MgFileFilter implements FileFilter {
    String[] _ext;
    String _description;
    /**
     * @param description 表示するファイルの説明
     * @param ext 拡張子(.txt等 ワイルドカード指定可)
     */
    public MgFileFilter(String description, String ext) {
        _description = description;
        _ext = new String[1];
        _ext[0] = ext;
    }
    /**
     * @param description 表示するファイルの説明
     * @param ext 拡張子の配列(.txt等 ワイルドカード指定可)
     */
    public MgFileFilter(String description, String[] ext) {
        _description = description;
        _ext = ext;
    }
    /**
     * ファイルの受け入れ判定メソッド。
     * @param pathname ファイルの絶対パス
     */
    public boolean accept(File pathname) {
        if (pathname.isDirectory() || _ext == null)
            return true;
        String filename = pathname.getName().toLowerCase();// 大文字小文字無視
        for (int i = 0; i < _ext.length; i++) {
            if(_ext[i]==null || _ext[i].endsWith("*"))
                return true;
            if (filename.endsWith(_ext[i].toLowerCase()))
                return true;
        }

        return false;
    }
    public String getDescription() {
        return _description;
    }
    public String[] getExtension() {
        return _ext;
    }
    public boolean equals(Object obj) {
        if(!(obj instanceof MgFileFilter)) return false;
        // オブジェクトの中身が同じならtrue
        MgFileFilter target = (MgFileFilter)obj;
        // 説明の評価
        if(_description != null) {
            if(target.getDescription() == null
            || !_description.equals(target.getDescription()))
                return false;
        }
        // 拡張子の評価
        if(_ext != null) {
            String[] targetExt = target.getExtension();
            if(targetExt == null || _ext.length != targetExt.length)
                return false;
            for(int i=0;i<_ext.length;++i) {
                if(!_ext[i].equals(targetExt[i]))
                    return false;
            }
        }
        return true;
    }
    public String toString() {
        StringBuffer ext = new StringBuffer();
        for(int i=0;_ext != null && i<_ext.length;++i) {
            if(i > 0) ext.append("; ");
            ext.append("*" + _ext[i]);
        }
        return _description + " (" + ext.toString() + ")";
    }

}
