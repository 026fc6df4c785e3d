/*
 * Handles the Edit menu of a two-pane text comparison: copying the selected or the whole text
 * between side 1 and side 2, undo and redo, jumping between differences, opening one side in an
 * external editor, and replacing one side's text. mgActionPerformed dispatches on the event ID,
 * and mgActionDone then recomputes which actions are enabled whenever the ID is in UPDATE_ACTIONS.
 * Shared objects are fetched from ObjectCatalog by key: "TargetFiles", "List1"/"List2",
 * "FileField1"/"FileField2" and "UndoManager". Text edits are built as UndoableEdit commands and
 * run through _doCommand. List indices are view rows, which TargetFiles.toTextRow maps to text
 * rows; a negative result marks a view row with no text on that side.
 */
package jp.fenretor.t4m.action;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

import jp.fenretor.commons.io.MgTextFile;
import jp.fenretor.commons.menu.MgAction;
import jp.fenretor.commons.menu.MgActionEvent;
import jp.fenretor.commons.menu.MgActionItemReturnable;
import jp.fenretor.commons.menu.MgActionListener;
import jp.fenretor.commons.menu.MgActionUtilities;
import jp.fenretor.t4m.BackColorCellRenderer;
import jp.fenretor.t4m.ColorRowItem;
import jp.fenretor.t4m.ObjectCatalog;
import jp.fenretor.t4m.T4MergeConfig;
import jp.fenretor.t4m.T4MergeMain;
import jp.fenretor.t4m.TargetFiles;

public class EditActionManager implements MgActionListener, MgActionItemReturnable {
	// 編集＞元に戻す(CTRL+Z)
	public static final String EDIT_UNDO = "EDIT_UNDO";
	// 編集＞やり直し(CTRL+Y)
	public static final String EDIT_REDO = "EDIT_REDO";
	// 編集＞１から２にコピー(CTRL+→)
	public static final String COPY_TO_2 = "COPY_TO_2";
	// 編集＞２から１にコピー(CTRL+←)
	public static final String COPY_TO_1 = "COPY_TO_1";
	// 編集＞１から２に全コピー
	public static final String COPY_TO_2_ALL = "COPY_TO_2_ALL";
	// 編集＞２から１に全コピー
	public static final String COPY_TO_1_ALL = "COPY_TO_1_ALL";
	// 編集＞前の差異(CTRL+↑)
	public static final String EDIT_MOVE_PREV = "EDIT_MOVE_PREV";
	// 編集＞次の差異(CTRL+↓)
	public static final String EDIT_MOVE_NEXT = "EDIT_MOVE_NEXT";
	// 編集＞１をエディタで編集
	public static final String EDIT_1_BY_EDITOR = "EDIT_1_BY_EDITOR";
	// 編集＞２をエディタで編集
	public static final String EDIT_2_BY_EDITOR = "EDIT_2_BY_EDITOR";

	// 選択行変更イベント
	public static final String EDIT_SELECT_CHANGED = "TEXT_SELECT_CHANGED";

	// ターゲットファイル変更イベント
	public static final String EDIT_TARGET_CHANGED = "EDIT_TARGET_CHANGED";

	// 左右文字列置換
	public static final String EDIT_REPLACE_ALL_1 = "EDIT_REPLACE_ALL_1";
	/**
	 * These two IDs, like EDIT_SELECT_CHANGED and EDIT_TARGET_CHANGED, are absent from
	 * ACTION_LIST, so they get no menu item and only arrive as events; their param is an Object[]
	 * whose third element holds the replacement lines.
	 */
	public static final String EDIT_REPLACE_ALL_2 = "EDIT_REPLACE_ALL_2";

