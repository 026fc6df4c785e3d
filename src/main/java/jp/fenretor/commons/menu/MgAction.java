/*
 * A Swing action that keeps its id under NAME, along with its '#'-separated menu path, its
 * shortcut and its icon, in the action's own key/value table. Having menu text is what marks the
 * action as a menu item. The menu item is created on first request and cached in the same table,
 * so every caller gets the same component. When the action fires, it wraps its id in an
 * MgActionEvent and passes that to its own listeners, such as MgActionManager.
 */
package jp.fenretor.commons.menu;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.KeyStroke;

/**
 * メニューアクション
 */
public class MgAction extends AbstractAction {
  /** セパレータID */
  public static final String SEPARATOR_ID = "-";

  /** Action用キーバリュー:メニュー項目テキスト */
  public static final String MENU_TEXT_KEY = "MENU_TEXT";
  /** Action用キーバリュー:メニュー項目オブジェクト */
  public static final String MENU_ITEM_KEY = "MENU_ITEM";
  /** Action用キーバリュー:ショートカットキー */
  public static final String KEY_STROKE_KEY = "KEY_STROKE";

  /**
   * A shared action with id "-" and no menu text, so isMenuItem is false for it.
   */
  public static final MgAction SEPARATOR_ACTION = new MgAction(SEPARATOR_ID);

  public MgAction(String id) {
    this(id, null, null, null);
  }

  public MgAction(String id, String menuText) {
    this(id, menuText, null, null);
  }

  public MgAction(String id, String menuText, String keyCode) {
    this(id, menuText, keyCode, null);
  }

  public MgAction(String id, String menuText, String keyCode, Icon icon) {
    _setID      (id);
    _setMenuText(menuText);
    _setKeyStroke(keyCode);
    _setIcon    (icon);
  }

  private void _setID(String id) {
    putValue(NAME, id);
  }
  /** ID取得 */
  public String getID() {
    return (String)getValue(NAME);
  }
  private void _setMenuText(String menuText) {
    putValue(MENU_TEXT_KEY, menuText);
  }
  /** メニューテキストを取得します。 */
  public String getMenuText() {
    return (String)getValue(MENU_TEXT_KEY);
  }

  /**
   * メニューアイテムかどうかを調べます。
   *
   * @return メニューアイテムの場合true、メニューアイテムでない場合false
   */
  public boolean isMenuItem() {
    return getMenuText() != null;
  }

  /**
   * ツールチップテキストを取得します。
   *
   * # 区切りの最後の項目から最後の"..."をはずしたものを取得します
   *
   * @return ツールチップテキスト
   */
  public String getToolTipText() {
    // Example: "File#Open..." becomes "Open". Only text after the last '#' is kept, then
    // everything from the last "..." onward is removed.
    String text = getMenuText();

    if (text != null) {
      int n = text.lastIndexOf('#');

      if (n >= 0)
        text = text.substring(n + 1);

      n = text.lastIndexOf("...");
      if (n >= 0)
        text = text.substring(0,n);
    }
    return text;
  }

  /**
   * The shortcut is parsed with KeyStroke.getKeyStroke(String). A null or empty code stores no
   * shortcut, and parse exceptions are printed.
   */
  private void _setKeyStroke(String keyCode) {
    try {
      if (keyCode != null && !keyCode.equals(""))
        putValue(KEY_STROKE_KEY, KeyStroke.getKeyStroke(keyCode));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  /** キーストロークを取得 */
  public KeyStroke getKeyStroke() {
    return (KeyStroke)getValue(KEY_STROKE_KEY);
  }

  private void _setIcon(Icon icon) {
    putValue(AbstractAction.SMALL_ICON, icon);
  }
  /** アイコンを取得します。 */
  public Icon getIcon() {
    return (Icon)getValue(AbstractAction.SMALL_ICON);
  }

  // 無効状態変更について

  /**
   * オリジナルのモードの場合はtrue、差分書き込みモードの場合はfalseです。
   */
  private boolean isOriginalMode_ = false;

  /**
   * 有効状態の設定を行うモードを設定します。
   * @param b trueで即時反映するモード、falseで差分を反映するモード
   */
  public void setOriginalEnabled(boolean b) {
    isOriginalMode_ = b;
  }

  /**
   * 有効状態を設定します。
   * @param b true で有効、false で無効
   */
  public void setEnabled(boolean b) {
    // In the default difference mode, super.setEnabled is skipped when the state already matches
    // b. Original mode always passes the call on.
    if (isOriginalMode_) {
      // オリジナルの設定挙動
      super.setEnabled(b);
    } else {
      // 差分のみ書き込み
      if (isEnabled() != b)
        super.setEnabled(b);
    }
  }

// ////////////////////////////////////////////////////////////////////////////
// 以下、メニューアイテム・イベント処理用メンバ
// ////////////////////////////////////////////////////////////////////////////

  private List _actionList;

  public JMenuItem createMenuItem() {
    JMenuItem menuItem;
    String id = getID();

    // The id suffix picks the item type: "_CB" gives a check box item, "_RB" a radio item, and
    // anything else a plain item. The id also becomes the item's action command.
    if (id.endsWith("_CB"))
      menuItem = new JCheckBoxMenuItem(this);
    else if (id.endsWith("_RB"))
      menuItem = new JRadioButtonMenuItem(this);
    else
      menuItem = new JMenuItem(this);

    menuItem.setActionCommand(id);

    if (getKeyStroke() != null)
      menuItem.setAccelerator(getKeyStroke());

    return menuItem;
  }

  /**
   * メニュー項目を取得します。
   * @return メニュー項目、メニュー項目がない場合は null
   */
  public JMenuItem getMenuItem() {
    if (!isMenuItem()) {
      return null;
    }

    // Caching under MENU_ITEM_KEY returns the same JMenuItem on every call. MgMenuManager relies
    // on that when it rebuilds menus and checks membership.
    JMenuItem menuItem = (JMenuItem)getValue(MENU_ITEM_KEY);
    if (menuItem == null) {
      menuItem = createMenuItem();
      putValue(MENU_ITEM_KEY, menuItem);
    }
    return menuItem;
  }

  /** リスナを追加します。 */
  public void addMgActionListener(MgActionListener listener) {
    if (_actionList == null) {
      _actionList = new ArrayList();
    }
    _actionList.add(listener);
  }

  /** アクションイベントを処理します。 */
  public void actionPerformed(ActionEvent e) {
    // Does nothing when no listener was added. The event's source is this action and its parameter
    // is null. An exception from one listener is printed and the remaining listeners still run.
    if (_actionList == null)
      return;

    // 新規イベントの作出
    MgActionEvent mae = new MgActionEvent(this, getID(), null);

    // 各リスナを呼び出します。
    for (int i = 0; i < _actionList.size(); i++) {
      try {
        ((MgActionListener)_actionList.get(i)).mgActionPerformed(mae);
      } catch (Exception e2) {
        e2.printStackTrace();
      }
    }
  }

  public String toString() {
    return "ID=[" + getID() + "] ファイル文字列=[" + getMenuText() + "] キー=[" + getKeyStroke() + "]";
  }
}
