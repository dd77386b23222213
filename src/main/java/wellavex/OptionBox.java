/*
 * Modal settings dialog that edits the shared MainApp.option values: host, connect port, listen
 * port, send folder and receive folder. showOptionBox builds one instance on its first call, owned
 * by MainApp.window. On every call it refills the five fields from MainApp.option and then shows
 * the dialog. Because the dialog is modal, that call returns only after the dialog is hidden.
 * Apply parses both ports, copies all fields back into MainApp.option and hides the dialog; Cancel
 * hides it without copying. Each text field selects its whole text when it gains focus.
 */
package wellavex;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

public class OptionBox extends JDialog {

    /** シングルトンインスタンス */
    private static OptionBox instance = null;

    /** コンポーネント宣言 */
    private JButton btCancel;
    private JButton btnApply;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JLabel jLabel4;
    private JLabel jLabel5;
    private JTextField txtDownDir;
    private JTextField txtHost;
    private JTextField txtListen;
    private JTextField txtPort;
    private JTextField txtUpDir;

    /**
     * コンストラクタ
     *
     * @param parent
     */
    private OptionBox(Frame parent) {
        // Passing true makes the dialog modal, so the setVisible(true) call in showOptionBox
        // blocks until Apply or Cancel hides the dialog.
        super(parent, true);

        initComponents();
    }

    /**
     * ダイアログ表示
     */
    public static void showOptionBox() {
        // The instance is built only once and then reused. The MainApp.window value at the first
        // call becomes the owner for the life of the dialog.
        if (instance == null) {
            instance = new OptionBox(MainApp.window);
        }

        // Refilling before each show throws away edits left from a cancelled or closed session, so
        // the fields always start from the current option values.
        instance.resetComponents();
        instance.setVisible(true);
    }

    /**
     * 入力値を設定へ保存
     */
    private void saveOptionBox() {
        // ポートが数値でなければ何も保存しない
        int port = Integer.parseInt(txtPort.getText());
        // Both ports are parsed before any assignment. Text such as "80a" in either field throws
        // NumberFormatException out of buttonActions, which leaves every option unchanged and
        // skips the hide, so the dialog stays open.
        int listen = Integer.parseInt(txtListen.getText());
        // Only the in-memory MainApp.option fields change here. Writing them to disk is done by
        // OptionManager.save, which this dialog does not call.
        MainApp.option.host = txtHost.getText();
        MainApp.option.port = port;
        MainApp.option.listen = listen;
        MainApp.option.upDir = txtUpDir.getText();
        MainApp.option.downDir = txtDownDir.getText();
    }

    /**
     * 設定値をコンポーネントへ反映
     */
    private void resetComponents() {
        txtHost.setText(MainApp.option.host);
        txtPort.setText(String.valueOf(MainApp.option.port));
        txtListen.setText(String.valueOf(MainApp.option.listen));
        txtUpDir.setText(MainApp.option.upDir);
        txtDownDir.setText(MainApp.option.downDir);
        btnApply.requestFocus();
    }

