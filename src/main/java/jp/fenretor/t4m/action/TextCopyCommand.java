/*
 * Swaps one block of lines in an edit text held by TargetFiles and restores it, as an undo-history
 * entry. redo replaces the interval with new lines and keeps the lines it removed in undoText_.
 * undo puts those lines back and clears undoText_. The constructor changes nothing, so redo must
 * run once to apply the edit.
 */
package jp.fenretor.t4m.action;

import javax.swing.undo.UndoableEdit;

import jp.fenretor.t4m.TargetFiles;

/**
 * 差分コマンドクラスです。
 */
public class TextCopyCommand implements UndoableEdit {

    private TargetFiles target_;

    private int no_;

    /**
     * Two elements: start index, inclusive, then end index, exclusive, of the lines that redo
     * replaces.
     */
    int[] redoInterval_;

    String[] redoText_;

    /**
     * Also serves as the state flag: non-null means the edit is applied and can be undone, and
     * null means it can be redone.
     */
    String[] undoText_;

    public TextCopyCommand(TargetFiles target,
                           int no,
                           int[] interval,
                           String[] text) {
        target_ = target;
        no_     = no;
        redoInterval_ = interval;
        redoText_     = text;
    }

    public void redo() {
        String[] outAll = target_.getEditText(no_);
        this.undoText_  = new String[redoInterval_[1] - redoInterval_[0]];
        System.arraycopy(outAll, redoInterval_[0], this.undoText_, 0,
                         this.undoText_.length);
        outAll = this._getReplacedText(outAll, redoInterval_[0], redoInterval_[1], redoText_);
        target_.setEditText(no_, outAll);
    }

    /**
     * The new lines start at redoInterval_[0] and span redoText_.length lines, so that range is
     * swapped back for the saved lines. In the example, range [2,3) becomes 3 lines again, giving
     * 10.
     */
    public void undo() {
        String[] outAll = target_.getEditText(no_);
        outAll = this._getReplacedText(outAll,
                                       redoInterval_[0], redoInterval_[0] + redoText_.length,
                                       undoText_);
        target_.setEditText(no_, outAll);

        undoText_ = null;
    }

    /**
     * Copies the lines before fromIdx, then reps, then the lines from toIdx on. It needs 0 <=
     * fromIdx <= toIdx <= body.length, or arraycopy throws.
     */
    private String[] _getReplacedText(String[] body, int fromIdx, int toIdx,
                                      String[] reps) {
        String[] ret = new String[body.length - (toIdx - fromIdx) + reps.length];
        System.arraycopy(body, 0, ret, 0, fromIdx);
        System.arraycopy(reps, 0, ret, fromIdx, reps.length);
        System.arraycopy(body, toIdx, ret, fromIdx + reps.length, body.length - toIdx);

        return ret;
    }

    public void die() { };
    public boolean addEdit(UndoableEdit anEdit) {return false;}
    public boolean replaceEdit(UndoableEdit anEdit) {return false;}
    public boolean isSignificant() { return true; }
    public String getPresentationName() { return ""; }
    public String getUndoPresentationName() { return "元に戻す"; }
    public String getRedoPresentationName() { return "再実行"; }
    /**
     * The two answers are always opposite, so undo and redo must alternate, starting with redo.
     */
    public boolean canUndo() { return this.undoText_ != null; }
    public boolean canRedo() { return this.undoText_ == null; }

}