	// アクション配列
	private static final String[][] ACTION_LIST = new String[][] {
			{ EditActionManager.EDIT_UNDO, "編集#元に戻す(CTRL+Z)", "control Z", "edit_undo-e.gif" },
			{ EditActionManager.EDIT_REDO, "編集#やり直し(CTRL+Y)", "control Y", "edit_redo-e.gif" },
			{ "-", "編集#-", "", "" },
			{ EditActionManager.COPY_TO_2, "編集#１から２にコピー(CTRL+→)", "control RIGHT", "copy_to2-e.gif" },
			{ EditActionManager.COPY_TO_1, "編集#２から１にコピー(CTRL+←)", "control LEFT", "copy_to1-e.gif" },
			{ "-", "編集#-", "", "" },
			{ EditActionManager.COPY_TO_2_ALL, "編集#１から２に全コピー", "control shift RIGHT", "edit_copy-e.gif" },
			{ EditActionManager.COPY_TO_1_ALL, "編集#２から１に全コピー", "control shift LEFT", "edit_copy-e.gif" },
			{ "-", "編集#-", "", "" },
			{ EditActionManager.EDIT_MOVE_PREV, "編集#前の差異(CTRL+↑)", "control UP", "move_prev-e.gif" },
			{ EditActionManager.EDIT_MOVE_NEXT, "編集#次の差異(CTRL+↓)", "control DOWN", "move_next-e.gif" },
			{ "-", "編集#-", "", "" },
			{ EditActionManager.EDIT_1_BY_EDITOR, "編集#１をエディタで編集", "alt 1", "edit_copy-e.gif" },
			{ EditActionManager.EDIT_2_BY_EDITOR, "編集#２をエディタで編集", "alt 2", "edit_copy-e.gif" } };

	// アクションリスト
	private MgAction[] _actions = MgActionUtilities.toActions(EditActionManager.ACTION_LIST, "/resource/img");
	// アクションマップ
	private Map actionMap_;

	// 2ファイルクリック時に使用可能なコマンドリスト
	private static ArrayList BOTH_SELECTED_ACTION = new ArrayList();
	// 両ファイルロード時に使用可能なコマンドリスト
	private static ArrayList BOTH_LOADED_ACTION = new ArrayList();
	// メニュー＆ツールバー：使用可応変更アクション一覧
	private static ArrayList UPDATE_ACTIONS = new ArrayList();

	static {
		// Row copies need a selection in both lists, because the selected view range is mapped
		// onto both sides.
		BOTH_SELECTED_ACTION.add(EditActionManager.COPY_TO_1);
		BOTH_SELECTED_ACTION.add(EditActionManager.COPY_TO_2);

		// Whole-text copies and difference navigation only need both files loaded; the move
		// actions are re-decided afterwards by the isSame check.
		BOTH_LOADED_ACTION.add(EditActionManager.COPY_TO_1_ALL);
		BOTH_LOADED_ACTION.add(EditActionManager.COPY_TO_2_ALL);
		BOTH_LOADED_ACTION.add(EditActionManager.EDIT_MOVE_PREV);
		BOTH_LOADED_ACTION.add(EditActionManager.EDIT_MOVE_NEXT);

		// IDs after which mgActionDone refreshes enablement, including non-menu events and the
		// application's INITIAL_END; the move actions are not listed, so navigating alone triggers
		// no refresh.
		UPDATE_ACTIONS.add(EditActionManager.COPY_TO_1);
		UPDATE_ACTIONS.add(EditActionManager.COPY_TO_2);
		UPDATE_ACTIONS.add(EditActionManager.COPY_TO_1_ALL);
		UPDATE_ACTIONS.add(EditActionManager.COPY_TO_2_ALL);
		UPDATE_ACTIONS.add(EditActionManager.EDIT_UNDO);
		UPDATE_ACTIONS.add(EditActionManager.EDIT_REDO);
		UPDATE_ACTIONS.add(EditActionManager.EDIT_SELECT_CHANGED);
		UPDATE_ACTIONS.add(EditActionManager.EDIT_TARGET_CHANGED);
		UPDATE_ACTIONS.add(T4MergeMain.INITIAL_END);
		UPDATE_ACTIONS.add(EditActionManager.EDIT_REPLACE_ALL_1);
		UPDATE_ACTIONS.add(EditActionManager.EDIT_REPLACE_ALL_2);
	}

	public EditActionManager() {
		T4MergeMain.printInfo("***EditActionManager()***");

		// _actions is set by its field initializer before this body runs, so the ID-to-action map
		// is built over the same MgAction objects that getActions hands out.
		actionMap_ = MgActionUtilities.toActionMap(_actions);
	}

	/**
	 * アクション一覧取得
	 *
	 * @return アクション一覧
	 *
	 */
	public MgAction[] getActions() {
		// Returns the internal array itself, so the setEnabled calls made later in
		// _updateCopyActionEnabled act on the very objects the caller holds.
		return _actions;
	}

