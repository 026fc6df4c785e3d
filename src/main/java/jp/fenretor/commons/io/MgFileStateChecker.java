/*
 * Polls one file on a timer and tells registered listeners when its existence flag, last-modified
 * time or length differs from the last snapshot. setFile must be called first: it creates the
 * snapshot and fills it at once, and until then run returns without doing anything. run refreshes
 * the snapshot and notifies listeners inside the checker's lock. addFileStateListener and
 * removeFileStateListener use the same lock, so the listener list cannot change during a
 * notification. update refreshes the snapshot without notifying anyone, so the next run only
 * reports changes made after that call.
 */
package jp.fenretor.commons.io;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

/**
 * 定期的にファイルの状態をチェックし、変化があった場合に通知するクラスです。<br>
 * <br>
 */
public class MgFileStateChecker extends TimerTask {
  /** ファイル情報です。 */
  private FileInfo fileInfo_;

  /** リスナを保持します。 */
  private List listener_ = new ArrayList();

  /**
   * 対象ファイルを設定します。null の場合もあります。
   * @param file ファイル
   */
  public void setFile(File file) {
    // Filling the snapshot here keeps the first run from reporting a file that already existed as
    // a change. With a null file, every update returns false, so listeners are never called.
    fileInfo_ = new FileInfo(file);

    // 初期情報の設定
    fileInfo_.update();
  }

  /**
   * ファイル情報を更新します。イベントは発生させません。
   */
  public synchronized void update() {
    fileInfo_.update();
  }

  /**
   * ファイル状態をチェックします。
   */
  public void run() {
    // 対象ファイル指定なし
    if (fileInfo_ == null) {
      return;
    }

    synchronized(this) {
      // 更新チェック
      boolean isChanged = fileInfo_.update();

      if (isChanged) {
        // ファイル状態変化
        fireFileStateChanged();
      }
    }
  }

  /**
   * リスナを設定します。<br>
   * @param l リスナ
   */
  public synchronized void addFileStateListener(MgFileStateListener l) {
    listener_.add(l);
  }

  /**
   * リスナを削除します。<br>
   * @param l リスナ
   */
  public synchronized void removeFileStateListener(MgFileStateListener l) {
    listener_.remove(l);
  }

  /**
   * リスナに状態変化を通知します。<br>
   */
  protected void fireFileStateChanged() {
    // This is called while run holds the checker's lock. Each listener receives the watched File,
    // which is null if setFile was given null.
    for (int i = 0; i < listener_.size(); i++) {
      ((MgFileStateListener)listener_.get(i)).fileStateChanged(fileInfo_.getFile());
    }
  }

  /**
   * ファイル変化の有無を調べるためのファイル情報格納クラスです。
   */
  private class FileInfo {
    private long lastModified_, length_;
    private boolean exist_;
    private File file_;

    /**
     * コンストラクタです。
     * @param file ファイル
     */
    public FileInfo(File file) {
      file_ = file;
    }

    /**
     * ファイルを取得します。
     * @return ファイル
     */
    public File getFile() {
      return file_;
    }

    /**
     * 最終更新日を設定します。
     * @param time 最終更新日(epoch)
     */
    public void setLastModified(long time) {
      lastModified_ = time;
    }

    /**
     * ファイル状態を更新します。
     * @return 更新時に true、更新なし時に false
     */
    public boolean update() {
      // While the file is missing, the old time and length are kept, so deleting it shows up only
      // through the existence flag. If it comes back with the same time and length, the flag still
      // turns from false to true and is reported.
      boolean exi = (file_ != null && file_.exists());
      long lmd = lastModified_;
      long len = length_;

      if (exi){
        lmd = file_.lastModified();
        len = file_.length();
      }

      boolean isChanged = (
        (exi != exist_)
        || (lmd != lastModified_)
        || (len != length_)
      );

      // 値を保存
      exist_ = exi;
      lastModified_ = lmd;
      length_ = len;

      return isChanged;
    }
  }
}
