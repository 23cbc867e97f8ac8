/*
 * Shows a modal dialog that asks for the path of the smart card's PKCS#11 library and saves it
 * through SmartCardConfigurationResolver under the resolver's Name. show() blocks until the dialog
 * closes, so getReturnStatus is read afterwards: it gives OK_OPTION once a save has succeeded, and
 * CANCEL_OPTION otherwise.
 */
package com.raldenor.client.certauth;

import com.raldenor.client.AppletClient;

import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Sets the smart card's PKCS#11 library, saved as the SunPKCS11 configuration of the smart card store.
 */
public class SmartCardStoreConfigurationManager {
    /**
     * Stays CANCEL_OPTION on Cancel, when the window is closed, and while saves fail.
     */
    private int _retStatus = JOptionPane.CANCEL_OPTION;

    public void show(final AppletClient applet) {
        final JDialog dialog = new JDialog(applet.findTopFrame());
        // Modal, so setVisible(true) at the end returns only once the dialog is hidden or
        // disposed.
        dialog.setModal(true);
        dialog.setTitle(applet.getStringParameter("ManageSmartCardButtonLabel", "Manage Smart Card"));
        Container contentPane = dialog.getContentPane();
        contentPane.setLayout(new BoxLayout(contentPane, BoxLayout.PAGE_AXIS));

        JPanel lp = new JPanel(new FlowLayout(FlowLayout.LEFT));
        lp.add(new JLabel(applet.getStringParameter("SmartCardLibraryLabel", "Smart Card Library (PKCS#11): ")));
        JPanel cp = new JPanel(new FlowLayout(FlowLayout.LEFT));
        final JTextField libraryField = new JTextField(30);
        cp.add(libraryField);

        JPanel buttonRow = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton ok = new JButton(applet.getStringParameter("OKButtonLabel", "OK"));
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String library = libraryField.getText().trim();
                // Blank input is ignored and the dialog stays open.
                if (library.length() == 0) {
                    return;
                }
                Map<String, String> data = new HashMap<String, String>();
                data.put("name", SmartCardConfigurationResolver.Name);
                data.put("library", library);
                try {
                    // The status becomes OK and the dialog closes only after save returns. A
                    // failure is shown by the applet, and the dialog stays open for another try.
                    new SmartCardConfigurationResolver().save(data);
                    _retStatus = JOptionPane.OK_OPTION;
                    dialog.dispose();
                } catch (Exception ex) {
                    applet.showError(ex);
                }
            }
        });
        buttonRow.add(ok);
        JButton cancel = new JButton(applet.getStringParameter("CancelButtonLabel", "Cancel"));
        cancel.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dialog.dispose();
            }
        });
        buttonRow.add(cancel);

        contentPane.add(lp);
        contentPane.add(cp);
        contentPane.add(buttonRow);
        dialog.pack();
        // A null reference component centres the dialog on the screen.
        dialog.setLocationRelativeTo(null);
        dialog.setVisible(true);
    }

    public int getReturnStatus() {
        return _retStatus;
    }
}
