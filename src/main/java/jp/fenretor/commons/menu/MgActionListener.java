package jp.fenretor.commons.menu;

/**
 * アクションリスナです。
 */
public interface MgActionListener {
  /**
   * アクションを実行します。
   *
   * @param mae ActionEvent
   */
  public void mgActionPerformed(MgActionEvent mae);

  /**
   * アクション終了イベントです。
   * @param mae ActionEvent
   */
  public void mgActionDone(MgActionEvent mae);
}