	/**
	 * アクション実行.
	 *
	 * @param mae
	 *             MgActionEvent
	 *
	 */
	public void mgActionPerformed(MgActionEvent mae) {
		T4MergeMain.printInfo("mae.getID()-->" + mae.getID());

		// Side numbers are 0 for side 1 and 1 for side 2; each copy passes the source side first
		// and the destination side second.
		if (mae.getID().equals(EditActionManager.COPY_TO_2)) {
			this.copyModel(0, 1);
		} else if (mae.getID().equals(EditActionManager.COPY_TO_1)) {
			this.copyModel(1, 0);
		} else if (mae.getID().equals(EditActionManager.COPY_TO_2_ALL)) {
			this.copyModelAll(0, 1);
		} else if (mae.getID().equals(EditActionManager.COPY_TO_1_ALL)) {
			this.copyModelAll(1, 0);
		} else if (mae.getID().equals(EditActionManager.EDIT_MOVE_PREV)) {
			this.moveSelected(-1);
		} else if (mae.getID().equals(EditActionManager.EDIT_MOVE_NEXT)) {
			this.moveSelected(1);
		} else if (mae.getID().equals(EditActionManager.EDIT_1_BY_EDITOR)) {
			this.editByEditor(0);
		} else if (mae.getID().equals(EditActionManager.EDIT_2_BY_EDITOR)) {
			this.editByEditor(1);
		} else if (mae.getID().equals(EditActionManager.EDIT_UNDO)) {
			// UndoManager.undo and redo throw when nothing can be undone or redone; the menu items
			// are kept in step with canUndo and canRedo after each tracked action.
			this._getUndoManager().undo();
		} else if (mae.getID().equals(EditActionManager.EDIT_REDO)) {
			this._getUndoManager().redo();
		} else if (mae.getID().equals(EditActionManager.EDIT_REPLACE_ALL_1)) {
			// Only the third element of the param array is read here; it must be a String[] of the
			// new lines for the whole side.
			Object[] param = (Object[]) mae.getParam();
			this._replaceAll(0, (String[]) param[2]);
		} else if (mae.getID().equals(EditActionManager.EDIT_REPLACE_ALL_2)) {
			Object[] param = (Object[]) mae.getParam();
			this._replaceAll(1, (String[]) param[2]);
		} else if (mae.getID().equals(EditActionManager.EDIT_TARGET_CHANGED)) {
			// The first param element is an Integer holding the side whose file changed.
			Object[] param = (Object[]) mae.getParam();
			int no = ((Integer) param[0]).intValue();
			this.targetChanged(no);
		}
	}

	/**
	 * アクション実行後に呼び出される.
	 *
	 * @param mae
	 *             MgActionEvent
	 *
	 */
	public void mgActionDone(MgActionEvent mae) {
		String id = mae.getID();
		// contains uses equals, so an event ID string matches even if it is not the same constant
		// instance.
		if (UPDATE_ACTIONS.contains(id)) {
			this._updateCopyActionEnabled();
		}
	}

	/**
	 *
	 * カレント選択範囲をコピー
	 * 選択範囲の行VIEWーindexを行テキストーindexに変換
	 * テキストのコピー
	 *
	 */
	public void copyModel(int from, int to) {
		// グラフィックで選択された選択セルの範囲を取得
		// fromListで選択されている
		// (選択されていないときはnull)
		int[] selected = this._getSelectedRows(from);
		// A null result means that list has no selection, and the copy is silently skipped.
		if (selected != null) {
			T4MergeMain.printInfo("■選択範囲＝" + selected[0] + "/" + selected[1]);
			this._doCommand(this._getCopyCommand(from, to, selected));
		}
	}

	/**
	 * 指示されたリストの選択範囲を返す。
	 * @param no リスト番号(0＝１側　or 1=2側)
	 *
	 */
	private int[] _getSelectedRows(int no) {
		// Lists are registered as "List1" and "List2", so side no maps to key "List" + (no + 1).
		JList jlist = (JList) ObjectCatalog.get("List" + (no + 1));

		// 選択範囲取得
		int[] selected = jlist.getSelectedIndices();
		// An empty selection array means nothing is selected.
		if (selected == null || selected.length <= 0) {
			return null;
		}

		T4MergeMain.printInfo("■_getSelectedRows＝[" + no + "] selected=[" + selected.length + "]");
		// getSelectedIndices is ascending, so this is the first and last selected view row; any
		// gaps in a non-contiguous selection are copied as well.
		return new int[] { selected[0], selected[selected.length - 1] };
	}

