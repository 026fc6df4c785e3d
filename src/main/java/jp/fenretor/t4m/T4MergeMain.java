/*
 * Starts the merge tool so that only one window serves a given localhost port. The constructor
 * loads the configuration, then tries to bind a server socket on the configured port. Only when
 * that succeeds, or the port is -1, does it build the undo manager, action manager, frame and
 * TargetFiles and register them in ObjectCatalog. The command-line filenames are then either sent
 * over the socket or applied directly. A listener thread accepts String arrays from later launches
 * and passes them to TargetFiles on the event dispatch thread; a launch that built no frame exits
 * after sending.
 */
package jp.fenretor.t4m;

import java.awt.Font;
import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.SwingUtilities;
import javax.swing.undo.UndoManager;

import jp.fenretor.commons.io.MgTextFile;
import jp.fenretor.commons.menu.MgActionEvent;
import jp.fenretor.commons.menu.MgActionManager;
import jp.fenretor.t4m.action.AllActionGenerator;

public class T4MergeMain {
    /** デバッグかどうか */
    public static boolean IS_DEBUG = false;
    public static String VERSION_TEXT = "1.0.4";

    /**
     * Event id fired once after the frame and TargetFiles exist and are registered, so actions can
     * finish their setup.
     */
    public static final String INITIAL_END = "INITIAL_END";

    // 共通のフォントと日付書式
    public static final Font COMMON_FONT = new Font("monospaced", Font.PLAIN, 12);
    /**
     * Used by printInfo to stamp each debug line down to milliseconds.
     */
    public static final DateFormat COMMON_DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    /** リソースのルートフォルダ */
    public static final String RESOURCE_ROOT = "/resource";

    /** ターゲットとなるファイル情報 */
    private TargetFiles targetFiles_;
    /** フレーム */
    T4MergeFrame jframe_;
    /** サーバーソケット */
    private ServerSocket serverSocket_;

    /** ActionManager */
    private static MgActionManager mam_;

    /**
     * コンストラクタ
     * @param args
     */
    public T4MergeMain(String[] args) {

        // Must run first, because the debug flag and the port below are read from the custom
        // configuration loaded here.
        _initConfigPath();
        // Debug output is on only when the custom value is exactly "on"; the default "false" and
        // any other value leave it off.
        IS_DEBUG = T4MergeConfig.getCustomString("debug", "false").equals("on");

        // A port of -1 turns the single-instance server off, so a frame is always built and
        // filenames are applied in this process; 1971 is used when no port is configured.
        int portNo = T4MergeConfig.getCustomInt("port", 1971);

        // サーバーを起動できた場合のみフレームを生成する
        if (portNo == -1 || createServer(portNo)) {

            // undo/redo管理のmanager
            UndoManager undoManager = new UndoManager();
            undoManager.setLimit(50000);
            // Registered before TargetFiles exists, because TargetFiles.setFilename fetches
            // "UndoManager" from the catalog on every file load.
            ObjectCatalog.set("UndoManager", undoManager);

            // ActionManagerを生成
            mam_ = new MgActionManager();
            // The generator registers its actions on mam_ before any event, INITIAL_END included,
            // is fired through it.
            new AllActionGenerator(mam_);

            // フレームを生成
            jframe_ = new T4MergeFrame();
            ObjectCatalog.set("T4MergeFrame", jframe_);  // オブジェクト登録
            // デフォルトのファイル情報
            targetFiles_ = new TargetFiles();
            // Other code looks these objects up by string key, so the key names must match
            // exactly.
            ObjectCatalog.set("TargetFiles", targetFiles_);

            // Installed only in the process that built the frame, since _saveConfig reads jframe_;
            // it also runs when System.exit is called.
            Runtime.getRuntime().addShutdownHook(new Thread(){
                public void run(){
                    _saveConfig();
                }
            });

            MgActionEvent event = new MgActionEvent(this, INITIAL_END, null);
            getActionManager().fireMgPerformed(event);

            // Shown here only if no INITIAL_END listener has already made it visible.
            if (!jframe_.isVisible()) {
                jframe_.setVisible(true);
            }
        }

        // 受け取ったファイル名を送る
        _setFrameEnabled(false);
        // With a port of 0 or more, filenames always go through the socket, even in the process
        // that just started the server; its own listener thread then receives and applies them.
        // With -1 no listener exists, so they are applied directly.
        if (portNo >= 0) {
            _sendOpenFilenames(portNo, args);
        } else {
            _fireAcceptFilenames(args);
        }
        _setFrameEnabled(true);
        // フレームが作成されていなければ終了
        if (jframe_ == null) {
            // A launch that could not bind the port only forwards its filenames to the running
            // instance and ends here.
            System.exit(0);
        }
    } // end of コンストラクタ

