/*
 * Holds the two texts being compared, indexed 0 and 1, with each side's loaded file, original
 * lines, edited lines and changed flag. From the two edited texts it builds link info, pairs of
 * matching line indices found by LinesAnalizer. For each side it builds a row list of {text line,
 * state} that pads gaps so matched lines line up, and then a DefaultListModel of ColorRowItem for
 * display. Link info, row lists and list models are caches built on the first get and dropped on
 * every setEditText. Each loaded file is polled every 3 seconds, and a detected change fires a
 * reload event unless reloading is turned off.
 */
package jp.fenretor.t4m;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.undo.UndoManager;

import jp.fenretor.commons.io.MgFileStateChecker;
import jp.fenretor.commons.io.MgFileStateListener;
import jp.fenretor.commons.io.MgTextFile;
import jp.fenretor.commons.menu.MgActionEvent;

public class TargetFiles implements MgFileStateListener {
    // 色々な表示色定数
    // 差分有りの行の色
    public static final Color DIFFERENT_COLOR1 = new Color(255,  64,  64);
    /**
     * Side 0 shows its differing lines in DIFFERENT_COLOR1 and side 1 in DIFFERENT_COLOR2.
     */
    public static final Color DIFFERENT_COLOR2 = new Color(240, 240,  64);
    /**
     * Color of padding rows, which stand where only the other side has lines.
     */
    public static final Color NONE_COLOR       = new Color(192, 192, 192);

    /** 読み込んだファイル */
    private MgTextFile[] loadedFile_ = new MgTextFile[2];
    /** 保存してある元のテキスト */
    private String[][] orgText_     = new String[2][];
    /** 編集しているテキスト */
    private String[][] editText_    = new String[2][];
    /** 原本から変更されているかどうか */
    private boolean[] isChanged_    = new boolean[2];
    /** リンク情報 */
    private int[][] linkInfo_;
    /** リストモデル */
    private DefaultListModel[] listModel_ = new DefaultListModel[2];
    /** 行情報 */
    private List[] rowInfo_ = new ArrayList[2];
    /** ファイルチェックのタイマー */
    private Timer[] fileChcekTimer_ = new Timer[2];
    /** ファイル更新チェックスレッド */
    private MgFileStateChecker[] stateChecker_ = new MgFileStateChecker[2];



    /**
     *
     */
    public TargetFiles() {
        // テキストを空で初期化
        Arrays.fill(editText_, new String[0]);

        // The tab width comes from custom "view.tab", default 4, and is set statically on
        // ColorRowItem, so it applies to every item of both sides.
        ColorRowItem.setTabBlank(T4MergeConfig.getCustomInt("view.tab", 4));
    } // end of コンストラクタ



    /**
     * ターゲットとするファイル名を指定
     * @param no
     * @param filename
     */
    public void setFilename(int no, String filename) {
        T4MergeMain.printInfo("ファイル名が来ました["+no+"]["+filename+"]");
        // An index outside 0..1 is ignored without error.
        if (no >= 0 && no < loadedFile_.length) {
            // タイマースレッド停止
            if (fileChcekTimer_[no]!=null) fileChcekTimer_[no].cancel();
            // 前のだめになった編集は消す
            ((UndoManager)ObjectCatalog.get("UndoManager")).discardAllEdits();

            // テキストファイルを作成
            if (filename!=null) {
                // A null filename yields an empty MgTextFile, which clears that side.
                loadedFile_[no] = new MgTextFile(filename);
            } else {
                loadedFile_[no] = new MgTextFile();     // クリア
            }
            // MgTextFileをオブジェクトに登録する
            ObjectCatalog.set("FILE" + no, loadedFile_[no]);
            // 原本のテキストをロード
            orgText_[no] = loadedFile_[no].getLines();
            // Passing false skips the original-versus-edited comparison; setEditText still drops
            // the cached link, row and list data for both sides and fires EDIT_TARGET_CHANGED.
            setEditText(no, loadedFile_[no].getLines(), false);

            // 新規で更新チェックスレッドを起動
            MgFileStateChecker stateChecker = new MgFileStateChecker();
            // This object is the checker's only listener; fileStateChanged finds the side by
            // comparing absolute paths.
            stateChecker.addFileStateListener(this);    // 現状リスナは1つだけ
            stateChecker.setFile(loadedFile_[no].getFile());

            // Each load gets a new Timer, since the previous one was cancelled above; the first
            // check runs after 3 s and then every 3 s.
            fileChcekTimer_[no] = new Timer();
            // 3秒間隔で監視スレッドを起動する
            fileChcekTimer_[no].scheduleAtFixedRate(stateChecker, 3000, 3000);
            stateChecker_[no] = stateChecker;
        }
    } // end of setFilename