	/**
	 * 選択範囲のコピーコマンドを作成する.
	 *
	 */
	private UndoableEdit _getCopyCommand(int from, int to, int[] interval) {
		// テキスト取得
		TargetFiles targetFiles = (TargetFiles) ObjectCatalog.get("TargetFiles");
		String[] srcText = targetFiles.getEditText(from);

		// The view range is converted per side: the top searches upward (add -1), the end searches
		// downward (add +1) and gets +1 to become exclusive. Example: side 1 view rows 5..7 map to
		// text rows 3..5, giving 3/6; on side 2 rows 5..7 are blank, row 4 maps to text 2 and row
		// 8 to text 3, giving dst_top 3 and dst_end 2+1 = 3, an empty destination span [3,3) at
		// text row 3.
		int src_top = this._getTextRow(targetFiles, from, interval[0], -1);
		int src_end = this._getTextRow(targetFiles, from, interval[1], 1) + 1;
		int dst_top = this._getTextRow(targetFiles, to, interval[0], -1);
		int dst_end = this._getTextRow(targetFiles, to, interval[1], 1) + 1;

		T4MergeMain.printInfo("■選択範囲＝[" + src_top + "/" + src_end + "]->[" + dst_top + "/" + dst_end + "]");

		// If both scans fail, the results can be -1 +1 = 0 for the top and -2 +1 = -1 for the end;
		// these clamps keep the range non-negative and never inverted.
		if (src_top < 0) {
			src_top = 0;
		}
		if (src_end < src_top) {
			src_end = src_top;
		}
		if (dst_top < 0) {
			dst_top = 0;
		}
		if (dst_end < dst_top) {
			dst_end = dst_top;
		}

		T4MergeMain.printInfo("■選択範囲＝[" + src_top + "/" + src_end + "]->[" + dst_top + "/" + dst_end + "]");

		/*
		 * 選択範囲のテキストをコピーする
		 */
		int src_rows = src_end - src_top;
		int dst_rows = dst_end - dst_top;

		// コピーする部分
		String[] partText = new String[src_rows];

		// Relies on src_end not exceeding srcText.length, which follows when toTextRow only yields
		// rows of that side's edit text.
		System.arraycopy(srcText, src_top, partText, 0, src_rows);
		// The command is returned unapplied; _doCommand performs it and records it for undo.
		return new TextCopyCommand(targetFiles, to, new int[] { dst_top, dst_end }, partText);
	}

	/**
	 * 指示された VIEW 行に対応するテキスト行を取得する.
	 * @param no  リスト番号(0＝１側　or 1=2側)
	 * @param row 取得する VIEW 行
	 * @param add 加算する数(+1 or -1)
	 *
	 */
	private int _getTextRow(TargetFiles targetFiles, int no, int row, int add) {
		// The scan limit is the size of this side's list model, that is, its view row count.
		int rowCount = targetFiles.getListModel(no).getSize();
		int textRow = this._getTextRow(rowCount, targetFiles, no, row, add);
		if (textRow == -1) {
			// 変換失敗
			// 逆方向に移動
			textRow = this._getTextRow(rowCount, targetFiles, no, row, -add);
			textRow -= add;
		}
		return textRow;
	}

