/*
 * Registry of actions that adds itself as a listener to each action it stores. Whenever any of
 * those actions fires, the manager passes the event to its own performers in two passes: first
 * mgActionPerformed on every performer, then mgActionDone on every performer. fireMgPerformed runs
 * the same two passes for events built by callers. The registry list is changed under the
 * manager's lock, but the performer list is not.
 */
package jp.fenretor.commons.menu;

import java.util.ArrayList;
import java.util.List;

/**
 * アクションマネージャ
 *
 */
public class MgActionManager implements MgActionListener {
  private List _actionList = new ArrayList();

  /**
   * コンストラクタ
   */
  public MgActionManager() {
  }

  /**
   * Actionを追加します。
   */
  public synchronized void addAction(MgAction action) {
    _actionList.add(action);
    // Adding the same action twice registers the manager with it twice, so each firing is relayed
    // twice.
    action.addMgActionListener(this);
  }

  /**
   * Action配列を追加します。
   */
  public synchronized void addActions(MgAction[] actions) {
    for (int i = 0; i < actions.length; i++) {
      addAction(actions[i]);
    }
  }
  /**
   * 指定IDのMgActionを取得します。
   *
   * @param id ID
   * @return MgAction、存在しない場合は null
   */
  public MgAction getAction(String id) {
    // Returns the first action whose id equals the given id, compared with case.
    for (int i = 0; i < _actionList.size(); i++) {
      MgAction action = (MgAction)_actionList.get(i);
      if (action.getID().equals(id))
        return action;
    }
    return null;
  }

  /**
   * Actionsを取得します。
   *
   * @return Actionsの配列
   */
  public MgAction[] getActions() {
    return (MgAction[])_actionList.toArray(new MgAction[_actionList.size()]);
  }


  // アクションイベント周り ---------------------------------------------------
  private List _actionListener;

  /**
   * アクションリスナを追加します。
   *
   * @param listener リスナ
   */
  public void addMgActionPerformer(MgActionListener listener) {
    if (_actionListener == null) {
      _actionListener = new ArrayList();
    }
    _actionListener.add(listener);
  }

  /**
   * アクションリスナを削除します。
   *
   * @param listener リスナ
   */
  public void removeMgActionPerformer(MgActionListener listener) {
    if (_actionListener != null) {
      _actionListener.remove(listener);
    }
  }

  /**
   * Actionを実行します。
   *
   * @param mae ActionEvent
   */
  public void mgActionPerformed(MgActionEvent mae) {
    // Returns right away when no performer has been added.
    if (_actionListener == null)
      return;

    // 登録リスナに全仕事させる
    fireMgPerformed(mae);
  }

  /**
   * Left empty: the done notifications to performers come from fireMgPerformed, not from the
   * actions.
   */
  public void mgActionDone(MgActionEvent e) {
  }

  /**
   * 外部から明示的にActionを踏ませます。
   *
   * @param mae イベントオブジェクト
   */
  public void fireMgPerformed(MgActionEvent mae) {
    // Every performer finishes mgActionPerformed before any performer receives mgActionDone.
    _fireMgActionPerformed(mae);
    _fireMgActionDone(mae);
  }

  private void _fireMgActionPerformed(MgActionEvent mae) {
    if (_actionListener == null)
      return;

    for (int i = 0; i < _actionListener.size(); i++) {
      // An exception from one performer is printed and does not stop the rest.
      try {
        ((MgActionListener)_actionListener.get(i))
          .mgActionPerformed(mae);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  private void _fireMgActionDone(MgActionEvent mae) {
    if (_actionListener == null)
      return;

    for (int i = 0; i < _actionListener.size(); i++) {
      try {
        ((MgActionListener)_actionListener.get(i))
          .mgActionDone(mae);
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }
  //---------------------------------------------------------------------------
}