    /**
     * TextFileオブジェクトを取得
     * @param no
     * @return
     */
    public MgTextFile getTextFile(int no) {
        // Null for a side whose filename has not been set yet.
        return loadedFile_[no];
    }


    /**
     * 編集テキストを設定する
     * @param no
     * @param text
     */
    public void setEditText(int no, String[] text) {
        // This form also recomputes the changed flag against the original text.
        setEditText(no, text, true);
    } // end of setEditText

    
    /**
     * 編集テキストを設定する
     * @param no
     * @param text
     * @param isChangedCheck 同じことをチェックするかどうか
     */
    public void setEditText(int no, String[] text, boolean isChangedCheck) {
        // リンク情報と表示用情報をクリア
        linkInfo_ = null;
        // Both sides' caches are reset because the alignment of each side depends on both texts;
        // the next getListModel rebuilds them.
        rowInfo_ = new ArrayList[2];
        listModel_ = new DefaultListModel[2];

        // 原本のテキストと編集中のテキストの差分
        if (isChangedCheck)
            isChanged_[no] = !_isSameText(orgText_[no], text);
        // 編集行を設定
        editText_[no] = text;
        // Fired after the text is stored, so listeners reading getEditText already see the new
        // lines.
        _fireTargetChanged(no, "EDIT_TARGET_CHANGED");

        // リストのリペイントをする
        ((JComponent)ObjectCatalog.get("ScrollPane1")).repaint();
        ((JComponent)ObjectCatalog.get("ScrollPane2")).repaint();
    } // end of setEditText


    /**
     * 編集先のテキストが変更したことを通知
     * @param no
     * @param id
     */
    private void _fireTargetChanged(int no, String id) {
        // パラメータを作成
        Object[] param = {new Integer(no), new Boolean(isChanged_[no])};
        // イベント発行
        MgActionEvent mae = new MgActionEvent(this, id, param);
        T4MergeMain.getActionManager().fireMgPerformed(mae);
    } // end of _fireTargetChanged


    /**
     * 2つのテキストが同じかどうか
     * @param text1
     * @param text2
     * @return
     */
    private boolean _isSameText(String[] text1, String[] text2) {
        // 長さが違えばfalse
        if (text1.length != text2.length) return false;

        // The comparison follows order: {"a","b"} against {"b","a"} is different.
        for (int i = 0; i < text1.length; i++) {
            // 1つでも異なれば違う
            if (!text1[i].equals(text2[i])) return false;
        } // end of for 行ループ

        return true;
    } // end of _isSameText

    
    /**
     * 編集テキストを取得する
     * @param no
     * @return
     */
    public String[] getEditText(int no) {
        // nullなら、nullを返す
        if (editText_[no] != null) {
            // 編集中のテキストを返す
            String[] newText = new String[editText_[no].length];
            // Callers get their own array, so changing its entries does not touch the stored text.
            System.arraycopy(editText_[no], 0, newText, 0, newText.length);
            return newText;
        }
        
        return null;
    } // end of getEditText


    /**
     * 原本を編集中のテキストと入れ替える
     * @param no
     */
    public void replaceOriginal(int no) {
        // コピーして原本とする
        String[] newText = new String[editText_[no].length];
        // The original gets a separate array holding the same lines as the edited text.
        System.arraycopy(editText_[no], 0, newText, 0, newText.length);
        orgText_[no] = newText;

        // 編集中フラグを落とす
        isChanged_[no] = false;
        // Listeners are told this side is now unchanged.
        _fireTargetChanged(no, "EDIT_TARGET_CHANGED");
    } // end of replaceOriginal


    /**
     * リンク情報を取得する
     * @return
     */
    public int[][] getLinkInfo() {
        // Can still return null when neither side has a file, because updateLinkInfo then returns
        // without setting linkInfo_.
        if (linkInfo_ == null)
            // リンク情報を作成
            updateLinkInfo();

        return linkInfo_;
    }


