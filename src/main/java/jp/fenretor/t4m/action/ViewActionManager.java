/*
 * Supplies the View menu actions and carries them out by action ID. Split-pane layout, font size
 * and tab width are changed on shared components fetched from ObjectCatalog by key. Font size and
 * tab width are asked for in input dialogs, clamped to fixed ranges, and input that cannot be
 * parsed is dropped with no change and no message.
 */
package jp.fenretor.t4m.action;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JSplitPane;

import jp.fenretor.commons.io.MgTextFile;
import jp.fenretor.commons.menu.MgAction;
import jp.fenretor.commons.menu.MgActionEvent;
import jp.fenretor.commons.menu.MgActionItemReturnable;
import jp.fenretor.commons.menu.MgActionListener;
import jp.fenretor.commons.menu.MgActionUtilities;
import jp.fenretor.t4m.ColorRowItem;
import jp.fenretor.t4m.ObjectCatalog;
import jp.fenretor.t4m.T4MergeConfig;
import jp.fenretor.t4m.T4MergeFrame;
import jp.fenretor.t4m.T4MergeMain;

public class ViewActionManager implements MgActionListener, MgActionItemReturnable {

    public static final String VIEW_HORIZONTAL = "VIEW_HORIZONTAL";
    public static final String VIEW_VERTICAL   = "VIEW_VERTICAL";

    public static final String VIEW_SPLIT_CENTER = "CENTER_SPLIT";

    public static final String VIEW_FONTSIZE = "VIEW_FONTSIZE";

    public static final String VIEW_TABBLANK = "VIEW_TABBLANK";

    /**
     * Each row holds an action ID, a menu label, an empty field and an icon file name, and the
     * rows become the actions, with images under "/resource/img". Rows with ID "-" match no branch
     * in mgActionPerformed, so choosing them does nothing.
     */
    private static final String[][] ACTION_LIST = {
            { VIEW_HORIZONTAL, "表示#左右に並べる", "", "view_horizontal-e.gif"},
            { VIEW_VERTICAL,   "表示#上下に並べる", "", "view_vertical-e.gif"},
            { "-",   "表示#-", "", ""},
            { VIEW_SPLIT_CENTER,   "表示#中央で分割", "", "view_splitcenter-e.gif"},
            { "-",   "表示#-", "", ""},
            { VIEW_FONTSIZE,   "表示#フォントサイズ...", "", ""},
            { VIEW_TABBLANK, "表示#タブの文字数...", "", ""},
            };

    private MgAction[] _actions = MgActionUtilities.toActions(ACTION_LIST,
                                                               "/resource/img");

    public ViewActionManager() {
    }

    public MgAction[] getActions() {
        return _actions;
    }

    public void mgActionDone(MgActionEvent mae) {
    }

    /**
     * Each ID is compared against the constants in turn, and an unknown ID is ignored.
     */
    public void mgActionPerformed(MgActionEvent mae) {

        if(mae.getID().equals(VIEW_HORIZONTAL)){
            this.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
        }else if(mae.getID().equals(VIEW_VERTICAL)){
            this.setOrientation(JSplitPane.VERTICAL_SPLIT);
        }else if(mae.getID().equals(VIEW_SPLIT_CENTER)){
            this.setDividerLocation(0.5);
        }else if(mae.getID().equals(VIEW_FONTSIZE)){
            this.openFontSizeWindow();
        }else if(mae.getID().equals(VIEW_TABBLANK)){
            this.openTabLengthWindow();
        }
    }

    /**
     * Changing the orientation resets the divider to the middle, so neither pane ends up squeezed
     * by the old position.
     */
    public void setOrientation(int orientation){
        JSplitPane sp = (JSplitPane) ObjectCatalog.get("SplitPane");
        sp.setOrientation(orientation);

        this.setDividerLocation(0.5);
    }

    public void setDividerLocation(double split) {
        JSplitPane sp = (JSplitPane) ObjectCatalog.get("SplitPane");
        sp.setDividerLocation(split);
    }

    /**
     * フォントサイズを指定するウィンドウを開きます。
     */
    public void openFontSizeWindow(){

        T4MergeFrame  t4mFrame = (T4MergeFrame) ObjectCatalog.get("T4MergeFrame");
        Object[] msg = {
            this.getMessageLabel("フォントサイズ(1\uff5e100)を入力してください。現在=[" + t4mFrame.getFontSize() + "]")
            ,
        };
        String ans = JOptionPane.showInputDialog(
                (Component) ObjectCatalog.get("T4MergeFrame"),
                msg,
                "フォントサイズ指定",
                JOptionPane.PLAIN_MESSAGE);

        // showInputDialog returns null when the dialog is cancelled, which leaves the font size
        // unchanged.
        if(ans != null){
            this._setFontSize(ans);
        }
    }

    /**
     * Decimals are accepted. For example "150" becomes 100, "0" becomes 1, and "abc" throws
     * NumberFormatException, which the catch swallows.
     */
    private void _setFontSize(String sizeText) {
        try{
            float fsize = Float.parseFloat(sizeText);
            fsize = Math.max(1f, fsize);
            fsize = Math.min(100f, fsize);

            T4MergeFrame  t4mFrame = (T4MergeFrame) ObjectCatalog.get("T4MergeFrame");
            t4mFrame.setFontSize(fsize);

        }catch(Exception ex){
            return;
        }
    }

    /**
     * タブの文字数を指定するウィンドウを開きます。
     */
    public void openTabLengthWindow(){

        Object[] msg = {
            this.getMessageLabel("タブの文字数(1\uff5e20)を入力してください。現在=[" + ColorRowItem.getTabBlank() + "]")
            ,
        };
        String ans = JOptionPane.showInputDialog(
                (Component) ObjectCatalog.get("T4MergeFrame"),
                msg,
                "タブの文字数",
                JOptionPane.PLAIN_MESSAGE);

        if(ans != null){
            this._setTabLength(ans);
        }
    }

    /**
     * Only whole numbers parse, so "4.5" is ignored. "30" is clamped to 20 and "-3" to 1.
     */
    private void _setTabLength(String sizeText) {
        try{
            int tabBlank = Integer.parseInt(sizeText);
            tabBlank = Math.max(1, tabBlank);
            tabBlank = Math.min(20, tabBlank);

            ColorRowItem.setTabBlank(tabBlank);

            // The value is saved to the custom config under "view.tab" only when one exists.
            // Either way the new width is already applied for this session.
            MgTextFile custom = T4MergeConfig.getCustomConfig();
            if(custom != null){
                custom.put("view.tab", String.valueOf(tabBlank));
                custom.save();
            }

            // The lists paint using the width stored in ColorRowItem, so repainting them shows the
            // change at once.
            Component[] lis = {
                    (Component) ObjectCatalog.get("List1"),
                    (Component) ObjectCatalog.get("List2"),
            };

            for(int i=0; i<lis.length; i++){
                lis[i].repaint();
            }

        }catch(Exception ex){
            return;
        }
    }

    /**
     * Wraps the dialog prompt in a label with the common font and black text, and the caller
     * passes it as the message object.
     */
    private JLabel getMessageLabel(String text){

        JLabel label = new JLabel(text);
        label.setFont(T4MergeMain.COMMON_FONT);
        label.setForeground(Color.black);

        return label;
    }

}