	/**
	 *
	 * @param maxCount
	 *             最大数
	 * @param no
	 *             リスト番号(0＝１側　or 1=2側)
	 * @param start
	 *             取得する VIEW 行
	 * @param add
	 *             加算する数(+1 or -1)
	 *
	 */
	private int _getTextRow(int maxCount, TargetFiles targetFiles, int no, int start, int add) {
		int row = start;
		while (row >= 0 && row < maxCount) {
			int textRow = -1;
			try {
				textRow = targetFiles.toTextRow(row, no);
				T4MergeMain.printInfo("@@ no=[" + no + "] row=[" + row + "] add=[" + add + "] textRow=[" + textRow + "]");
				// A negative text row is a blank view row on this side, so the scan moves on in
				// direction add.
				if (textRow < 0) {
					T4MergeMain.printInfo("@@ no=[" + no + "] そこはnull-->" + row);
					row += add;
					continue;
				}
				// A row found away from start lies beyond the range, so the result steps one text
				// row back toward start: the last line before it when scanning down, the first
				// line after it when scanning up.
				if (row != start) {
					if (add > 0) {
						return textRow - 1;
					} else {
						return textRow + 1;
					}
				} else {
					return textRow;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				row += add;
			}
		}
		// -1 means the list edge was reached without finding a text row.
		return -1; // 変換失敗
	}

	/**
	 *
	 * @param no
	 *             リスト番号(0＝１側　or 1=2側)
	 *
	 */
	private void setNewText(int no, String[] text) {
		TargetFiles targetFiles = (TargetFiles) ObjectCatalog.get("TargetFiles");
		// Sets the text directly, without an undo entry.
		targetFiles.setEditText(no, text);
	}

	/**
	 * 両側のモデルテキストをコピー
	 *
	 */
	public void copyModelAll(int from, int to) {
		TargetFiles targetFiles = (TargetFiles) ObjectCatalog.get("TargetFiles");
		String[] srcText = targetFiles.getEditText(from);
		String[] dstText = targetFiles.getEditText(to);

		// Replaces the destination's whole range [0, dstText.length) with every source line as one
		// undoable step.
		this._doCommand(new TextCopyCommand(targetFiles, to, new int[] { 0, dstText.length }, srcText));
	}

	/**
	 * 選択移動
	 * @param move 移動行数（＋＝下・ー＝上）
	 *
	 */
	public void moveSelected(int move) {
		int focusRow = this._getFocusRow();     // もっとも最近フォーカスのあった行
		// With no selection or remembered focus the search starts from view row 0.
		if (focusRow < 0) {
			focusRow = 0;
		}
		int nextRow = this._getNextRow(focusRow, move);
		T4MergeMain.printInfo("nextRow-->" + nextRow);
		// Selection goes to side 1's list; nextRow is -1 when no further difference exists.
		this._setSelectedIndex(nextRow);
		this._updateViewArea(); // 選択範囲が見えるように
	}

	/**
	 * フォーカスのあるリストの現在行を取得.
	 */
	private int _getFocusRow() {
		JList jlist = (JList) ObjectCatalog.get("List1");
		// List2 is used whenever List1 lacks focus, even if List2 has no focus either.
		if (!jlist.hasFocus()) {
			jlist = (JList) ObjectCatalog.get("List2");
		}
		return this._getFocusRow(jlist);
	}

	/**
	 * 選択行、なければ最後にフォーカスのあった行を取得.
	 */
	private int _getFocusRow(JList jlist) {
		// 通常の選択は存在するか？
		int row = jlist.getSelectedIndex();
		if (row >= 0) {
			return row;
		} else {
			// The cast requires the list's renderer to be a BackColorCellRenderer, which remembers
			// the last focused row.
			BackColorCellRenderer renderer = (BackColorCellRenderer) jlist.getCellRenderer();
			return renderer.getLastFocusIndex();
		}
	}

	/**
	 * 現在行から移動方向にある次の選択行を取得.
	 *
	 * @param now  現在行(VIEW 座標)
	 * @param move 移動行数(+=下/-=上)
	 *
	 */
	private int _getNextRow(int now, int move) {
		TargetFiles targetFiles = (TargetFiles) ObjectCatalog.get("TargetFiles");
		// Only side 1's model is scanned; its row colours mark the differences.
		DefaultListModel listModel = targetFiles.getListModel(0);
		boolean isNullFound = false;

		// 移動方向にスキャンし、色なしの行を通過した後の最初の色付き行を返す
		for (int r = now; r >= 0 && r < listModel.getSize(); r += move) {
			ColorRowItem item = (ColorRowItem) listModel.getElementAt(r);
			Color color = item.getColor();
			if (color == null) {
				isNullFound = true;
			} else if (isNullFound && color != null) {
				return r;       // 色なし行の後の色付き行を発見
			}
		}
		// -1 when no later coloured block exists in that direction.
		return -1;
	}

	/**
	 * 選択行の設定
	 * @param row 選択行
	 *
	 */
	private void _setSelectedIndex(int row) {
		// １側のリストを基準に選択
		JList jlist = (JList) ObjectCatalog.get("List1");
		jlist.setSelectedIndex(row);
	}

	/**
	 * 選択範囲が表示範囲に収まるように、必要に応じてスクロール.
	 *
	 */
	private void _updateViewArea() {
		JList jlist1 = (JList) ObjectCatalog.get("List1");
		JList jlist2 = (JList) ObjectCatalog.get("List2");
		int top = jlist1.getMinSelectionIndex();
		int end = jlist1.getMaxSelectionIndex();
		int len = end - top + 1;
		JList jlist = jlist1;
		int visibleFirst = jlist.getFirstVisibleIndex();
		int visibleLast = jlist.getLastVisibleIndex();
		// Visible row capacity, taken as the parent's height divided by the height of the first
		// cell.
		int rowCount = jlist.getParent().getSize().height / jlist.getCellBounds(0, 0).height;

		T4MergeMain.printInfo("###～[" + jlist.getParent().getSize().height + "," + jlist.getCellBounds(0, 0).height + "]");
		T4MergeMain.printInfo("###セルサイズ～[" + jlist.getFixedCellHeight() + "," + jlist.getFixedCellWidth() + "]");
		T4MergeMain.printInfo("###選択行[" + top + "," + end + "][" + visibleFirst + "][" + visibleLast + "]");

		// Scrolling is skipped only when one spare row shows above and below the selection.
		if (((top - 1) >= visibleFirst) && ((end + 1) <= visibleLast)) {
			T4MergeMain.printInfo("###選択行の移動は不要です");
			return; // 移動不要
		}
		int idx = 0;
		// ensureIndexIsVisible scrolls minimally, so idx becomes the new top row when scrolling up
		// or the new bottom row when scrolling down. Example: rowCount 20, selection 50..53 below
		// the view: idx = 50 + 2 + 10 = 62, leaving about 43..62 visible with the selection near
		// the middle.
		if ((len + 4) <= rowCount) {
			// Area が 画面表示行数 よりも小さければ、
			// Area の中央が、表示位置の中央に来るように移動
			if (top < visibleFirst) {
				// 表示Areaよりも選択範囲が上にあるとき
				idx = top + (len / 2) - (rowCount / 2);
			} else {
				// 表示Areaよりも選択範囲が下にあるとき
				idx = top + (len / 2) + (rowCount / 2);
			}
		} else {
			// AreaがJListsの表示よりも大きければ
			// 若干以前時点から表示
			if (top < visibleFirst) {
				// 表示Areaよりも選択範囲が上にあるとき
				idx = top - 1;
			} else {
				// 表示Areaよりも選択範囲が下にあるとき
				idx = top + rowCount - 1;
			}
		}
		// Clamped to a valid model index so ensureIndexIsVisible gets a real row.
		if (idx < 0) {
			idx = 0;
		}
		if (idx >= jlist.getModel().getSize()) {
			idx = jlist.getModel().getSize() - 1;
		}
		T4MergeMain.printInfo("###[" + idx + "]行が表示されるように移動します");
		// Both lists scroll to the same index, so their view rows stay side by side.
		jlist1.ensureIndexIsVisible(idx);
		jlist2.ensureIndexIsVisible(idx);
	}

	/**
	 * ファイルに変化があったときに呼び出される。
	 *
	 * @param no リスト番号(0＝１側　or 1=2側)
	 *
	 */
	public void targetChanged(int no) {
		// ファイルテキストセット
		TargetFiles targetFiles = (TargetFiles) ObjectCatalog.get("TargetFiles");

		// 対象ファイルの取得
		String filename = targetFiles.getTextFile(no).getAbsolutePath();

		// A missing path is shown as "[none]".
		if (filename == null) {
			filename = "[none]";
		}
		T4MergeMain.printInfo("ファイル更新【" + no + "】=" + filename);

		// The path is shown both as the field text and as its tooltip, so a long path can still be
		// read in full.
		JTextField textField = (JTextField) ObjectCatalog.get("FileField" + (no + 1));
		textField.setText(filename);
		textField.setToolTipText(filename);

		// setTextInfo refreshes both lists, not just side no.
		this.setTextInfo(no, targetFiles);
	}

	/**
	 * テキスト情報のセット.
	 *
	 * @param no     リスト番号
	 * @param target ファイル群
	 *
	 */
	public void setTextInfo(int no, TargetFiles target) {
		// The timestamps only feed the log lines below.
		long t1 = System.currentTimeMillis();

		// リストに変更点情報をセット
		if (target.getEditText(0) != null) {
			// A list gets its side's model only when that side has edit text, which keeps an
			// unloaded side's list as it is.
			JList jlist1 = (JList) ObjectCatalog.get("List1");
			long t10 = System.currentTimeMillis();

			//目印の色のモデルに変更する
			ListModel model = target.getListModel(0);
			long t11 = System.currentTimeMillis();

			jlist1.setModel(model);
			long t12 = System.currentTimeMillis();

			T4MergeMain.printInfo("seTextinfo----(t11-t10)=" + (t11 - t10));
			T4MergeMain.printInfo("seTextinfo----(t12-t11)=" + (t12 - t11));
		}

		long t2 = System.currentTimeMillis();

		// リストに変更点情報をセット
		if (target.getEditText(1) != null) {
			JList jlist2 = (JList) ObjectCatalog.get("List2");
			//目印の色のモデルに変更する
			ListModel model = target.getListModel(1);
			jlist2.setModel(model);
		}

		long t3 = System.currentTimeMillis();
		T4MergeMain.printInfo("seTextinfo----(t2-t1)=" + (t2 - t1));
		T4MergeMain.printInfo("seTextinfo----(t3-t2)=" + (t3 - t2));

	}

	/**
	 * 設定された外部エディタでファイルを開く.
	 *
	 */
	public void editByEditor(int no) {
		// An empty "editor" setting disables this action.
		String editorPath = T4MergeConfig.getCustomString("editor", "");
		if (editorPath.length() == 0) {
			return; // 指定なし
		}

		TargetFiles targetFiles = (TargetFiles) ObjectCatalog.get("TargetFiles");

		// ファイル取得
		MgTextFile textFile = targetFiles.getTextFile(no);
		if (textFile == null || textFile.getFile() == null) {
			// 未定義
			return;
		}

		JList jlist = (JList) ObjectCatalog.get("List" + (no + 1));
		BackColorCellRenderer renderer = (BackColorCellRenderer) jlist.getCellRenderer();
		// Here the renderer's focus row wins over the selection, the reverse of _getFocusRow.
		int focusRow = renderer.getLastFocusIndex();   // 変更カーソルの行を取得

		T4MergeMain.printInfo("■フォーカス行＝" + focusRow);
		if (focusRow < 0) {
			// フォーカス行がなければ選択行を利用
			focusRow = jlist.getSelectedIndex();
		}
		if (focusRow < 0) {
			// 選択行も取得できなければ先頭行を利用
			focusRow = 0;
		}

		// リスト行からテキスト行を求める(0オリジン)
		int textRow = targetFiles.toTextRow(focusRow, no);      // カレント行のテキスト行
		T4MergeMain.printInfo("■テキスト行＝" + textRow);
		while (textRow < 0) {
			// カレント行がnullの場合
			focusRow--;                         // 前の方に移動
			if (focusRow < 0) {
				// 移動先なし
				textRow = 0;
				break;
			}
			textRow = targetFiles.toTextRow(focusRow, no);
		}
		T4MergeMain.printInfo("◇◇テキスト行＝" + textRow);
		// %L gets the 1-based line number, first occurrence only. Example: focus row 7 is blank,
		// row 6 maps to text row 4, so %L becomes "5".
		editorPath = this._replaceString(editorPath, "%L", String.valueOf(textRow + 1));

		String filePath = textFile.getFile().getAbsolutePath();
		// 空白で引数に分ける(" で囲んだ所は分けない)。パスは1つの引数にする
		ArrayList command = new ArrayList();
		// Each token is a run of non-space characters and quoted segments; quotes are then
		// removed. Example: "/opt/my editor/ed" -n5 %P yields /opt/my editor/ed, -n5 and the file
		// path.
		Matcher arg = Pattern.compile("(\"[^\"]*\"|[^\\s\"])+").matcher(editorPath);
		while (arg.find()) {
			// %P is substituted after splitting, so a file path containing spaces stays one
			// argument.
			command.add(this._replaceString(arg.group().replace("\"", ""), "%P", filePath));
		}
		// Without %P the file path is appended as the last argument.
		if (editorPath.indexOf("%P") < 0) {
			command.add(filePath);
		}

		// コマンドを外部実行
		try {
			// exec with a String[] runs the program directly, with no shell, and does not wait for
			// it.
			Runtime.getRuntime().exec((String[]) command.toArray(new String[0]));
		} catch (Exception ex) {
			System.out.println("呼び出しファイル[" + editorPath + "]");
			ex.printStackTrace();
		}
	}

	/**
	 * 引数行の内容に置換する.
	 *
	 * @param no       リスト番号(0:左 1:右)
	 * @param lines     置換後のテキスト
	 *
	 */
	private void _replaceAll(int no, String[] lines) {
		// ファイルテキストセット
		TargetFiles targetFiles = (TargetFiles) ObjectCatalog.get("TargetFiles");

		// The current line count sets the replaced range, so the side's whole text is swapped for
		// lines as one undoable step.
		String[] srcText = targetFiles.getEditText(no);

		TextCopyCommand copyCommand = new TextCopyCommand(targetFiles,
				no,
				new int[] { 0, srcText.length },
				lines);

		this._doCommand(copyCommand);
	}

	/**
	 * 各アクションの使用可否を更新する.
	 *
	 */
	private void _updateCopyActionEnabled() {
		TargetFiles targetFiles = (TargetFiles) ObjectCatalog.get("TargetFiles");
		JList jlist1 = (JList) ObjectCatalog.get("List1");
		JList jlist2 = (JList) ObjectCatalog.get("List2");
		T4MergeMain.printInfo("***_updateCopyActionEnabled() 1***");
		// Loaded means both sides have a text file backed by a real File.
		boolean isBothLoaded = (targetFiles.getTextFile(0) != null && targetFiles.getTextFile(0).getFile() != null &&
				targetFiles.getTextFile(1) != null && targetFiles.getTextFile(1).getFile() != null);
		T4MergeMain.printInfo("***_updateCopyActionEnabled() 2***");
		// Selected additionally requires a selection in each list.
		boolean isBothSelected = isBothLoaded && jlist1.getSelectedIndex() >= 0
				&& jlist2.getSelectedIndex() >= 0;
		T4MergeMain.printInfo("isBothLoaded-->" + isBothLoaded + "/isBothSelected=" + isBothSelected + "/" + BOTH_SELECTED_ACTION.size() + "/"
				+ BOTH_LOADED_ACTION.size());
		for (int i = 0; i < _actions.length; i++) {
			// Entries without an ID are skipped.
			if (_actions[i] == null || _actions[i].getID() == null)
				continue; // IDのないアクションは対象外

			if (BOTH_SELECTED_ACTION.contains(_actions[i].getID())) {
				T4MergeMain.printInfo("[" + i + "]**" + _actions[i].getID() + "** isBothSelected-->" + isBothSelected);
				_actions[i].setEnabled(isBothSelected);     // 両選択時のみ
			} else if (BOTH_LOADED_ACTION.contains(_actions[i].getID())) {
				T4MergeMain.printInfo("[" + i + "]**" + _actions[i].getID() + "** isBothLoaded-->" + isBothLoaded);
				// For EDIT_MOVE_PREV and EDIT_MOVE_NEXT this value is later overwritten by the
				// isSame check, so their final state depends on isSame alone.
				_actions[i].setEnabled(isBothLoaded);       // 両ロード時のみ
			} else {
				T4MergeMain.printInfo("[" + i + "]**" + _actions[i].getID() + "**");
			}
		}

		((MgAction) actionMap_.get(EditActionManager.EDIT_UNDO)).setEnabled(
				this._getUndoManager().canUndo());

		((MgAction) actionMap_.get(EditActionManager.EDIT_REDO)).setEnabled(
				this._getUndoManager().canRedo());

		// 差異がない場合は移動無効化
		boolean isSame = targetFiles.isSame();

		((MgAction) actionMap_.get(EditActionManager.EDIT_MOVE_PREV)).setEnabled(!isSame);

		((MgAction) actionMap_.get(EditActionManager.EDIT_MOVE_NEXT)).setEnabled(!isSame);
	}

	/**
	 *
	 * @param cmd
	 *             UndoableEdit
	 *
	 */
	private void _doCommand(UndoableEdit cmd) {
		// A command is built unapplied; its redo() performs the first application, and only then
		// is it recorded so undo can reverse it.
		cmd.redo();
		this._getUndoManager().addEdit(cmd);
	}

	/**
	 * 共有の UndoManager を取得.
	 */
	private UndoManager _getUndoManager() {
		// All edits share this catalog-held UndoManager, so undo order spans both sides.
		return (UndoManager) ObjectCatalog.get("UndoManager");
	}

	/**
	 * 最初に見つかった oldStr だけを newStr に置換する.
	 */
	private String _replaceString(String src, String oldStr, String newStr) {
		// Only the first match is replaced. Example: "ed -l%L %L" with "%L" -> "5" gives "ed -l5
		// %L".
		int n = src.indexOf(oldStr);
		String dst = src;
		if (n >= 0) {
			dst = dst.substring(0, n) + newStr + dst.substring(n + oldStr.length());
		}
		return dst;
	}

}
