package jp.fenretor.t4m.action;

import jp.fenretor.commons.menu.MgActionItemReturnable;
import jp.fenretor.commons.menu.MgActionListener;
import jp.fenretor.commons.menu.MgActionManager;

/**
 * すべてのActionManager を MgActionManagerに登録するためのクラス.
 * サブクラス化して、他のActionManagerを登録する場合、Constructer内の登録部を記述し直せばよい.
 */
public class AllActionGenerator
{
    // メニュー用にアクションクラスの内容を設定しておくためのクラス

    /**
     * Constructor.
     * @param mam MgActionManager
     */
    public AllActionGenerator(MgActionManager mam)
    {
        // T4Merge Action Managers
        _addMgActionItem(mam, new FileActionManager());
        _addMgActionItem(mam, new EditActionManager());
        _addMgActionItem(mam, new ViewActionManager());
        _addMgActionItem(mam, new InfoActionManager());
    }

    /**
     * MgActionManager　に Action群 と ActionListener を登録する.
     * @param mam MgActionManager
     * @param obj 処理クラス
     */
    private void _addMgActionItem(MgActionManager mam, Object obj)
    {
        // Each object passed here must implement both MgActionItemReturnable and MgActionListener,
        // or one of these casts throws ClassCastException. Its menu actions are added before its
        // listener is added.
        mam.addActions(((MgActionItemReturnable)obj).getActions());
        mam.addMgActionPerformer((MgActionListener)obj);
    }
}
