/*
 * Handles the File menu for the two compared files: opening, overwriting, saving under a new name,
 * reloading, and exporting the differing blocks as text or XML. ACTION_LIST becomes MgAction
 * objects once per instance, mgActionPerformed sends each event ID to its worker method, and
 * mgActionDone enables or disables the save, reload, rename and export entries. Those states come
 * from the edit flag carried by the event and from whether each slot of the shared TargetFiles
 * holds a loaded file. All work goes through the TargetFiles and frame objects looked up in
 * ObjectCatalog, and one lazily created JFileChooser serves every dialog, so its directory,
 * selection and title are reset before each use.
 */
package jp.fenretor.t4m.action;

import java.awt.Color;
import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultListModel;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import jp.fenretor.commons.io.MgTextFile;
import jp.fenretor.commons.menu.MgAction;
import jp.fenretor.commons.menu.MgActionEvent;
import jp.fenretor.commons.menu.MgActionItemReturnable;
import jp.fenretor.commons.menu.MgActionListener;
import jp.fenretor.commons.menu.MgActionUtilities;
import jp.fenretor.t4m.ColorRowItem;
import jp.fenretor.t4m.ObjectCatalog;
import jp.fenretor.t4m.T4MergeMain;
import jp.fenretor.t4m.TargetFiles;

/**
 * ファイル処理のアクションを司るクラス.
 */
