/*
 * Handles the T4Merge menu entries for the version dialog, help, close and exit. ACTION_LIST
 * becomes MgAction objects once per instance, mgActionPerformed sends each event ID to its worker
 * method, and mgActionDone does nothing. Help and the site link launch the external browser
 * command from the "webbrowser" setting, passing the page path or address as its single argument.
 */
package jp.fenretor.t4m.action;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import jp.fenretor.commons.menu.MgAction;
import jp.fenretor.commons.menu.MgActionEvent;
import jp.fenretor.commons.menu.MgActionItemReturnable;
import jp.fenretor.commons.menu.MgActionListener;
import jp.fenretor.commons.menu.MgActionUtilities;
import jp.fenretor.t4m.ObjectCatalog;
import jp.fenretor.t4m.T4MergeConfig;
import jp.fenretor.t4m.T4MergeMain;
import jp.fenretor.t4m.TargetFiles;

/**
 * ヘルプ、バージョン情報などのアクションを司るクラス.
 */
public class InfoActionManager
        implements MgActionListener, MgActionItemReturnable {
    // Action ID
    public static final String APP_CLOSE = "APP_CLOSE";
    public static final String APP_EXIT = "APP_EXIT";
    public static final String APP_HELP = "APP_HELP";
    public static final String APP_VERSION = "APP_VERSION";

    // 情報のメニュー設定
    // 文字列順に 0=ID, 1=メニューテキスト, 2=ショートカット, 3=ImageIcon名
    private static final String[][] ACTION_LIST = {
            {APP_VERSION, "T4Merge#バージョン情報...", "shift ctrl F1", ""},
            {"-", "T4Merge#-", "", ""},
            {APP_HELP, "T4Merge#ヘルプ...", "F1", ""},
            {APP_CLOSE, "T4Merge#閉じる", "", ""},
            {APP_EXIT, "T4Merge#完全に終了", "alt F4", ""},
    };

    // MgAction群(登録用)
    private MgAction[] _actions = MgActionUtilities.toActions(ACTION_LIST, "/resource/img");

    // コンストラクタ
    public InfoActionManager() {
    }

    //---------------------------------------------------
    //
    // インターフェースメソッドの実装
    //
    //---------------------------------------------------

    // 持ってるＡＩ Ｇｉｖｅ（げとめゅー）
    public MgAction[] getActions() {
        return _actions;
    }

    // 登録したListenerメソッド
    public void mgActionPerformed(MgActionEvent mae) {

        // Close clears both file slots and minimizes the frame while the process keeps running,
        // whereas APP_EXIT ends the JVM with status 0.
        if (mae.getID().equals(APP_CLOSE)) {
            doMinimized();
        } else if (mae.getID().equals(APP_EXIT)) {
            System.exit(0);
        } else if (mae.getID().equals(APP_HELP)) {
            showHelpDocument();
        } else if (mae.getID().equals(APP_VERSION)) {
            showVersionDialog();
        }
    }

    public void mgActionDone(MgActionEvent mae) {
    }

    //---------------------------------------------------
    //
    // 機能メソッドの実装
    //
    //---------------------------------------------------

    /**
     * T4Mergeフレームを最小化する
     * アプリケーションとしては、終了しない。
     */
    public void doMinimized() {
        TargetFiles target = (TargetFiles) ObjectCatalog.get("TargetFiles");
        // Both slots are emptied through setFilename with null before the frame is minimized.
        target.setFilename(0, null);
        target.setFilename(1, null);
        javax.swing.JFrame jframe = (JFrame) ObjectCatalog.get("T4MergeFrame");
        jframe.setState(JFrame.ICONIFIED);
    }

    /**
     * ヘルプドキュメント表示（案内画面())
     * マニュアルを呼び出す
     */
    public void showHelpDocument() {
        // Without a RootPath entry in ObjectCatalog the help action does nothing; otherwise it
        // opens RootPath/manual/index.html.
        String rootpath = (String) ObjectCatalog.get("RootPath");
        if (rootpath != null) {
            File file = new File(rootpath + "/manual/index.html");
            showWebPage(file.getAbsolutePath());
        }
    }

    /**
     * WebPageを表示する
     */
    public void showWebPage(String url) {
        try {
            T4MergeMain.printInfo("url＝" + url);
            // The command array {browser, url} is run directly by Runtime.exec rather than through
            // a shell; any failure to launch is printed, not rethrown.
            String[] param = {T4MergeConfig.getCustomString("webbrowser", ""), url};
            Runtime.getRuntime().exec(param);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * WebPageを表示設定かどうか
     */
    public boolean isWebPageEnabled() {
        try {
            // A browser counts as configured when the setting is non-empty; an exception while
            // reading it gives false.
            String webBrowser = T4MergeConfig.getCustomString("webbrowser", "");
            return webBrowser.length() > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * バージョン情報（案内画面())
     * 画像とバージョンを説明する
     */
    public void showVersionDialog() { // 仕様：モダールである事
        // The dialog icon reuses the main frame's icon image.
        JFrame jframe = (JFrame) ObjectCatalog.get("T4MergeFrame");
        Icon icon = new ImageIcon(jframe.getIconImage());
        JLabel appinfo = new JLabel("T4Merge Ver" + T4MergeMain.VERSION_TEXT + "/ (c)Kazemura2003");
        appinfo.setForeground(Color.black);
        // サイトのリンク（ブラウザ設定時のみクリック可能）
        JComponent site;
        // With a browser configured, the address is a hand-cursor label whose click opens its own
        // text through showWebPage; otherwise it is shown in a read-only text field that can still
        // be selected.
        if (isWebPageEnabled()) {
            site = new JLabel("http://tool-site.example/t4merge/");
            site.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
            site.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    showWebPage(((JLabel) e.getSource()).getText());
                }
            });
        } else {
            site = new JTextField("http://tool-site.example/t4merge/");
            ((JTextField) site).setEditable(false);
        }
        site.setForeground(Color.blue);
        site.setBorder(null);
        site.setFont(T4MergeMain.COMMON_FONT);
        // 情報パネルの組み立て
        JPanel infos = new JPanel();
        // Stacks the items vertically: the version label, an empty JPanel as a spacer, then the
        // site address.
        BoxLayout boxLayout = new BoxLayout(infos, BoxLayout.Y_AXIS);
        infos.setLayout(boxLayout);
        infos.add(appinfo);
        infos.add(new JPanel());
        infos.add(site);
        infos.setFont(T4MergeMain.COMMON_FONT);
        // ダイアログ表示
        JOptionPane.showMessageDialog(jframe, infos, "バージョン情報", JOptionPane.PLAIN_MESSAGE, icon);
    }

}