    /**
     * フレームの有効/無効を切り替える
     * @param b
     */
    private void _setFrameEnabled(boolean b) {
        // Checked because a forwarding launch has no frame.
        if (jframe_ != null)
            jframe_.setEnabled(b);
    }

    /**
     * コンフィグのパスを設定
     */
    private void _initConfigPath() {
        // The system configuration always comes from the bundled resource; the custom one is
        // loaded only when the rootpath system property is set.
        T4MergeConfig.initSystemConfig(RESOURCE_ROOT + "/text/system.conf");
        String rootPath = System.getProperty("rootpath");
        if (rootPath != null) {
            // rootpathがあればカスタマイズファイルを読み込む
            File file = new File(rootPath);
            rootPath = file.getAbsolutePath();
            // コンテキストパスの保存は他でも使う可能性があるので、
            // 保存しておく
            ObjectCatalog.set("RootPath", rootPath);

            // The custom file name comes from the system key "custom", defaulting to
            // "t4merge.ini", and is resolved under the absolute rootpath.
            String customFilename = T4MergeConfig.getSystemString("custom", "t4merge.ini");
            T4MergeConfig.initCustomConfig(rootPath + "/" + customFilename);
        }
    } // end of _initConfigPath

    
    /**
     * Binds to localhost only, with a backlog of 50; if binding throws, for example because
     * another instance holds the port, it returns false with serverSocket_ reset to null. On
     * success a thread loops over incoming connections and each one yields a single filename
     * array.
     */
    public boolean createServer(int portNo) {
        // 受け取り待ちサーバーを作成
        try {
            // ポートを指定して
            serverSocket_ = new ServerSocket(portNo, 50, InetAddress.getByName("localhost"));

            // ファイル名の待受スレッドを起動
            Thread thread = new Thread(){
                public void run() {
                    while (true) {
                        // ファイル名を受け取る
                        final String[] filenames = _waitForFilenames();
                        // Null means the accept or the read failed; the loop simply waits for the
                        // next connection.
                        if (filenames == null)
                            continue;   // 受け取れなかった
                        // 画面の更新はイベントディスパッチスレッドで行う
                        SwingUtilities.invokeLater(new Runnable() {
                            public void run() {
                                _fireAcceptFilenames(filenames);

                                // Brings the existing window forward and restores it if minimized,
                                // so a second launch surfaces the running instance.
                                jframe_.show();
                                if (jframe_.getState() == Frame.ICONIFIED) {
                                    jframe_.setState(Frame.NORMAL);
                                }
                            }
                        });
                    }
                }
            };
            thread.start();
            return true;
        } catch (Exception e) {
        }
        serverSocket_ = null;
        // サーバーを起動できなかったのでfalseを返す
        return false;
    } // end of createServer