    /**
     * Component Initialize コンポーネント
     */
    private void initComponents() {
        jLabel1 = new JLabel();
        jLabel2 = new JLabel();
        jLabel3 = new JLabel();
        txtHost = new JTextField();
        txtPort = new JTextField();
        txtListen = new JTextField();
        jLabel4 = new JLabel();
        txtUpDir = new JTextField();
        btCancel = new JButton();
        btnApply = new JButton();
        jLabel5 = new JLabel();
        txtDownDir = new JTextField();

        // Closing with the window button disposes the dialog but keeps the static instance, and
        // showOptionBox displays that same instance again on the next call.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("WellaVex - 設定");

        jLabel1.setText("接続ホスト");
        jLabel2.setText("接続ポート");
        jLabel3.setText("待受ポート");

        // deriveFont with a float argument sets the point size, so a 12-point default becomes 14.
        // The same enlargement is applied to all five fields.
        txtHost.setFont(txtHost.getFont().deriveFont(
                txtHost.getFont().getSize() + 2f));
        // Every text field sends focus gain to selectTextAction, so clicking or tabbing into a
        // field selects all of its content for overtyping.
        txtHost.addFocusListener(new FocusAdapter() {

            public void focusGained(FocusEvent evt) {
                selectTextAction(evt);
            }
        });

        txtPort.setFont(txtPort.getFont().deriveFont(
                txtPort.getFont().getSize() + 2f));
        txtPort.addFocusListener(new FocusAdapter() {

            public void focusGained(FocusEvent evt) {
                selectTextAction(evt);
            }
        });

        txtListen.setFont(txtListen.getFont().deriveFont(
                txtListen.getFont().getSize() + 2f));
        txtListen.addFocusListener(new FocusAdapter() {

            public void focusGained(FocusEvent evt) {
                selectTextAction(evt);
            }
        });

        jLabel4.setText("送信フォルダ");

        txtUpDir.setFont(txtUpDir.getFont().deriveFont(
                txtUpDir.getFont().getSize() + 2f));
        txtUpDir.addFocusListener(new FocusAdapter() {

            public void focusGained(FocusEvent evt) {
                selectTextAction(evt);
            }
        });

        btCancel.setText("キャンセル");
        // Both buttons share buttonActions, which tells them apart by action command. A JButton
        // with no explicit command reports its label text.
        btCancel.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                buttonActions(evt);
            }
        });

        btnApply.setText("適用");
        btnApply.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                buttonActions(evt);
            }
        });

        jLabel5.setText("受信フォルダ");

        txtDownDir.setFont(txtDownDir.getFont().deriveFont(
                txtDownDir.getFont().getSize() + 2f));
        txtDownDir.addFocusListener(new FocusAdapter() {

            public void focusGained(FocusEvent evt) {
                selectTextAction(evt);
            }
        });

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        // Horizontal layout: a column of the five labels, a related gap, then a column of the five
        // fields. Each field prefers 237 pixels and can stretch up to Short.MAX_VALUE. Below them,
        // Apply and Cancel are right-aligned with a fixed 10-pixel gap.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(jLabel5).addComponent(jLabel4).addComponent(jLabel3).addComponent(jLabel2).addComponent(jLabel1)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addComponent(txtDownDir, GroupLayout.DEFAULT_SIZE, 237, Short.MAX_VALUE).addComponent(txtUpDir, GroupLayout.DEFAULT_SIZE, 237, Short.MAX_VALUE).addComponent(txtListen, GroupLayout.DEFAULT_SIZE, 237, Short.MAX_VALUE).addComponent(txtPort, GroupLayout.DEFAULT_SIZE, 237, Short.MAX_VALUE).addComponent(txtHost, GroupLayout.DEFAULT_SIZE, 237, Short.MAX_VALUE))).addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addComponent(btnApply).addGap(10, 10, 10).addComponent(btCancel))).addContainerGap()));
        // Vertical layout: one row per label and field pair (host, connect port, listen port, send
        // folder, receive folder), then the buttons. Each row is aligned on the text baseline, and
        // fields keep their preferred height.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(layout.createSequentialGroup().addContainerGap().addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabel1).addComponent(txtHost, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabel2).addComponent(txtPort, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabel3).addComponent(txtListen, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(txtUpDir, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE).addComponent(jLabel4)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(jLabel5).addComponent(txtDownDir, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(btnApply).addComponent(btCancel)).addContainerGap()));

        // pack must run before getSize below, because the dialog has no computed size until then.
        pack();

        // ダイアログをスクリーン中央に移動 Center the window
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension dialogSize = getSize();
        // Example: on a 1920×1080 screen, a 400×250 dialog is placed at (760, 415); integer
        // division drops any odd pixel.
        setLocation((screenSize.width - dialogSize.width) / 2,
                (screenSize.height - dialogSize.height) / 2);
    }

    /**
     * Button Accessor
     *
     * @param evt
     */
    private void buttonActions(ActionEvent evt) {
        String action = evt.getActionCommand();

        // These strings must match the button labels set in initComponents. If a label is renamed
        // without changing this comparison, that button does nothing.
        if (action.equals("適用")) {
            // Save OK Button Action
            saveOptionBox();
            // Hiding instead of disposing keeps the instance and lets the blocked modal
            // showOptionBox call return.
            this.setVisible(false);
        } else if (action.equals("キャンセル")) {
            // Cancel Button Action
            this.setVisible(false);
        }
    }

    /**
     * Text Event Select All
     *
     * @param evt
     */
    private void selectTextAction(FocusEvent evt) {
        // The cast holds because this handler is registered only on the five JTextFields.
        JTextField textBox = (JTextField) evt.getSource();
        textBox.selectAll();
    }
}