    /**
     * リンクを更新する
     */
    public void updateLinkInfo() {
long t1 = System.currentTimeMillis();
        // テキストを2つ取得
        String[] text0 = getEditText(0);
        String[] text1 = getEditText(1);

        // ファイルが読み込まれていないものは無効とする
     	boolean isDisable0 = loadedFile_[0] == null || loadedFile_[0].getFile() == null;
     	boolean isDisable1 = loadedFile_[1] == null || loadedFile_[1].getFile() == null;
        T4MergeMain.printInfo("isDisable0-->"+isDisable0+"  isDisable1-->"+isDisable1);

        // 両方ともなければ処理しない
        if (isDisable0 && isDisable1) return;
        
long t2 = System.currentTimeMillis();
        // リンクを作成する
        LinesAnalizer la = new LinesAnalizer();
long t3 = System.currentTimeMillis();
        
        // When only one side is loaded, every line of the loaded side is paired with the same
        // index through getAllSame.
        if (isDisable0) {
            linkInfo_ = getAllSame(getEditText(1).length);
        } else if (isDisable1) {
            linkInfo_ = getAllSame(getEditText(0).length);
        } else {
            T4MergeMain.printInfo("text0.length-->"+text0.length+"  text1.length-->"+text1.length);
         	long t31 = System.currentTimeMillis();
         	// Analysed in both argument orders because the pairs found can differ; in each result
         	// a row holds the index in the first argument, then the index in the second.
         	int[][] info1 = la.analize(text0, text1);
         	long t32 = System.currentTimeMillis();
         	int[][] info2 = la.analize(text1, text0);
         	long t33 = System.currentTimeMillis();
         	T4MergeMain.printInfo("t32-t31=["+(t32-t31)+"]");
         	T4MergeMain.printInfo("t33-t32=["+(t33-t32)+"]");

         	// 一致行の多い方を採用する
         	if (info1.length < info2.length) {
         		for (int i = 0; i < info2.length; i++) {
         			int tmp = info2[i][0];
         			info2[i][0] = info2[i][1];
         			info2[i][1] = tmp;
         		}
         		linkInfo_ = info2;
         	} else {
         		linkInfo_ = info1;
         	}
        }
long t4 = System.currentTimeMillis();

T4MergeMain.printInfo("t2-t1=["+(t2-t1)+"]");
T4MergeMain.printInfo("t3-t2=["+(t3-t2)+"]");
T4MergeMain.printInfo("t4-t3=["+(t4-t3)+"]");
    } // end of updateLinkInfo

    
    /**
     * 全部同じ行だと判断する
     * @param len
     * @return
     */
    public int[][] getAllSame(int len) {
        // Identity pairs: len 3 gives {{0,0},{1,1},{2,2}}.
        int[][] sameInfo = new int[len][2];

        for (int i = 0; i < len; i++) {
            sameInfo[i][0] = i;
            sameInfo[i][1] = i;
        }

        return sameInfo;
    } // end of getAllSame


    
    /**
     * 表示中の行からテキストの行へ変換する
     * @param modelRow
     * @return
     */
    public int toTextRow(int modelRow, int no) {
        // Maps a display row to a text line; a padding row gives -1 because its entry stores -1 in
        // slot 0.
        List rowInfo = _getRowInfo(no);
        int[] info = (int[])rowInfo.get(modelRow);
        if (info==null && rowInfo.size()>0)
            info = (int[])rowInfo.get(rowInfo.size()-1);
        if (info!=null) {
            return info[0];
        }

        // infoがnullの場合は0
        return 0;
    }


    /**
     * リストモデルを取得
     * @param no
     * @return
     */
    public DefaultListModel getListModel(int no) {
        // 可能なら生成する
        if (listModel_[no] == null) {
            Color color = (no == 0) ? DIFFERENT_COLOR1 : DIFFERENT_COLOR2;

long t1 = System.currentTimeMillis();
            // 行情報を取得
            List rowInfo = _getRowInfo(no);
long t2 = System.currentTimeMillis();
            // The model is built from a fresh copy of the edited text, and its rows follow the row
            // list one for one.
            listModel_[no] = _createListModel(getEditText(no), rowInfo, color);
long t3 = System.currentTimeMillis();

T4MergeMain.printInfo("getListModel----(t2-t1)="+(t2-t1));
T4MergeMain.printInfo("getListModel----(t3-t2)="+(t3-t2));

T4MergeMain.printInfo("modelの長さ：[" +no +  "] ＝" +listModel_[no].size());
        }

        return listModel_[no];
    } // end of getListModel


