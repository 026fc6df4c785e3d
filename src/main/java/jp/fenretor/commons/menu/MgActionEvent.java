package jp.fenretor.commons.menu;

import java.util.EventObject;

/**
 * メニュー実行を通知するイベントです。<br>
 * <br>
 */
public class MgActionEvent extends EventObject {
  /**
   * コンストラクタです。
   * @param source source
   * @param id 実行ID
   * @param param パラメータ
   */
  public MgActionEvent(Object source, String id, Object param) {
    // EventObject rejects a null source, so callers must pass one.
    super(source);
    id_ = id;
    param_ = param;
  }

  /**
   * 継承した、ソースのメソッドを用いず、IDのみを返します。
   * @return id
   */
  public String getID() {
    // The ID given at construction is returned, whatever the source is.
    return id_;
  }

  /**
   * パラメータを取得します。
   * @return パラメータ
   */
  public Object getParam() {
    return param_;
  }

  private String id_;
  private Object param_;
}
