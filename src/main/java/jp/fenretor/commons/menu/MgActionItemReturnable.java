package jp.fenretor.commons.menu;

/**
 * メニューアクションを返却可能なコンポーネント(分離型コンポーネント)です。
 */
public interface MgActionItemReturnable {
  /**
   * Actionの配列を取得します。
   *
   * @return Actionsの配列
   */
  public MgAction[] getActions();
}
