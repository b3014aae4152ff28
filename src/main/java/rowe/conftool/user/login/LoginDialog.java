/*
 * Collects a login and password and checks them through the LoginWorker given to setLoginWorker,
 * which also shows the dialog. An accepted login disposes the dialog and then calls the
 * LoginManager; a refused one keeps it open, shows a red message and clears only the password.
 */
package rowe.conftool.user.login;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

import rowe.common_components.gui.components.LoginManager;
import rowe.common_components.gui.components.LoginWorker;
import rowe.conftool.Language;

/**
 * Asks for login and password; setLoginWorker shows it. A refused login stays open with a message,
 * an accepted one closes it and tells the LoginManager.
 */
public class LoginDialog extends javax.swing.JDialog {
    private final LoginManager manager;
    private LoginWorker worker;
    private final JTextField login = new JTextField(15);
    private final JPasswordField password = new JPasswordField(15);
    /**
     * Starts as one space so the label keeps a line of height when pack() sizes the dialog.
     */
    private final JLabel message = new JLabel(" ");

    public LoginDialog(LoginManager manager, boolean modal) {
	this.manager = manager;
	setModal(modal);
	setTitle(Language.__("login"));
	// Zero rows with two columns lets rows grow as needed, so cancel and ok share the last row.
	JPanel fields = new JPanel(new GridLayout(0, 2, 5, 5));
	fields.add(new JLabel(Language.__("login")));
	fields.add(login);
	fields.add(new JLabel(Language.__("password")));
	fields.add(password);
	JButton ok = new JButton(Language.__("ok")), cancel = new JButton(Language.__("cancel"));
	fields.add(cancel);
	fields.add(ok);
	message.setForeground(Color.red);
	JPanel p = new JPanel(new BorderLayout(5, 5));
	p.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
	p.add(fields, BorderLayout.CENTER);
	p.add(message, BorderLayout.SOUTH);
	setContentPane(p);
	ok.addActionListener(e -> ok());
	cancel.addActionListener(e -> dispose());
	// Enter in either field triggers ok().
	getRootPane().setDefaultButton(ok);
	pack();
	setLocationRelativeTo(null);
    }

    public void setLoginWorker(LoginWorker worker) {
	this.worker = worker;
	// For a modal dialog this call blocks until the dialog is disposed.
	setVisible(true);
    }

    private void ok() {
	if (worker.login(login.getText(), new String(password.getPassword()))) {
	    dispose();
	    manager.loginPerformed();
	} else {
	    message.setText(Language.__("login_refused"));
	    // The typed login stays so the user can retry.
	    password.setText("");
	}
    }
}
