/*
 * A single Swing window: a toolbar with connect, disconnect, update, settings and search controls,
 * a search-result table with a download button, a task table with a cancel button, and a read-only
 * message log. Every button, and Enter in the search field, goes to one listener that dispatches
 * on the action command string to MainApp or OptionBox static calls. Two flags, online and busy,
 * are changed from outside through setOnline and setBusy. Each change re-derives the enabled state
 * of every control in resetComponents. Closing the window does not dispose it; it hands control to
 * MainApp.exit.
 */
package wellavex;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/*
 * クラス名: MainView
 * 概要    : メインウィンドウ
 */
@SuppressWarnings("serial")
public class MainView extends JFrame {

    /** シングルトンインスタンス */
    private static MainView instance = null;

    /** テーブルのデータモデル */
    FileTableModel modelSearch = new FileTableModel();
    TaskTableModel modelTasks = new TaskTableModel();

    /** 状態 */
    private boolean online = false;
    /**
     * busy overrides online: while it is true, resetComponents disables all eight controls it
     * manages, whatever online is.
     */
    private boolean busy = false;

    /** コンポーネント宣言 */
    JButton btnConnect;
    JButton btnDisconnect;
    JButton btnUpdate;
    JButton btnOption;
    JButton btnSearch;
    JButton btnDownload;
    JButton btnCancel;
    JTextField txtSearch;
    JTable tblSearch;
    JTable tblTasks;
    JTextArea txtMessage;

    /**
     * コンストラクタ
     */
    private MainView() {
        // initComponents must run before any setter, because resetComponents dereferences every
        // button field.
        initComponents();
    }

    /**
     * ウィンドウ作成・表示
     */
    public static MainView getInstance() {
        // The first call builds and shows the frame. Later calls return the same frame without
        // calling setVisible again.
        if (instance == null) {
            instance = new MainView();
            instance.setVisible(true);
        }
        return instance;
    }

    /**
     * メッセージ欄へ1行追加
     */
    public void putMessage(String msg) {
        txtMessage.append(msg + "\n");
        // Moving the caret to the end of the document makes the scroll pane follow the newest
        // line.
        txtMessage.setCaretPosition(txtMessage.getDocument().getLength());
    }

    /**
     * 処理中は入力を受け付けない
     */
    public void setBusy(boolean busy) {
        this.busy = busy;
        setCursor(Cursor.getPredefinedCursor(busy ? Cursor.WAIT_CURSOR : Cursor.DEFAULT_CURSOR));
        // The enabled states are recomputed here so they reflect the new busy value at once.
        resetComponents();
    }

    /**
     * 接続状態の切り替え
     */
    public void setOnline(boolean online) {
        this.online = online;
        resetComponents();
    }

    /**
     * 状態をコンポーネントへ反映
     */
    private void resetComponents() {
        // Example: online=true and busy=false enables everything except btnConnect. online=false
        // and busy=false enables only btnConnect, btnOption and btnCancel.
        btnConnect.setEnabled(!busy && !online);
        btnDisconnect.setEnabled(!busy && online);
        btnUpdate.setEnabled(!busy && online);
        btnSearch.setEnabled(!busy && online);
        txtSearch.setEnabled(!busy && online);
        btnDownload.setEnabled(!busy && online);
        btnOption.setEnabled(!busy);
        btnCancel.setEnabled(!busy);
    }

