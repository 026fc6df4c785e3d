package jp.fenretor.commons.io;

import java.io.File;

/**
 * ファイル状態リスナです。<br>
 * <br>
 */
public interface MgFileStateListener {
  /**
   * ファイル状態の変化を通知します。
   * @param file ファイル
   */
  public void fileStateChanged(File file);
}