    /**
     * 行情報を取得する
     * @param no
     * @return
     */
    private List _getRowInfo(int no) {
        // 可能なら生成する
        if (rowInfo_[no] == null) {
T4MergeMain.printInfo("モデル差し替え["+no+"]");

long t1 = System.currentTimeMillis();

            // リンク情報を取得
            int[][] linkinfo = getLinkInfo();

long t2 = System.currentTimeMillis();
            // With no link info, an empty pair array treats every line of both texts as unmatched.
            if (linkinfo == null) linkinfo = new int[0][];
            // (no + 1) % 2 picks the other side: 0 gives 1 and 1 gives 0.
            rowInfo_[no] = _createRowInfo(no, (no + 1) % 2, linkinfo);
long t3 = System.currentTimeMillis();

T4MergeMain.printInfo("_getRowInfo----(t2-t1)="+(t2-t1));
T4MergeMain.printInfo("_getRowInfo----(t3-t2)="+(t3-t2));

T4MergeMain.printInfo("行情報の長さ：[" +no +  "] ＝" +rowInfo_[no].size());
        }

        return rowInfo_[no];
    } // end of _getRowInfo

    /**
     * リンク情報から表示用の行情報（{テキスト行, 行の状態}のリスト）を作成する
     * @param no1
     * @param no2
     * @param pairs
     * @return
     */
    private List _createRowInfo(int no1, int no2, int[][] pairs) {
        List rowInfo = new ArrayList();

long t1 = System.currentTimeMillis();
        // 対象となるファイルのテキストを取得
        String[] target1 = getEditText(no1);
        String[] target2 = getEditText(no2);
long t2 = System.currentTimeMillis();

        // リスト生成
        int r1 = 0; // テキスト1のカレントの行
        int r2 = 0; // テキスト2のカレントの行
        // Runs pairs.length + 1 times, and the last pass uses the text lengths as the next match.
        // Each gap emits max(gap1, gap2) rows: this side's lines as DIFFERENT and padding for the
        // rest, then the matched line as SAME. Example with pairs {{0,0},{3,1}} and lengths 4 and
        // 3: side 0 gets SAME 0, DIFF 1, DIFF 2, SAME 3, NONE, and side 1 gets SAME 0, NONE, NONE,
        // SAME 1, DIFF 2, five rows each.
        for (int i = 0; i <= pairs.length; i++) {
            // 次の対応行（なければテキストの長さ）
            int next1 = i < pairs.length ? pairs[i][no1] : target1.length;
            int next2 = i < pairs.length ? pairs[i][no2] : target2.length;

            int loop = Math.max(next1 - r1, next2 - r2);

            for (int n = 0; n < loop; n++) {
                if (r1 + n < next1) {
                    // テキスト1
                    //no1行目を処理する
                    rowInfo.add(new int[]{r1+n, TargetFiles.ROW_IS_DIFFERENT});
                } else {
                    // 空白行
                    rowInfo.add(new int[]{-1, TargetFiles.ROW_IS_NONE});
                }
            } // end of for

            // 差分無行チェック
            if (i < pairs.length) {
                // The SAME row holds this side's index of the matched line.
                rowInfo.add(new int[]{next1, TargetFiles.ROW_IS_SAME});
            }

            // カレント行を更新
            // 差分無分の行も比較しなくてよいように、次の行から再開
            r1 = next1 + 1;
            r2 = next2 + 1;
        } // end of for i
long t3 = System.currentTimeMillis();


        // 不足分(二つの間にズレがあった場合を考慮)
        if (target1 != null && target2 != null) {
            int loop = Math.max(target1.length - r1, target2.length - r2);

            T4MergeMain.printInfo("不足分処理：[" +no1 +  "] r1＝" +r1+ "/max=" + loop);
            for (int n = 0; n < loop; n++) {
                if (r1 + n < target1.length) {
                    // テキスト1
                    //no1行目を処理する
                    rowInfo.add(new int[]{r1+n, TargetFiles.ROW_IS_DIFFERENT});
                } else {
                    // 空白行
                    rowInfo.add(new int[]{-1, TargetFiles.ROW_IS_NONE});
                }
            } // end of for
        } // end of if 不足分チェック

long t4 = System.currentTimeMillis();

T4MergeMain.printInfo("_createRowInfo----(t2-t1)="+(t2-t1));
T4MergeMain.printInfo("_createRowInfo----(t3-t2)="+(t3-t2));
T4MergeMain.printInfo("_createRowInfo----(t4-t3)="+(t4-t3));
        return rowInfo;
    } // end of _createRowInfo