    /**
     * Component Initialize コンポーネント
     */
    private void initComponents() {
        btnConnect = new JButton("接続");
        btnDisconnect = new JButton("切断");
        btnUpdate = new JButton("更新");
        btnOption = new JButton("設定");
        txtSearch = new JTextField(20);
        btnSearch = new JButton("検索");
        btnDownload = new JButton("ダウンロード");
        btnCancel = new JButton("キャンセル");
        tblSearch = new JTable(modelSearch);
        tblTasks = new JTable(modelTasks);
        txtMessage = new JTextArea(6, 40);
        txtMessage.setEditable(false);

        // With DO_NOTHING_ON_CLOSE the frame stays up, and the windowClosing handler below is the
        // only thing a close request triggers.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        setTitle("WellaVex");

        // ボタンと検索欄(Enter)は buttonActions へ
        ActionListener listener = new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                buttonActions(evt);
            }
        };
        // A JButton's action command defaults to its label, so buttonActions matches on these
        // label strings. Renaming a label means changing its branch there too.
        JButton[] buttons = { btnConnect, btnDisconnect, btnUpdate, btnOption, btnSearch, btnDownload, btnCancel };
        for (JButton button : buttons) {
            button.addActionListener(listener);
        }
        // A JTextField's action command otherwise defaults to its text. Fixing it to the search
        // label sends Enter in the field down the same branch as btnSearch.
        txtSearch.setActionCommand("検索");
        txtSearch.addActionListener(listener);

        // ウィンドウを閉じたら終了処理
        addWindowListener(new WindowAdapter() {

            public void windowClosing(WindowEvent evt) {
                MainApp.exit();
            }
        });

        JPanel toolBar = new JPanel(new FlowLayout(FlowLayout.LEFT));
        toolBar.add(btnConnect);
        toolBar.add(btnDisconnect);
        toolBar.add(btnUpdate);
        toolBar.add(btnOption);
        toolBar.add(txtSearch);
        toolBar.add(btnSearch);

        JPanel searchPanel = new JPanel(new BorderLayout());
        searchPanel.add(new JScrollPane(tblSearch), BorderLayout.CENTER);
        searchPanel.add(btnDownload, BorderLayout.SOUTH);

        JPanel taskPanel = new JPanel(new BorderLayout());
        taskPanel.add(new JScrollPane(tblTasks), BorderLayout.CENTER);
        taskPanel.add(btnCancel, BorderLayout.SOUTH);

        // The 3x1 grid gives the search table, the task table and the log equal heights.
        JPanel tables = new JPanel(new GridLayout(3, 1));
        tables.add(searchPanel);
        tables.add(taskPanel);
        tables.add(new JScrollPane(txtMessage));

        getContentPane().add(toolBar, BorderLayout.NORTH);
        getContentPane().add(tables, BorderLayout.CENTER);
        setSize(720, 600);
        // The frame starts offline and not busy, so only connect, settings and cancel are enabled.
        resetComponents();

        // ウィンドウをスクリーン中央に移動 Center the window
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // setSize above must come first so that getSize returns 720x600 here.
        Dimension windowSize = getSize();
        // Example: on a 1920x1080 screen the window goes to (600, 240).
        setLocation((screenSize.width - windowSize.width) / 2,
                (screenSize.height - windowSize.height) / 2);
    }

    /**
     * Button Accessor
     *
     * @param evt
     */
    private void buttonActions(ActionEvent evt) {
        // A command that matches no branch does nothing.
        String action = evt.getActionCommand();

        if (action.equals("接続")) {
            MainApp.online();
        } else if (action.equals("切断")) {
            MainApp.offline();
        } else if (action.equals("更新")) {
            MainApp.update();
        } else if (action.equals("設定")) {
            OptionBox.showOptionBox();
        } else if (action.equals("検索")) {
            MainApp.search(txtSearch.getText());
        } else if (action.equals("ダウンロード")) {
            // 選択された検索結果をすべてダウンロード
            for (int row : tblSearch.getSelectedRows()) {
                MainApp.download(modelSearch.getItem(row));
            }
        } else if (action.equals("キャンセル")) {
            // getSelectedRow returns -1 when nothing is selected, so cancel then does nothing.
            // With several rows selected, only the first is cancelled.
            int row = tblTasks.getSelectedRow();
            if (row >= 0) {
                MainApp.cancel(modelTasks.getItem(row));
            }
        }
    }
}
