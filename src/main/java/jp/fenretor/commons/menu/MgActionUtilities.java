/*
 * Static helpers for building actions and toolbar buttons. toActions turns rows of strings into
 * MgAction objects, with icons loaded as class-path resources. toActionMap indexes actions by id.
 * createAction builds a toolbar button whose state images come from files named after a common
 * prefix and a state suffix.
 */
package jp.fenretor.commons.menu;

import java.awt.event.ActionListener;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;

import jp.fenretor.commons.swing.MgToolbarButton;

/**
 * メニューアクション関連ユーティリティ
 */
public class MgActionUtilities {
  private MgActionUtilities() { }

  /**
   * 文字列配列からActionへ変換します。
   *
   * @param text 文字列
   * @param imageRoot イメージ存在ルート
   *
   * @return アクションの配列
   */
  public static MgAction[] toActions(String[][] text, String imageRoot) {
    // Row layout: a row whose first entry is "-" becomes a separator action, with optional menu
    // text in entry 1. Rows with three or more entries give id, menu text, shortcut, and an
    // optional icon name in entry 3. Any other row leaves its array slot null.
    MgAction[] actions = new MgAction[text.length];

    // コンストラクタ設定
    for (int i = 0; i < text.length; i++) {
      if (text[i].length >= 1 && text[i][0].equals(MgAction.SEPARATOR_ID)) {
        actions[i] = new MgAction(MgAction.SEPARATOR_ID, text[i].length >= 2 ? text[i][1] : null);
      } else if (text[i].length >= 3) {
        Icon icon = null;
        if (text[i].length >= 4) {
          URL url = null;
          try {
            // The name is resolved with Class.getResource, so a root without a leading "/" is
            // looked up relative to this class's package.
            url = MgActionUtilities.class.getResource(imageRoot + "/" + text[i][3]);
          } catch (Exception e) {
          }
          // When the resource is not found, a placeholder ImageIcon is still built, so a fourth
          // entry always produces a non-null icon.
          ImageIcon imageIcon = (url != null ? new ImageIcon(url) : new ImageIcon(""));
          if (imageIcon != null)
            icon = imageIcon;
        }
        actions[i] = new MgAction(text[i][0], text[i][1], text[i][2], icon);
      }
    }
    return actions;
  }

  /**
   * Action配列からMapへ変換します。
   * @param actions アクションの配列
   */
  public static Map toActionMap(MgAction[] actions) {
    Map map = new HashMap();
    for (int i = 0; i < actions.length; i++) {
      map.put(actions[i].getID(), actions[i]);
    }
    return map;
  }

  /**
   * 有効・無効などのイメージを持つツールバーボタンを構築します。
   *
   * @param action アクションコマンド
   * @param tips ツールチップテキスト
   * @param head アイコン文字列の先頭
   * @param listener アクションリスナ
   * @param map キーにアクションコマンド、値として構築したボタンを持つMap(ショートカット用)
   * @param imageRoot イメージ存在ルート
   *
   * @return 構築された AbstractButton
   */
  public static AbstractButton createAction(
    String action,
    String tips,
    String head,
    ActionListener listener,
    Map map,
    String imageRoot
  ) {
    // The suffixes match, in order, the normal, selected, disabled, pressed and rollover images.
    // For example, head "save" loads imageRoot + "/save-e.gif" first. These are loaded as file
    // paths, and an image with no positive width or height counts as missing, so that state is
    // left unset.
    String[] tails = {"-e", "-s", "-d", "-p", "-o"};
    ImageIcon icons[] = new ImageIcon[tails.length];
    for (int i = 0; i < icons.length; i++) {
      icons[i] = new ImageIcon(imageRoot + "/" + head + tails[i] + ".gif");
      if (icons[i].getIconHeight() <= 0 || icons[i].getIconWidth() <= 0)
        icons[i] = null;
    }

    JButton button = new MgToolbarButton();
    if (icons[0] != null)
      button.setIcon(icons[0]);
    if (icons[1] != null)
      button.setSelectedIcon(icons[1]);
    if (icons[2] != null)
      button.setDisabledIcon(icons[2]);
    if (icons[3] != null)
      button.setPressedIcon(icons[3]);
    if (icons[4] != null)
      button.setRolloverIcon(icons[4]);
    button.setToolTipText(tips);
    button.setRequestFocusEnabled(false);
    button.addActionListener(listener);

    button.setActionCommand(action);

    // The map is keyed by action command, so a later button with the same command replaces the
    // earlier one.
    map.put(action, button);

    return button;
  }
}