public class FileActionManager
    implements MgActionListener, MgActionItemReturnable
{
	// Action ID
	public static final String FILE_OPEN_1   = "FILE_OPEN_1";
	public static final String FILE_OPEN_2   = "FILE_OPEN_2";
	public static final String FILE_SAVE_1   = "FILE_SAVE_1";
	public static final String FILE_SAVE_2   = "FILE_SAVE_2";
	public static final String FILE_RELOAD_1 = "FILE_RELOAD_1";
	public static final String FILE_RELOAD_2 = "FILE_RELOAD_2";
	public static final String FILE_RENAME_1 = "FILE_RENAME_1";
	public static final String FILE_RENAME_2 = "FILE_RENAME_2";
    public static final String FILE_EXPORT_TXT = "FILE_EXPORT_TXT";
    public static final String FILE_EXPORT_XML = "FILE_EXPORT_XML";

    // ファイルのメニュー設定(作成の簡素化用)
    // 文字列順に 0=ItemID(サブアイテムは "-"を設定), 1=メニューテキスト, 2=ショートカット, 3=ImageIcon名
    private static final String[][] ACTION_LIST = {
            {FILE_OPEN_1  , "ファイル#ファイル１を開く...", "ctrl 1", "file_open1-e.gif"},
            {FILE_RELOAD_1, "ファイル#ファイル１を再読み込み", "ctrl shift Q", "file_reload1-e.gif"},
            {FILE_SAVE_1  , "ファイル#ファイル１を上書き保存", "ctrl shift A", "file_save1-e.gif"},
            {FILE_RENAME_1, "ファイル#ファイル１を名前を変えて保存...", "ctrl shift Z", ""},
            { "-","ファイル#-", "", ""},
            {FILE_OPEN_2  , "ファイル#ファイル２を開く...", "ctrl 2", "file_open2-e.gif"},
            {FILE_RELOAD_2, "ファイル#ファイル２を再読み込み", "ctrl shift W", "file_reload2-e.gif"},
            {FILE_SAVE_2  , "ファイル#ファイル２を上書き保存", "ctrl shift S", "file_save2-e.gif"},
            {FILE_RENAME_2, "ファイル#ファイル２を名前を変えて保存...", "ctrl shift X", ""},
            { "-","ファイル#-", "", ""},
            {FILE_EXPORT_TXT, "ファイル#差異をテキスト形式で出力...", "ctrl alt C", ""},
            {FILE_EXPORT_XML, "ファイル#差異をXML形式で出力...", "", ""},
        };

	// MgAction群(登録用)
	private MgAction[] _actions = MgActionUtilities.toActions(ACTION_LIST, "/resource/img");
	/**
	 * Maps each action ID to its MgAction built from _actions; the constructor and mgActionDone
	 * fetch entries by the ID constants and cast them, so every ID they use must appear in
	 * ACTION_LIST or the lookup yields null.
	 */
	private Map actionMap_ = MgActionUtilities.toActionMap(_actions);

    // Members
    private JFileChooser fileChooser_;

	// コンストラクタ
    public FileActionManager()
    {
        // 特定のActionについては、初期状態は使用不可とする
        ((MgAction)actionMap_.get(FILE_SAVE_1)).setEnabled(false);
        ((MgAction)actionMap_.get(FILE_SAVE_2)).setEnabled(false);
    }

	//---------------------------------------------------
	//
	// インターフェースメソッドの実装
	//
	//---------------------------------------------------

	// 持ってるＡＩ Ｇｉｖｅ（げとめゅー）
	public MgAction[] getActions() {
		return _actions;
	}

	// 登録したListenerメソッド
	public void mgActionPerformed(MgActionEvent mae)
	{
		// The number passed on is the file slot, 0 for the first file and 1 for the second; for
		// export the same 0/1 instead picks text or XML format.
		if (mae.getID().equals(FILE_OPEN_1)) {
            openFileDialog(0);
		} else if (mae.getID().equals(FILE_OPEN_2)) {
            openFileDialog(1);
		} else if (mae.getID().equals(FILE_SAVE_1)) {
            saveFile(0);
        } else if (mae.getID().equals(FILE_SAVE_2)) {
            saveFile(1);
		} else if (mae.getID().equals(FILE_RENAME_1)) {
            saveFileDialog(0);
		} else if (mae.getID().equals(FILE_RENAME_2)) {
            saveFileDialog(1);
		} else if (mae.getID().equals(FILE_RELOAD_1)) {
            reloadFile(0);
		} else if (mae.getID().equals(FILE_RELOAD_2)) {
            reloadFile(1);
        } else if (mae.getID().equals(FILE_EXPORT_TXT)) {
            exportFile(0);
        } else if (mae.getID().equals(FILE_EXPORT_XML)) {
            exportFile(1);
		}
	}

	/**
	 * The first block reacts only to EDIT_TARGET_CHANGED, whose param is an Object[] of {Integer
	 * slot, Boolean changed}; for example {1, true} enables FILE_SAVE_2. The reload, rename and
	 * export states below are recomputed for every event, whatever its ID.
	 */
	public void mgActionDone(MgActionEvent mae)
	{
        // テキストの設定が行われたら、保存ボタンの状態を変更する
        if (mae.getID().equals(EditActionManager.EDIT_TARGET_CHANGED)) {
            Object[] param = (Object[])mae.getParam();
            int no = ((Integer)param[0]).intValue();
            boolean isChanged = ((Boolean)param[1]).booleanValue();
            T4MergeMain.printInfo("FileActionManager.テキスト設定＝["+no+"]["+isChanged+"]");
            // Any slot other than 0 maps to the second file's save action.
            String actionID = (no==0) ? FILE_SAVE_1 : FILE_SAVE_2;
            MgAction ma = (MgAction)actionMap_.get(actionID);
            ma.setEnabled(isChanged);
        }
        // ファイル情報が変わったら、再読み込みボタンの状態を変更する
        TargetFiles target = (TargetFiles)ObjectCatalog.get("TargetFiles");
        // Reload and rename need a file in their own slot; both export entries need both slots
        // filled, since exportFile reads the paths and list models of both files.
        boolean isExist0 = (target.getTextFile(0)!=null);
        boolean isExist1 = (target.getTextFile(1)!=null);
        ((MgAction)actionMap_.get(FILE_RELOAD_1)).setEnabled(isExist0);
        ((MgAction)actionMap_.get(FILE_RELOAD_2)).setEnabled(isExist1);
        ((MgAction)actionMap_.get(FILE_RENAME_1)).setEnabled(isExist0);
        ((MgAction)actionMap_.get(FILE_RENAME_2)).setEnabled(isExist1);
        ((MgAction)actionMap_.get(FILE_EXPORT_TXT)).setEnabled(isExist0 && isExist1);
        ((MgAction)actionMap_.get(FILE_EXPORT_XML)).setEnabled(isExist0 && isExist1);
    }

	//---------------------------------------------------
	//
	// 機能メソッドの実装
	//
	//---------------------------------------------------

    /**
     * ファイルオープンダイアログから、ファイルを選択する
     * @param no ファイル種別(0/1)
     */
    public void openFileDialog(int no)
    {
        // The chooser starts at the file already loaded in this slot, or at the working directory
        // when none is loaded.
        TargetFiles target = (TargetFiles)ObjectCatalog.get("TargetFiles");
        javax.swing.JFileChooser filChooser = _getOpenFileChooser(target.getTextFile(no));
        JFrame parent = (JFrame)ObjectCatalog.get("T4MergeFrame");
        // Blocks until the dialog closes; only approval changes the slot's filename, and an
        // exception from setFilename is printed, not rethrown.
        int ret = filChooser.showOpenDialog(parent);
        if (ret == JFileChooser.APPROVE_OPTION) {
            try {
                target.setFilename(no, filChooser.getSelectedFile().getAbsolutePath());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * オープン用チューザを取得する
     * @param file ロード済のMgTextFile
     */
    private javax.swing.JFileChooser _getOpenFileChooser(MgTextFile file)
    {
        // Created on first use and then reused by the open, save-as and export dialogs, which is
        // why each getter sets the directory, selection and title again.
        if (fileChooser_ == null) {
            fileChooser_ = new javax.swing.JFileChooser();
        }
        // 位置の設定
        File openFile = new File(".").getAbsoluteFile(); // カレントディレクトリへの完全パスを取得
        T4MergeMain.printInfo("デフォルト位置＝"+openFile.getAbsolutePath());
        // An empty slot, or a loaded text without a file, falls back to the working directory.
        if (file != null && file.getFile() != null) {
            openFile = file.getFile();
        }
        T4MergeMain.printInfo("修正位置＝"+openFile.getAbsolutePath());
        try {
            // Sets the parent directory first, then rescans so files created since the chooser was
            // last shown are listed, then selects the file itself.
            fileChooser_.setCurrentDirectory(openFile.getParentFile());
            fileChooser_.rescanCurrentDirectory();
            fileChooser_.setSelectedFile(openFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // タイトル設定
        fileChooser_.setDialogTitle("ファイルを開く");

        return fileChooser_;
    }

    /**
     * ファイルを上書き保存する
     * @param no ファイル種別(0/1)
     */
    public void saveFile(int no) {
        // A null filename means the file is written back to its own current path.
        this._saveFile(no, null);
    }
    private void _saveFile(int no, String filename)
    {
        TargetFiles target = (TargetFiles)ObjectCatalog.get("TargetFiles");
        _getSaveFileChooser(target.getTextFile(no).getFile());
            // ファイルの保存
            String[] text = target.getEditText(no); // 一旦テキスト領域に設定されているデータを再読み込み
            target.getTextFile(no).setLines(_toWriteText(text));
            // 保存中は再読み込みを無効にする
            target.setReloadEnabled(false);
            boolean isSaved;
            if (filename == null) {
                isSaved = target.getTextFile(no).save();
            } else {
                isSaved = target.getTextFile(no).save(filename);
            }
            target.updateFileInfo(no); // ファイル情報を初期化
            target.setReloadEnabled(true);
            // On failure, replaceOriginal and setFilename are skipped, so the edited text still
            // counts as differing from its original and the slot keeps its old path.
            if (!isSaved) {
                // 保存できなければ、編集中のテキストとファイルはそのままにする
                _showSaveError();
                return;
            }
            // 保存したテキストを元データに置き換え
            target.replaceOriginal(no);
            if (filename != null) {
                target.setFilename(no, filename);
            }
    }

    /**
     * リスト配列データからnullの行を除き、書き込み用に変換する
     * @param src リスト配列データ
     */
    private String[] _toWriteText(String[] src)
    {
        // Keeps the non-null lines in their order, e.g. {"a", null, "b"} becomes {"a", "b"}; an
        // empty array gives an empty array.
        List writeText = new ArrayList();
        for (int i=0; i<src.length; i++) {
            if (src[i] != null) {
                writeText.add(src[i]);
            }
        }
        return (String[])writeText.toArray(new String[0]);
    }

    /**
     * ファイルを再読み込みする
     * @param no ファイル種別(0/1)
     */
    public void reloadFile(int no)
    {
        TargetFiles target = (TargetFiles)ObjectCatalog.get("TargetFiles");
        MgTextFile textFile = target.getTextFile(no);
        // An empty slot has nothing to reload; mgActionDone also keeps the entry disabled in that
        // case.
        if (textFile == null) { return; }
        textFile.load();
        // 読み込んだテキストをエディタに反映させる
        final String[] EVENT_ID = {
            EditActionManager.EDIT_REPLACE_ALL_1,
            EditActionManager.EDIT_REPLACE_ALL_2
        };
        // Param layout is {slot, changed=false, lines}; it is fired as EDIT_REPLACE_ALL_1 or _2
        // according to the slot so the editor takes the reloaded lines, and replaceOriginal then
        // makes them the baseline.
        Object[] param = new Object[] {
            new Integer(no),
            new Boolean(false),
            textFile.getLines()
       };
       // EVENT_ID[no] requires no to be 0 or 1.
       MgActionEvent mae = new MgActionEvent(this, EVENT_ID[no], param);
       T4MergeMain.getActionManager().fireMgPerformed(mae); // ActionManagerに通知
       // 読み込んだテキストを元データに置き換え
       target.replaceOriginal(no);
    }

    /**
     * ファイルに差異結果を出力する
     * @param type 種別(0=テキスト、1=XML)
     */
    public void exportFile(int type)
    {
        // 準備
        TargetFiles target = (TargetFiles)ObjectCatalog.get("TargetFiles");
        // Export reads the list models and absolute paths of both slots, so both files must be
        // loaded.
        DefaultListModel[] model = new DefaultListModel[2];
        String[] filenames = new String[2];
        model[0] = target.getListModel(0);
        model[1] = target.getListModel(1);
        filenames[0] = target.getTextFile(0).getFile().getAbsolutePath();
        filenames[1] = target.getTextFile(1).getFile().getAbsolutePath();

        // 作成実行
        // 差異データを取り出す
        int[] head = new int[] { 0, 0 };
        // 差異データ処理:head[]変数を移動しつつ進む
        List lines = new ArrayList();
        // Each pass finds, in each list, the next run of consecutive colored rows, writes the
        // pair, and resumes after it; runs are paired by order, the nth run of file 1 with the nth
        // of file 2. For example, colored rows 2-3 in list 0 and 2-4 in list 1 give head {2,2} and
        // tail {3,4}, and the next search starts at {4,5}.
        outer:
        while (head[0] < model[0].getSize()) {
            // リストソースから差異入り行を見つけて、差異のある部分を取得する
            int[] tail = new int[2];
            for (int i=0; i<2; i++) {
                // 差異を持つ行を取り出す（どちらかに差異がなければ終わる）
                head[i] = _searchHeadIndex(model[i], head[i]);
                // Leaves both loops at once: when either list has no further colored row, export
                // ends, and any run already found in list 0 for that pass is not written.
                if (head[i] == -1) { break outer; }
                // 差異が終わる位置を取得する
                tail[i] = _searchLastIndex(model[i], head[i]);
            }
            // 書き出し
            switch (type) {
            case 0: _addTextOutput(lines, model, filenames, head, tail); break; // テキスト型
            case 1: _addXmlOutput(lines, model, filenames, head, tail); break;  // XML型
            }
            for (int i=0; i<2; i++) {
                // Each list resumes one row after the end of its own run, independently of the
                // other.
                head[i] = tail[i] + 1; // 再開位置を決定
            }
        }

        // 最終段階
        String outputName = "diff.txt";
        // XML wrapping is added only after the loop: a DIFF root and two FILE elements carrying
        // the escaped paths are inserted at the top, and the closing tag is appended; text output
        // gets no header.
        switch (type) {
        case 1: // XML型
            outputName = "diff.xml";
            lines.add(0, "<DIFF>");
            lines.add(1, "<FILE id=\"1\">" + _toXmlText(filenames[0]) + "</FILE>");
            lines.add(2, "<FILE id=\"2\">" + _toXmlText(filenames[1]) + "</FILE>");
            lines.add("</DIFF>");
            break;
        }

        // ファイル出力
        MgTextFile file = new MgTextFile();
        file.setLines((String[])lines.toArray(new String[0]));
        // The save dialog proposes diff.txt or diff.xml in the first file's directory; cancelling
        // writes nothing and shows no error.
        File baseFile = target.getTextFile(0).getFile().getAbsoluteFile().getParentFile();
        File saveFile = _getSaveFile(new File(baseFile, outputName));
        if (saveFile != null && !file.save(saveFile)) {
            _showSaveError();
        }
    }

    private static final DecimalFormat ROW_NUMBER_FORMAT = new DecimalFormat("#####0");
    /**
     * Writes one text block: a separator line, then for each file its bracketed path followed by
     * one line per row as number, two spaces and text, then a blank line.
     */
    private void _addTextOutput(List list, DefaultListModel[] models, String[] filenames, int[] head, int[] tail)
    {
        list.add("------------------------------------------------------------");
        for (int i=0; i<2; i++) {
            list.add("["+filenames[i]+"]");
            for (int j=head[i]; j<=tail[i]; j++) {
                ColorRowItem cri = (ColorRowItem)models[i].get(j);
                // Rows with a negative number are left out; the rest are printed 1-based, so
                // number 4 appears as 5.
                if (cri.getNumber() >= 0) {
                    list.add((cri.getNumber()+1) + "  " + cri.getText());
                }
            }
        }
        list.add("");
    }

    /**
     * Writes one SECTION holding FILE0 and FILE1 elements, each with a TEXTDATA element per row,
     * using the same negative-number filter and 1-based row attribute as the text output.
     */
    private void _addXmlOutput(List list, DefaultListModel[] models, String[] filenames, int[] head, int[] tail)
    {
        list.add("<SECTION>");
        for (int i=0; i<2; i++) {
            list.add("<FILE" + i + ">");
            for (int j=head[i]; j<=tail[i]; j++) {
                ColorRowItem cri = (ColorRowItem)models[i].get(j);
                if (cri.getNumber() >= 0) {
                    list.add("<TEXTDATA row=\"" + (cri.getNumber()+1) + "\">"
                             + _toXmlText(cri.getText()) + "</TEXTDATA>");
                }
            }
            list.add("</FILE" + i + ">");
        }
        list.add("</SECTION>");
    }

    /**
     * Escapes only &, < and >, one character at a time, e.g. "a<b & c" becomes "a&lt;b &amp; c";
     * quotes pass through unchanged.
     */
    private String _toXmlText(String s)
    {
        StringBuffer sb = new StringBuffer();
        for (int i=0; i<s.length(); i++) {
            char c = s.charAt(i);
            if (c == '&') { sb.append("&amp;"); }
            else if (c == '<') { sb.append("&lt;"); }
            else if (c == '>') { sb.append("&gt;"); }
            else { sb.append(c); }
        }
        return sb.toString();
    }

    /**
     * 差異がある先頭の位置を取得する
     */
    private int _searchHeadIndex(DefaultListModel model, int start)
    {
        // A row counts as differing when its ColorRowItem color is non-null; returns the first
        // such index at or after start, or -1 when none remains.
        for (int i=start; i<model.getSize(); i++) {
            Color item = ((ColorRowItem)model.get(i)).getColor();
            if (item != null) { return i; }
        }
        return -1;
    }

    /**
     * 差異がある最後の位置を取得する
     */
    private int _searchLastIndex(DefaultListModel model, int start)
    {
        // Returns the last index of the unbroken colored run beginning at start, or -1 if the row
        // at start is uncolored or start is past the end; after a hit from _searchHeadIndex it is
        // always at least start.
        int last = -1;
        for (int i=start; i<model.getSize(); i++) {
            Color item = ((ColorRowItem)model.get(i)).getColor();
            if (item == null) { break; }
            last = i;
        }
        return last;
    }

    /**
     * 名前をつけて保存する
     * @param no ファイル種別(0/1)
     */
    public void saveFileDialog(int no)
    {
        // The chooser opens at the slot's current file; on approval the text is saved through
        // _saveFile under the chosen absolute path, and any exception is discarded.
        TargetFiles target = (TargetFiles)ObjectCatalog.get("TargetFiles");
        File saveFile = _getSaveFile(target.getTextFile(no).getFile());
        if (saveFile != null) {
            try {
                _saveFile(no, saveFile.getAbsolutePath());
            } catch (Exception e) {
            }
        }
    }

    /**
     * 保存できなかったことを知らせる
     */
    private void _showSaveError()
    {
        // Shows a modal error dialog over the main frame.
        JFrame parent = (JFrame)ObjectCatalog.get("T4MergeFrame");
        JOptionPane.showMessageDialog(parent, "ファイルを保存できませんでした", "保存", JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Returns the chosen file, or null when the dialog is cancelled or closed.
     */
    private File _getSaveFile(File file)
    {
        JFrame parent = (JFrame)ObjectCatalog.get("T4MergeFrame");
        javax.swing.JFileChooser chooser = _getSaveFileChooser(file);
        int ret = chooser.showSaveDialog(parent);
        if (ret == JFileChooser.APPROVE_OPTION) {
            return chooser.getSelectedFile();
        }
        return null;
    }

    private javax.swing.JFileChooser _getSaveFileChooser(File file)
    {
        if (fileChooser_ == null) {
            fileChooser_ = new javax.swing.JFileChooser();
        }
        // If the file is null or has no usable parent, the exception is swallowed and the chooser
        // keeps its previous directory and selection.
        try {
            fileChooser_.setCurrentDirectory(file.getParentFile());
            fileChooser_.setSelectedFile(file);
        } catch (Exception e) {
            // ファイルへの情報が正しくなければ、ファイル置き換えをしない
        }
        // タイトル設定
        fileChooser_.setDialogTitle("名前をつけて保存する");
        return fileChooser_;
    }
}
