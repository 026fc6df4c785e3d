/*
 * Builds a menu bar and a toolbar from the actions held by an MgActionManager. A menu text such as
 * "A#B#Item" creates nested menus A and B, cached by path keys "#A" and "#A#B", with "Item" placed
 * in B. A last segment of "-" adds a separator instead. Top-level menus are then reordered by
 * their text according to setMenuOrder. The toolbar shows only the ids listed in setToolbarOrder,
 * with "-" as a separator. Actions must be loaded with updateItems(MgActionManager) before any
 * toolbar order is applied, because that code reads the action array.
 */
package jp.fenretor.commons.menu;

import java.awt.Font;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JToolBar;
import javax.swing.MenuElement;

import jp.fenretor.commons.util.MgStringUtilities;

/**
 * MgAction 配列から メニューバー、ツールバーを構成するクラスです。
 */
public class MgMenuManager {
  public static final Font MENU_FONT = new Font("Dialog", Font.PLAIN, 12);

  private MgAction[] _actions;

  public void updateItems(MgActionManager actionManager) {
    _actions = actionManager.getActions();
    // Rebuilds only the bars that have already been set.
    updateItems();
  }

  public void updateItems() {
    if (_menuBar != null)
      updateMenuBar();

    if (_toolBar != null)
      updateToolBar();
  }

  // メニュー周り --------------------------------------------------------------

  /** キーが #+タブ区切りでのパス */
  private Map _menuMap = new HashMap();
  private String[] _menuOrders;
  private JMenuBar _menuBar;

  /**
   * メニューバーを設定します。
   *
   * @param menuBar　設定するメニューバー
   */
  public void setMenuBar(JMenuBar menuBar) {
    _menuBar = menuBar;
    if (_actions != null)
      updateMenuBar();
  }

  /**
   * メニューバーを更新します。
   */
  public void updateMenuBar() {
    // The order matters: clearing the bar and the menu cache forces fresh menus, the build adds
    // items, and the reorder works on the finished top level.
    _initMenuBar();
    _updateMenuBar();
    _updateMenuOrder();
  }
  private void _updateMenuBar() {
    //  メニューテキストを分解して、マップに順次登録する

    for (int i = 0; i < _actions.length; i++) {
      String menuText = _actions[i].getMenuText();
      if (menuText == null)
        continue;

      String[] texts = MgStringUtilities.toStringArray(menuText, "#");

      JMenu menu = getMenuParent(texts);

      // A separator with no parent menu is skipped, since separators are not put directly on the
      // bar.
      if (texts[texts.length - 1].equals("-")) {
        if (menu != null)  // メニューバーにはセパレータを置かない
          menu.addSeparator();
      } else {
        // The item is the one cached by the action. Its text is replaced by the last path segment,
        // and the membership check keeps it from being added twice to the same menu.
        JMenuItem menuItem = _actions[i].getMenuItem();
        menuItem.setText(texts[texts.length - 1]);
        menuItem.setFont(MENU_FONT);
        if (menu == null)  // 階層なしはメニューバーに直接置く
          _menuBar.add(menuItem);
        else if (!menu.isMenuComponent(menuItem))
          menu.add(menuItem);
      }
    }
  }
  private void _initMenuBar() {
    if (_menuBar != null)
      _menuBar.removeAll();
    _menuMap.clear();
  }

  /**
   * メニューの親タブを取得します。
   *
   * @param texts テキスト配列
   */
  public JMenu getMenuParent(String[] texts) {
    String menuKey = "";
    JMenu parent = null;

    // 最後の項目を除いた各階層のメニューを取得・作成
    for (int i = 0; i < texts.length - 1; i++) {
      // Example: {"File","Recent","Clear"} gives keys "#File" and "#File#Recent" and returns the
      // Recent menu. A single segment runs no loop and returns null, which means the item goes on
      // the bar itself.
      menuKey += "#" + texts[i];
      JMenu menu = (JMenu)_menuMap.get(menuKey);

      if (menu == null) {
        menu = new JMenu(texts[i]);
        menu.setFont(MENU_FONT);
        _menuMap.put(menuKey, menu);

        if (parent == null)  // 初回
          _menuBar.add(menu);
        else
          parent.add(menu);
      }

      parent = menu;
    }

    return parent;
  }

  /**
   * メニュー定義に従い、メニュー項目を並べ替えます。
   *
   * @param orders メニュー項目定義配列
   */
  public void setMenuOrder(String[] orders) {
    _menuOrders = orders;
    _updateMenuOrder();
  }

  private void _updateMenuOrder() {
    if (_menuOrders == null)
      return;

    // The top-level elements are captured before clearing. Each order entry, trimmed, is matched
    // exactly against button text and placed at the first match. Unmatched elements follow in
    // their old order. For example, orders {"Help","File"} with File, Edit, Help gives Help, File,
    // Edit.
    MenuElement[] elems = _menuBar.getSubElements();
    _menuBar.removeAll();

    // 指定された物を順次登録
    for (int i = 0; i < _menuOrders.length; i++) {
      for (int j = 0; j < elems.length; j++) {
        if (elems[j] instanceof AbstractButton && ((AbstractButton)elems[j]).getText().equals(_menuOrders[i].trim())) {
          _menuBar.add((JComponent)elems[j]);
          elems[j] = null;
          break;
        }
      }
    }

    // 未設定を残りにつぎこみ
    for (int j = 0; j < elems.length; j++)
      if (elems[j] != null)
        _menuBar.add((JComponent)elems[j]);
  }

  // ツールバー周り ------------------------------------------------------------
  private JToolBar _toolBar;
  private String[] _toolOrders;

  /**
   * ツールバーを設定します。
   *
   * @param toolBar 設定するツールバー
   */
  public void setToolBar(JToolBar toolBar) {
    _toolBar = toolBar;
    // Rebuilds right away. With no toolbar order set, the toolbar is left empty.
    updateToolBar();
  }

  public void updateToolBar() {
    _initToolBar();
    _updateToolOrder();
  }

  private void _initToolBar() {
    if (_toolBar != null)
      _toolBar.removeAll();
  }

  /**
   * 次に指定された順で ツールバーを構成します。
   *
   * @param orders ツールバーに格納する順のID配列、"-" でセパレータを入れる。
   */
  public void setToolbarOrder(String[] orders) {
    _toolOrders = orders;
    _updateToolOrder();
  }

  private void _updateToolOrder() {
    _toolBar.removeAll();

    if (_toolOrders == null)
      return;

    // 指定された物を順次登録
    for (int i = 0; i < _toolOrders.length; i++) {
      // セパレータチェック
      if (!_toolOrders[i].equals("-")) {
        for (int j = 0; j < _actions.length; j++) {
          if (_actions[j].getID().equals(_toolOrders[i])) {
            // JToolBar.add(Action) creates a new button bound to the action. Its tooltip is
            // replaced by the menu-derived text. Ids with no matching action are skipped, and only
            // the first action with a given id is used.
            JButton jb = _toolBar.add(_actions[j]);
            jb.setToolTipText(_actions[j].getToolTipText());
            break;
          }
        }
      } else {
        _toolBar.addSeparator();
      }
    }
  }
}