    /**
     * ファイル名を受け取るまで待って、リターンする
     * @return 受け取ったファイル名
     */
    final String[] _waitForFilenames() {
        Socket socket = null;
        try {
            socket = serverSocket_.accept();   // 呼び出し待ち

            ObjectInputStream ois = new ObjectInputStream(socket.getInputStream()) {
                // Only String[] and String may be deserialized; any other class in the stream
                // raises InvalidClassException, which the catch below turns into a null result.
                protected Class resolveClass(ObjectStreamClass desc)
                        throws IOException, ClassNotFoundException {
                    String name = desc.getName();
                    if (!name.equals(String[].class.getName())
                            && !name.equals(String.class.getName())) {
                        throw new InvalidClassException(name, "unexpected class");
                    }
                    return super.resolveClass(desc);
                }
            };
            String[] filenames = (String[])ois.readObject();
            ois.close();

            return filenames;
        } catch (Exception ee) {
            ee.printStackTrace();
            // 受け取れなかった接続を閉じる
            try {
                if (socket != null) socket.close();
            } catch (IOException e) {
            }
        }
        return null;
    } // end of _waitForFilenames


    /**
     * 受け取ったファイル名を対象ファイルに設定する
     * @param filenames
     */
    final void _fireAcceptFilenames(String[] filenames) {
        // Exceptions, such as a null array, are printed rather than passed on, so the listener
        // loop keeps running. Only the first two names are used: one name replaces side 0 only,
        // and any extra names are ignored.
        try {
            printInfo("ファイル名を受け取りました"+filenames.length);

            if (filenames.length > 0)
                targetFiles_.setFilename(0, filenames[0]);
            if (filenames.length > 1)
                targetFiles_.setFilename(1, filenames[1]);
            
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    } // end of _fireAcceptFilenames(String[])


    /**
     * 起動中のサーバーへファイル名を送る
     * @param portNo
     * @param filenames
     */
    private void _sendOpenFilenames(int portNo, String[] filenames) {
        try {
            // If nothing listens on the port, the exception is printed and the filenames are
            // dropped.
            Socket socket = new Socket("localhost", portNo);
            ObjectOutputStream oos = new ObjectOutputStream(socket.getOutputStream());

            printInfo("ファイル名を送ります"+filenames.length);

            // 絶対パスでないものは絶対パスにする
            for (int i = 0; i < filenames.length; i++) {
                // Relative paths are resolved against this process's working directory, because
                // the receiving instance may run elsewhere; "a.txt" started in /work becomes
                // /work/a.txt. The caller's array is changed in place.
                filenames[i] = _toAbsolutePath(filenames[i]);
            }

            oos.writeObject(filenames);
            oos.flush();
            oos.close();
        } catch (Exception ee) {
            ee.printStackTrace();
        }
    } // end of _sendOpenFilenames

    /**
     * 絶対パスに変換する
     * @param filename
     * @return
     */
    private String _toAbsolutePath(String filename) {
        File file = new File(filename);
        if (!file.isAbsolute()) {
            filename = file.getAbsolutePath();
        }
        return filename;
    }

    
    /**
     * デバッグ用の出力メソッド
     * @param s
     */
    public static final void printInfo(String s) {
        // Nothing is printed unless IS_DEBUG is set.
        if (IS_DEBUG) {
            Date date = new Date();

            System.out.println(COMMON_DATE_FORMAT.format(date) + " " + s);
        }
    } // end of printInfo


    /**
     * 終了時に設定を保存する
     */
    final void _saveConfig() {
        printInfo("終了します");

        // Nothing is written when there is no custom configuration object; otherwise the frame
        // bounds are stored as strings under pos.x, pos.y, pos.w and pos.h.
        MgTextFile customConfig = T4MergeConfig.getCustomConfig();
        if (customConfig != null) {
            customConfig.put("pos.x", String.valueOf(jframe_.getX()));
            customConfig.put("pos.y", String.valueOf(jframe_.getY()));
            customConfig.put("pos.w", String.valueOf(jframe_.getWidth()));
            customConfig.put("pos.h", String.valueOf(jframe_.getHeight()));

            customConfig.save();
        } // end of if 項目保存
    } // end of _saveConfig

    
    /**
     * ActionManager取得
     * @return
     */
    public static MgActionManager getActionManager() {
        // Null until the constructor has taken the path that builds the frame.
        return mam_;
    }
    
    /**
     * メインメソッド
     * @param args
     */
    public static void main(String[] args) {
        new T4MergeMain(args);
    } // end of main

} // end of T4MergeMain