    // -----------------------------------------
    // 行の状態定数
    // -----------------------------------------
    //夫々の行で全然違う個所
    private static final int ROW_IS_DIFFERENT = 1;
    //一方にだけ行がある
    private static final int ROW_IS_NONE      = 2;
    //何もしなくて一緒
    private static final int ROW_IS_SAME      = 3;

    /**
     * テキスト情報を元にして、ListModelを生成する
     * @param text
     * @return
     */
    private DefaultListModel _createListModel(String[] text,
            List rowinfo, Color deffrentColor) {
        DefaultListModel listModel = new DefaultListModel();
        ColorRowItem item;
        // One ColorRowItem per row entry, so when the row lists are aligned both models have equal
        // size.
        for (int i = 0; i < rowinfo.size(); i++) {
            int[] info = (int[])rowinfo.get(i);
            item = new ColorRowItem();
            //テキスト表示行
            item.setNumber(info[0]);

            // DIFFERENT rows show their line in the side's color; NONE rows show a single space in
            // NONE_COLOR with number -1. SAME rows use a null color, and their text is set only
            // when the index lies within the text.
            switch (info[1]) {
                case ROW_IS_DIFFERENT:
                    //それぞれの行で異なる場合
                    item.setText(text[info[0]]);

                    // 差分あり行の文字色
                    item.setColor(deffrentColor);
                    break;
                case ROW_IS_NONE:
                    item.setText(" ");
                    // 対応行なしのとき、数字の色
                    item.setColor(NONE_COLOR);
                    break;
                default:
                    // info[0]が存在しないときは表示しない
                    if (info[0]<text.length) {
                        item.setText(text[info[0]]);
                        // 何もしていない行の場合の文字色
                        item.setColor(null);
                    }
            }
            listModel.addElement(item);
        }

        return listModel;
    } // end of _createListModel



    /**
     * テキストが同じかどうかを返す
     * @return
     */
    public boolean isSame() {
        // 両方テキストが設定されていなければfalseを返す
        if (editText_[0] == null || editText_[1] == null) return false;

        // 長さが異なればfalse
        if (editText_[0].length != editText_[1].length) return false;

        // Nulls at the same position on both sides count as equal; a null on only one side, or any
        // differing line, returns false.
        int cnt = editText_[0].length;
        for (int i = 0; i < cnt; i++) {
            // null同士は同じ
            if (editText_[0][i] != null || editText_[1][i] != null) {
                // 片方でもnullならfalse
                if (editText_[0][i] == null || editText_[1][i] == null)
                    return false;
                // 異なる場合はfalse
                if (!editText_[0][i].equals(editText_[1][i]))
                    return false;
            } // end of if
        } // end of for

        // 全ての行がイコールの場合はtrueを返す
        return true;
    } // end of isSame

    /**
     * Checked together with the custom "reload" setting before each reload.
     */
    private boolean isReloadEnabled_ = true;

    public void setReloadEnabled(boolean b) {
        isReloadEnabled_ = b;
    }

    public boolean isReloadEnabled() {
        return isReloadEnabled_;
    }

    /**
     * ファイルの更新情報を更新
     * @param no
     */
    public void updateFileInfo(int no) {
        // Does nothing for a side that never had a file set.
        if (stateChecker_[no] != null)
            stateChecker_[no].update();
    }

    /**
     * ファイルが変更された場合の動作
     * @param file
     */
    public void fileStateChanged(File file) {
        // Called from the Timer thread, not the event dispatch thread.
        T4MergeMain.printInfo("ファイルが変わりました："+file.getAbsolutePath());

        // 更新可能でないときは何もしない
        if (!isReloadEnabled() || T4MergeConfig.getCustomString("reload", "on").toLowerCase().equals("off")) {
            // Reloading is skipped when the flag is false or when custom "reload" is "off" in any
            // letter case.
            return;
        }

        // Both sides are checked, so a file loaded on both sides fires FILE_RELOAD_1 and
        // FILE_RELOAD_2.
        for (int i = 0; i < loadedFile_.length; i++) {
            if (loadedFile_[i] != null) {
                if (file.getAbsolutePath().equals(loadedFile_[i].getAbsolutePath())) {
                    T4MergeMain.printInfo("更新します："+file.getAbsolutePath());
                    // 更新イベントを発行
                    String id = (i == 0) ? "FILE_RELOAD_1" : "FILE_RELOAD_2";
                    T4MergeMain.getActionManager().fireMgPerformed(new MgActionEvent(this, id, null));
                }
            }
        }
    } // end of fileStateChanged

} // end of TargetFiles
