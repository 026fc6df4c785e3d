/*
 * Builds the main window, which shows two line lists side by side in a split pane, each under a
 * read-only file-name field, and keeps the two in step. The constructor builds the components,
 * then the menu and toolbar, then the drop targets, and last registers the components by name in
 * ObjectCatalog, so that later steps can find the finished objects. Scrolling one viewport copies
 * its position to the other. A single selection on a coloured row selects the whole coloured run
 * in both lists. Double-clicks and selection changes are passed on as named action events through
 * the shared action manager.
 */
package jp.fenretor.t4m;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Rectangle;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.JViewport;
import javax.swing.ListModel;
import javax.swing.Scrollable;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import jp.fenretor.commons.io.MgTextFile;
import jp.fenretor.commons.menu.MgAction;
import jp.fenretor.commons.menu.MgActionEvent;
import jp.fenretor.commons.menu.MgMenuManager;
import jp.fenretor.commons.util.MgStringUtilities;

/**
 * メインウィンドウのフレームです。<br>
 *
 */
public class T4MergeFrame extends JFrame
		implements ListSelectionListener, ChangeListener {

	public static final Color DEFAULT_SELECTED_FOREGOUND = new Color(0, 0, 0);
	public static final Color DEFAULT_SELECTED_BACKGOUND = new Color(128, 128, 255);

	JList jlist1_, jlist2_;
	private JScrollPane scrollPane1_, scrollPane2_;
	private JTextField fileField1_, fileField2_;
	JSplitPane split_ = new JSplitPane();
	private JMenuBar menubar_;
	private JToolBar toolbar_;

	/**
	 * The order matters: _setMenuManager writes into the lists' input maps and _setDragAndDrop
	 * attaches to the lists, so both must run after _setChildComponent has created them.
	 */
	public T4MergeFrame() {
		_setFrame();
		_setChildComponent();

		_setMenuManager();

		_setDragAndDrop();

		ObjectCatalog.set("List1", jlist1_);
		ObjectCatalog.set("List2", jlist2_);
		ObjectCatalog.set("FileField1", fileField1_);
		ObjectCatalog.set("FileField2", fileField2_);
		ObjectCatalog.set("SplitPane", split_);
		ObjectCatalog.set("ScrollPane1", scrollPane1_);
		ObjectCatalog.set("ScrollPane2", scrollPane2_);

	}

	/**
	 * フレーム自身の設定を行います。<br>
	 *
	 */
	private void _setFrame() {

		setTitle("T4Merge");

		// Position and size come from the custom config, with defaults of 100, 100, 400 and 300
		// when a key is absent.
		setBounds(
			T4MergeConfig.getCustomInt("pos.x", 100),
			T4MergeConfig.getCustomInt("pos.y", 100),
			T4MergeConfig.getCustomInt("pos.w", 400),
			T4MergeConfig.getCustomInt("pos.h", 300));

		// Closing the window does nothing by itself, so every close request goes through
		// windowClosing and then _exitAction.
		setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);	// 参照： アクションリスナの設定

		// アイコンイメージを設定
		URL url = getClass().getResource("/resource/img/t4merge.gif");
		ImageIcon icon = new ImageIcon(url);
		this.setIconImage(icon.getImage());

		addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				_exitAction();
			}
			public void windowOpened(WindowEvent e) {
				// The proportional divider location is set on open rather than during
				// construction, because it is computed from the pane's size, which is only known
				// once the window is shown.
				split_.setDividerLocation(0.5);
			}
		});

	}

	/**
	 * 終了モードをチェックして終了ルーチンを実行します。<br>
	 *
	 */
	final void _exitAction() {
		// With ExitMode "min", the first close iconifies the window. A close while it is already
		// iconified falls through to System.exit. "hide" disposes the window without exiting. Any
		// other value, or no value, exits the process.
		String mode = T4MergeConfig.getCustomString("ExitMode", null);
		if (mode != null) {
			if (mode.equals("min") && getState() != JFrame.ICONIFIED) {
				setState(JFrame.ICONIFIED);
				return;
			} else if (mode.equals("hide")) {
				dispose();
				return;
			} else {
				System.exit(0);
			}
		} else {
			System.exit(0);
		}
	}

	/**
	 * フレームに貼付けるコンポーネントの設定をおこないます。<br>
	 *
	 */
	private void _setChildComponent() {
		jlist1_ = new JList();
		jlist2_ = new JList();

		jlist1_.setFont(T4MergeMain.COMMON_FONT);
		jlist1_.setCellRenderer(new BackColorCellRenderer());
		jlist1_.setSelectionForeground(DEFAULT_SELECTED_FOREGOUND);
		jlist1_.setSelectionBackground(DEFAULT_SELECTED_BACKGOUND);
		jlist1_.addListSelectionListener(this);

		jlist2_.setFont(T4MergeMain.COMMON_FONT);
		jlist2_.setCellRenderer(new BackColorCellRenderer());
		jlist2_.setSelectionForeground(DEFAULT_SELECTED_FOREGOUND);
		jlist2_.setSelectionBackground(DEFAULT_SELECTED_BACKGOUND);
		jlist2_.addListSelectionListener(this);

		jlist1_.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent e) {
				// Shift presses without Ctrl are consumed on the left list only, so the list's own
				// key bindings never see them. Consuming the event in a key listener stops binding
				// processing.
				if (e.isShiftDown() && !e.isControlDown()) {
					e.consume();
				}
			}
		});

		// The lists are given their configured size (default 12) after their fonts are set, so the
		// size is derived from the common font.
		_setFontSize(T4MergeConfig.getCustomInt("view.fontsize", 12));

		// 300ms以内に2回離されたらダブルクリックとみなしてエディタで編集
		MouseListener mouseListener = new MouseAdapter() {
			// The timestamp is shared by both lists, because one listener instance is added to
			// each. Resetting it to 0 after a double-click means a third quick release starts a
			// new pair instead of firing again. For example, releases at 1000 and 1200 ms fire,
			// and one at 1350 only records the time.
			private long prevTime_ = 0;
			public void mouseReleased(MouseEvent e) {
				long nowTime = System.currentTimeMillis();
					if (nowTime - prevTime_ < 300) {
						prevTime_ = 0;
						if (e.getSource() == jlist1_) {
							T4MergeMain.getActionManager().fireMgPerformed(new MgActionEvent(this, "EDIT_1_BY_EDITOR", null));
						}  else if (e.getSource() == jlist2_) {
							T4MergeMain.getActionManager().fireMgPerformed(new MgActionEvent(this, "EDIT_2_BY_EDITOR", null));
						}
					} else {
						prevTime_ = nowTime;
					}
			}
		};
		jlist1_.addMouseListener(mouseListener);
		jlist2_.addMouseListener(mouseListener);

		jlist1_.setNextFocusableComponent(jlist2_);
		jlist2_.setNextFocusableComponent(jlist1_);

		split_ = new JSplitPane();
		split_.setDividerSize(3);
		getContentPane().add(split_, BorderLayout.CENTER);


		fileField1_ = new JTextField();
		fileField1_.setEditable(false);
		fileField1_.setHorizontalAlignment(SwingConstants.RIGHT);
		fileField2_ = new JTextField();
		fileField2_.setEditable(false);
		fileField2_.setHorizontalAlignment(SwingConstants.RIGHT);

		scrollPane1_ = new JScrollPane(jlist1_);
		scrollPane2_ = new JScrollPane(jlist2_);
		// The frame listens to both viewports so that stateChanged can mirror scrolling between
		// them.
		scrollPane1_.getViewport().addChangeListener(this);
		scrollPane2_.getViewport().addChangeListener(this);

		JLabel numLabel1 = new JLabel(" 1 ");
		// The label must be opaque for its white background to be painted. The file field below
		// copies its colours, so pane 1 is black on white and pane 2 is white on black.
		numLabel1.setOpaque(true);
		numLabel1.setBackground(Color.white);
		numLabel1.setForeground(Color.black);

		JLabel numLabel2 = new JLabel(" 2 ");
		numLabel2.setBackground(Color.black);
		numLabel2.setForeground(Color.white);
		numLabel2.setOpaque(true);

		// 色を合わせる
		fileField1_.setForeground(numLabel1.getForeground());
		fileField1_.setBackground(numLabel1.getBackground());

		fileField2_.setForeground(numLabel2.getForeground());
		fileField2_.setBackground(numLabel2.getBackground());

		// Each pane gets a custom vertical bar that paints a colour band for its own list. The bar
		// is given the viewport so that it can ask the list for scroll increments.
		T4MJScrollBar tsb1 = new T4MJScrollBar(this);
		tsb1.setUI(new ColorBandScrollBarUI(jlist1_));
		tsb1.setViewport(scrollPane1_.getViewport());
		scrollPane1_.setVerticalScrollBar(tsb1);

		T4MJScrollBar tsb2 = new T4MJScrollBar(this);
		tsb2.setUI(new ColorBandScrollBarUI(jlist2_));
		tsb2.setViewport(scrollPane2_.getViewport());
		scrollPane2_.setVerticalScrollBar(tsb2);

		JPanel panel1 = new JPanel(new BorderLayout());
		JPanel header1 = new JPanel(new BorderLayout());
		header1.add(fileField1_, BorderLayout.CENTER);
		header1.add(numLabel1, BorderLayout.WEST);
		panel1.add(header1, BorderLayout.NORTH);
		panel1.add(scrollPane1_, BorderLayout.CENTER);
		JPanel panel2 = new JPanel(new BorderLayout());
		JPanel header2 = new JPanel(new BorderLayout());
		header2.add(fileField2_, BorderLayout.CENTER);
		header2.add(numLabel2, BorderLayout.WEST);
		panel2.add(header2, BorderLayout.NORTH);
		panel2.add(scrollPane2_, BorderLayout.CENTER);
		split_.setLeftComponent(panel1);
		split_.setRightComponent(panel2);

	}

	/**
	 * Vertical scroll bar whose unit and block steps, until they are set explicitly, come from the
	 * viewed component when it is Scrollable. A JList scrolls by rows this way instead of by a
	 * fixed pixel count.
	 */
	static class T4MJScrollBar extends JScrollBar {
		private JViewport vp_;
		/**
		 * Each flag becomes true on the first explicit setter call, and from then on the stored
		 * value from the superclass is used instead of the view's value.
		 */
		private boolean unitIncrementSet;
		private boolean blockIncrementSet;

		private final T4MergeFrame frame;

		public T4MJScrollBar(T4MergeFrame frame) {
			this.frame = frame;
		}

		public void setViewport(JViewport vp) {
			this.vp_ = vp;
		}

		public void setUnitIncrement(int unitIncrement) {
			unitIncrementSet = true;
			super.setUnitIncrement(unitIncrement);
		}

		public int getUnitIncrement(int direction) {
			JViewport vp = vp_;

			if (!unitIncrementSet && vp != null && vp.getView() instanceof Scrollable) {
				Scrollable view = (Scrollable) (vp.getView());
				Rectangle vr = vp.getViewRect();
				return view.getScrollableUnitIncrement(vr, getOrientation(), direction);
			} else {
				return super.getUnitIncrement(direction);
			}
		}

		public void setBlockIncrement(int blockIncrement) {
			blockIncrementSet = true;
			super.setBlockIncrement(blockIncrement);
		}

		public int getBlockIncrement(int direction) {
			JViewport vp = vp_;

			if (!blockIncrementSet && vp != null) {
				if (vp.getView() instanceof Scrollable) {
					Scrollable view = (Scrollable) (vp.getView());
					Rectangle vr = vp.getViewRect();
					return view.getScrollableBlockIncrement(vr, getOrientation(), direction);
				} else {
					if (getOrientation() == VERTICAL) {
						// When the view is not Scrollable, one block step is a full page: the
						// visible height for a vertical bar, or the visible width otherwise.
						return vp.getExtentSize().height;
					} else {
						return vp.getExtentSize().width;
					}
				}
			} else {
				return super.getBlockIncrement(direction);
			}
		}

	}


	/**
	 * メニューマネージャーと連携するための初期化をします。
	 *
	 */
	private void _setMenuManager() {
		menubar_ = new JMenuBar();
		this.setJMenuBar(menubar_);

		toolbar_ = new JToolBar();
		getContentPane().add(toolbar_, BorderLayout.NORTH);

		MgMenuManager mmm = new MgMenuManager();
		mmm.setMenuBar(menubar_);
		mmm.setToolBar(toolbar_);
		// The menu bar and toolbar are filled from the actions registered with the shared action
		// manager.
		mmm.updateItems(T4MergeMain.getActionManager());

		// リスト自身のキー割り当てより、メニューのショートカットを優先する
		MgAction[] actions = T4MergeMain.getActionManager().getActions();
		for (int i = 0; i < actions.length; i++) {
			if (actions[i].getKeyStroke() != null) {
				// A keystroke mapped to "none" removes the list's own binding for it, so the
				// matching menu accelerator is handled instead.
				jlist1_.getInputMap().put(actions[i].getKeyStroke(), "none");
				jlist2_.getInputMap().put(actions[i].getKeyStroke(), "none");
			}
		}

		_initMenuOrder(mmm, T4MergeConfig.getSystemConfig());
		_initToolbarOrder(mmm, T4MergeConfig.getSystemConfig());

	}

	private void _initMenuOrder(MgMenuManager mmm, MgTextFile config) {
		String orders = config.getString("menu.order", null);
		if (orders != null) {
			mmm.setMenuOrder(MgStringUtilities.toStringArray(orders, ","));
		}
	}

	private void _initToolbarOrder(MgMenuManager mmm, MgTextFile config) {
		List actionID = new ArrayList();
		// Toolbar slots toolbar_1 through toolbar_99 are read in order, and missing or empty
		// entries are skipped. For example, toolbar_1=A and toolbar_3=B give the order [A, B].
		for (int i = 1; i < 100; i++) {
			String id = config.getString("toolbar_" + i);
			if (id != null && id.length() > 0) {
				actionID.add(id);
			}
		}
		mmm.setToolbarOrder((String[])actionID.toArray(new String[0]));
	}



	//=============================================
	// ここからドラッグ＆ドロップ関連のメソッド
	//=============================================

	private void _setDragAndDrop() {

		// Index 0 sends a dropped file to the left list and 1 to the right one. The index is
		// passed to TargetFiles.setFilename.
		new DropTarget(jlist1_, new FileDropTarget(0));
		new DropTarget(jlist2_, new FileDropTarget(1));

	}

	private class FileDropTarget implements DropTargetListener {
		int dropNo_;
		public FileDropTarget(int n) {
			dropNo_ = n;
		}

		public void dragEnter(DropTargetDragEvent dtde) {
			T4MergeMain.printInfo("dragEnter");
		}

		public void dragExit(DropTargetEvent dte) {
			T4MergeMain.printInfo("dragExit");
		}

		public void dragOver(DropTargetDragEvent dtde) {
			T4MergeMain.printInfo("dragOver");
		}

		public void drop(DropTargetDropEvent dtde) {
			T4MergeMain.printInfo("drop");

			// ドロップを受け入れる
			dtde.acceptDrop(DnDConstants.ACTION_LINK);

			// ドロップ元が持っているデータの形式を取得する。
			DataFlavor[] df = dtde.getCurrentDataFlavors();

			// ドロップされてきたデータを取得するためのオブジェクト
			Transferable tf = dtde.getTransferable();

			for (int i = 0; i < df.length; i++) {
				try {
					// Only the first flavor that is a Java file list is handled, and the loop
					// breaks either way. An exception is printed and the loop goes on to the next
					// flavor.
					if (df[i].isFlavorJavaFileListType()) {
						if (tf.isDataFlavorSupported(df[i])) {
							List fileList = (List)tf.getTransferData(DataFlavor.javaFileListFlavor);
							TargetFiles targetFiles = (TargetFiles)ObjectCatalog.get("TargetFiles");

							// Only the first dropped file is used. Any further files in the list
							// are ignored.
							targetFiles.setFilename(dropNo_,((File)fileList.get(0)).getAbsolutePath());
							break;

						} else {
							T4MergeMain.printInfo("サポートしてません！");
							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// ドラッグ＆ドロップ完了
			dtde.dropComplete(true);
		}

		public void dropActionChanged(DropTargetDragEvent dtde) {
			T4MergeMain.printInfo("dropActionChanged");
		}
	}


	public void setFontSize(float fsize) {
		_setFontSize(fsize);

		MgTextFile custom = T4MergeConfig.getCustomConfig();
		if (custom != null) {
			// The size is saved as a truncated integer, so 13.5 is stored as "13". It is saved
			// only when a custom config exists.
			custom.put("view.fontsize", String.valueOf((int)fsize));
			custom.save();
		}
	}
	private void _setFontSize(float fsize) {
		jlist1_.setFont(jlist1_.getFont().deriveFont(fsize));
		jlist2_.setFont(jlist2_.getFont().deriveFont(fsize));
	}

	public int getFontSize() {
		// Only the left list is read, because _setFontSize keeps both lists at the same size.
		return jlist1_.getFont().getSize();
	}

/**
 * Guard set while this class changes the selections itself, so that the valueChanged events those
 * changes raise do not start another round of mirroring.
 */
private boolean isChanging_ = false;

	public void valueChanged(ListSelectionEvent e) {
		_updateSelectIndex(e);

		// The action event is fired on every selection change, including those raised by the
		// mirroring itself, which _updateSelectIndex ignores.
		T4MergeMain.getActionManager().fireMgPerformed(new MgActionEvent(this, "TEXT_SELECT_CHANGED", null));
	}

	private void _updateSelectIndex(ListSelectionEvent e) {
		if (isChanging_) return;

		JList jlist = (JList)e.getSource();
		T4MergeMain.printInfo("valueChanged!!! "+e.getFirstIndex()+"="+jlist.isSelectedIndex(e.getFirstIndex())+"/"+e.getLastIndex()+"="+jlist.isSelectedIndex(e.getLastIndex()));

		int[] selected = jlist.getSelectedIndices();
		T4MergeMain.printInfo("選択行数[" + selected.length + "]");

		// 単一選択のときのみ対応
		int sel = jlist.getSelectedIndex();
		// Nothing happens when no row is selected or when more than one row is selected, which
		// also covers the multi-row selections this method creates itself.
		if (sel < 0 || selected.length > 1) return;

		isChanging_ = true;

			ListModel model = jlist.getModel();
			ColorRowItem item = (ColorRowItem)model.getElementAt(sel);

			if (item.getColor() != null) {
				int[] fromto = _getColoredTerm(model, sel);

				// Both lists get the same index range, taken from the list the user clicked. The
				// clicked row is then added explicitly.
				jlist1_.setSelectionInterval(fromto[0], fromto[1]);
				jlist2_.setSelectionInterval(fromto[0], fromto[1]);

				jlist1_.addSelectionInterval(sel, sel);
				jlist2_.addSelectionInterval(sel, sel);

			} else {
				// Clicking an uncoloured row clears the selection in both lists.
				jlist1_.clearSelection();
				jlist2_.clearSelection();

				// 以前の位置を除去
				jlist1_.removeSelectionInterval(sel, sel);
				jlist2_.removeSelectionInterval(sel, sel);

			}

			((BackColorCellRenderer)jlist1_.getCellRenderer()).setLastFocusIndex(sel);
			((BackColorCellRenderer)jlist2_.getCellRenderer()).setLastFocusIndex(sel);

			// The flag is cleared only after both lists and both renderers are updated.
			isChanging_ = false;
		}

	/**
	 * Walks outward from base while rows have a colour, stopping at the first uncoloured row or at
	 * either end. For example, with rows 3 to 6 coloured and base 5, the result is {3, 6}. A run
	 * with no coloured neighbours returns {base, base}.
	 */
	private int[] _getColoredTerm(ListModel model, int base) {
		int from = base;
		int to = base;
		for (int i=base-1; i>=0; i--) {
			T4MergeMain.printInfo("選択行1[" + i + "]＝");
			ColorRowItem tmi = (ColorRowItem)model.getElementAt(i);
			if (tmi.getColor() == null) break;
			from = i;
		}
		for (int i=base+1; i<model.getSize(); i++) {
			T4MergeMain.printInfo("選択行2[" + i + "]＝");
			ColorRowItem tmi = (ColorRowItem)model.getElementAt(i);
			if (tmi.getColor() == null) break;
			to = i;
		}

		return new int[] { from, to };
	}


public void stateChanged(ChangeEvent e) {
	// Scroll changes on a hidden or disabled frame are not mirrored.
	if (!isVisible() || !isEnabled()) {
		return;
	}
	JScrollPane me, you;
	if (e.getSource() == scrollPane1_.getViewport()) {
		me = scrollPane1_;
		you = scrollPane2_;
	} else {
		me = scrollPane2_;
		you = scrollPane1_;
	}
	// Setting the other viewport raises stateChanged on it in turn. That echo copies the same
	// position back to this viewport.
	you.getViewport().setViewPosition(me.getViewport().getViewPosition());
}

}
