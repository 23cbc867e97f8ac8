package com.raldenor.client.certauth;

import com.raldenor.client.AppletClient;
import com.raldenor.client.Util;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.io.IOException;
import java.security.AccessController;
import java.security.GeneralSecurityException;
import java.security.PrivilegedAction;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.commons.codec.binary.Base64;

/**
 * <p> Applet that lists the local certificates registered on the server and signs
 * challenge codes with the selected one.
 *
 * <p> The applet reads these parameters:
 * <ul>
 *  <li> <b>Fingerprints</b>: comma separated thumbprints of the registered certificates.
 *  <li> <b>ChallengeCodes</b>: comma separated challenge codes, in the same order as the fingerprints.
 * </ul>
 */
public class CertAuthApplet extends AppletClient implements Runnable {
	private static final long serialVersionUID = 2150435823299801783L;
		
	/** The current selected certificate */
	private MyX509Certificate _selectedCertificate = null;
	private List<MyX509Certificate> _certificates;
	private Thread _thread = null;
	private CertificateStore _store;
	private String _ua;
	private boolean _hasSmartCard;
	
	/**
	 * Execute once when the CertAuthApplet is loaded
	 * @see {@link java.applet.Applet#init()}
	 */
	@Override
	public void init() {	
		super.grantAccess();
		
		_applet = this;
		// The user agent is lower-cased once so the later substring checks such as "msie" and
		// "chrome" match regardless of case. It is empty when the parameter is absent.
		_ua = this.getStringParameter("BrowserUserAgent", "").toLowerCase();
		
		boolean initial = this.getBooleanParameter("Initial", false);
		// When Initial is true the local "password" file is deleted. A failure is only logged and
		// does not stop initialisation.
		if (initial) {
			try {
				File f = Util.getLocalFile("password", false, false);
				f.delete();
			} catch (IOException e) {
				// Don't show messages on UI but just print it.
				e.printStackTrace();
			}
		}
		
		boolean enroll = this.getBooleanParameter("Enroll", false);
		// When Enroll is true no certificate list is built, and _store stays unset until
		// generateCSR runs.
		if (!enroll) {
			try {
				doLogonUI();
			} catch (Exception ex) {
				showError(ex);
			}
		}
	}
	
	/**
	 * Invoked after the applet is run.
	 * @see {@link java.applet.Applet#start()}
	 */
	@Override
	public final void start() {
		// run() is empty, so this thread ends at once. stop() only drops the reference.
		_thread = new Thread(this);
		_thread.start();
	}
	
	/**
	 * Invoked before the applet is unload.
	 * @see java.applet.Applet#stop()
	 */
	@Override
	public final void stop() {
		_thread = null;
	}	

	@Override
	public void run() {
	}
	
	/**
	 * JavaScript API to test whether an existing smart card is on hand of the client.
	 * 
	 * @return <code>true</code> if the client has a smart card; <code>false</code> otherwise.
	 */
	public boolean hasSmartCard() {
		// If resolving fails, the previous answer is returned, which is false before any
		// successful check.
		AccessController.doPrivileged(new PrivilegedAction<Object>() {
			public Object run() { 
				try {
					ConfigurationResolver resolver = new SmartCardConfigurationResolver();
					_hasSmartCard = resolver.resolve() != null; 
				} catch (IOException e) {
					// Ignore the failure and keep the last known state.
				}
				return null;
			}
		});
		return _hasSmartCard;
	}
	
	/**
	 * JavaScript API to manage the client's PKCS#11 smart card configuration.
	 */
	public void manageSmartCard() {
		final AppletClient applet = this;
		AccessController.doPrivileged(new PrivilegedAction<Object>() {
			public Object run() {
				SmartCardStoreConfigurationManager mgr = new SmartCardStoreConfigurationManager();
				mgr.show(applet);
				return null;
			}
		});
	}
	
	/**
	 * JavaScript API to generate a new certificate signing request in the PKCS#11 smart card store.
	 * 
	 * @param dn The subject dn to be included in the certificate signing request
	 * @param keyLength The key length of the pair of keys
	 * @return The certificate signing requests as <code>{'name':'base64'}</code> entries,
	 * 			or an empty string if the generation fails.
	 */
	public String p11GenerateCSR(final String dn, final int keyLength) throws IOException, GeneralSecurityException {
		// false makes generateCSR build the smart card store.
		return generateCSR(dn, keyLength, false);
	}

	/**
	 * JavaScript API to generate a new certificate signing request in the default local store.
	 *  
	 * @param dn The subject dn to be included in the certificate signing request
	 * @param keyLength The key length of the pair of keys
	 * @return The certificate signing requests as <code>{'name':'base64'}</code> entries,
	 * 			or an empty string if the generation fails.
	 */
	public String localGenerateCSR(final String dn, final int keyLength) throws IOException, GeneralSecurityException {
		// true makes generateCSR build the default store.
		return generateCSR(dn, keyLength, true);
	}
	
	/**
	 * Install the certificate with the alias
	 * @param alias the alias name
	 * @param cert the bas64 encoded certificate
	 */
	public void installCertificate(final String alias, final String cert) {
		AccessController.doPrivileged(new PrivilegedAction<Object>() {
			public Object run() {
			try {
				// This uses whichever store was built last by generateCSR or getCertificates. If
				// neither has run, _store is null and the resulting exception is shown in a
				// dialog.
				_store.installCertificate(alias, cert);
			} catch (Exception ex) {
				showError(ex);
			}
			return null;
			}
		});
	}	
	
	/**
	 * Return the current-selected certificate in base64 encoding.
	 * 
	 * @return A base64 encoded certificate or null if no certificate is selected.
	 * 
	 * @throws IOException An I/O error occurs.
	 */
	public String getSelectedCertificate() throws IOException, GeneralSecurityException {
		if (_selectedCertificate != null) {
			return base64encode(_selectedCertificate.Certificate.getEncoded());
		}
		
		return null;
	}
	
	/**
	 * Return the fingerprint of the selected certificate.
	 * 
	 * @return The thumbprint or null if no certificate is selected.
	 */
	public String getFingerprint() throws IOException, GeneralSecurityException {
		if (_selectedCertificate != null) {
			return _selectedCertificate.Fingerprint;
		}
		
		return null;
	}
	
	/**
	 * Return the challenge code of the selected certificate.
	 * 
	 * @return The challenge code or null if no certificate is selected.
	 */
	public String getChallengeCode() throws IOException, GeneralSecurityException {
		if (_selectedCertificate != null) {
			return _selectedCertificate.ChallengeCode;
		}
		
		return null;
	}
	
	/**
	 * Return the data signed with the selected certificate, in base64 encoding.
	 * 
	 * @param data The data to sign
	 * @return The signature, or null if no certificate is selected.
	 * 
	 * @throws IOException An I/O error occurs.
	 */
	public String sign(final String data) throws IOException, GeneralSecurityException {
		if (_selectedCertificate != null) {
			// The data is signed as UTF-8 bytes. A null data argument throws before the store is
			// reached.
			return base64encode(_store.sign(_selectedCertificate, data.getBytes("UTF-8")));
		}
		
		return null;
	}
	
	/**
	 * The returned data includes all the following information:
	 * <ul>
	 * 	<li> signature: A signature generated by signing an nonce using the certificate.
	 * 	<li> certificate: A client certificate.
	 * 	<li> fingerprint: The thumbprint of the certificate.
	 * 	<li> challengeCode: the nonce that needs to be signed by the cetificate.
	 *  <li> alias: The user's alias name to identify his certificate 
	 * </ul>
	 * 
	 * @return The JSON string representing the credential needed for client authentication.
	 * @throws IOException An I/O error occurs.
	 */
	public String getCredential() throws IOException, GeneralSecurityException {
		StringBuffer sb = new StringBuffer();
		
		sb.append("{");
		
		// The challenge code is read once, so the signature and the challengeCode field refer to
		// the same value.
		String cc = getChallengeCode();
		// Values are inserted without JSON escaping, and a null is formatted as the text null.
		// With no selection every field reads "null".
		sb.append(String.format("\"signature\":\"%s\"", sign(cc)));
		sb.append(",");
		sb.append(String.format("\"certificate\":\"%s\"", getSelectedCertificate()));
		sb.append(",");
		sb.append(String.format("\"fingerprint\":\"%s\"", getFingerprint()));
		sb.append(",");
		sb.append(String.format("\"challengeCode\":\"%s\"", cc));
		sb.append(",");
		sb.append(String.format("\"alias\":\"%s\"", getAlias()));
		
		sb.append("}");
		return sb.toString();
	}
	
	private String getAlias() {
		if (_selectedCertificate != null) {
			return _selectedCertificate.Alias;
		}
		
		return null;
	}
	
	/**
	 * The store built here replaces _store, so later installCertificate and sign calls use it. Any
	 * failure is shown in a dialog and whatever was appended so far is returned.
	 */
	private String generateCSR(final String dn, final int keyLength, final boolean isLocal) {	
		final StringBuffer buf = new StringBuffer();
		final CertAuthApplet applet = this;

		AccessController.doPrivileged(new PrivilegedAction<Object>() {
			public Object run() {	
				try {
					if (isLocal) {
						_store = DefaultStoreBuilder.build();
					} else {
						_store = SmartCardStoreBuilder.build();
					}
					_store.generateCSR(dn, keyLength);
					Map<String, byte[]> csr = _store.getCSR();
					
					for(String key : csr.keySet()) {
						// Entries are concatenated without a separator, for example
						// "{'a':'..'}{'b':'..'}" for two requests.
						buf.append(String.format("{'%s':'%s'}", key, applet.base64encode(csr.get(key))));
					}
				} catch (Exception ex) {
					showError(ex);
				}
				return null;
			}
		});
		return buf.toString();
	}
	
	private MyX509Certificate[] getCertificates() throws Exception {
		// Which store is built depends on the browser user agent.
		_store = StoreBuilder.build(_ua);
		MyX509Certificate[] locals = _store.getCertificates();
		
		String fpParam = this.getStringParameter("Fingerprints", "");
		String ccParam = this.getStringParameter("ChallengeCodes", "");
		// Fingerprints are lower-cased to match the lower-cased thumbprints. Challenge codes are
		// paired by position: with "AB,CD" and "x,y", the certificate whose thumbprint is "cd"
		// gets "y". An empty parameter still splits into one empty entry.
		List<String> fingerprints = Arrays.asList(fpParam.toLowerCase().split(","));
		List<String> challengeCodes = Arrays.asList(ccParam.split(","));
		List<MyX509Certificate> filtered = new ArrayList<MyX509Certificate>();
		
		System.out.println("There are " + fingerprints.size() + " registered certificates obtained from server");
		for (String fingerprint : fingerprints) {
			System.out.println(fingerprint);
		}
		System.out.println("Filter the all certificates provided from local, total = " + locals.length);
		for (MyX509Certificate c : locals) {
			System.out.println(c.getThumbPrint().toLowerCase());
			// indexOf returns the first match, so a fingerprint listed twice always takes the
			// earlier challenge code.
			int index = fingerprints.indexOf(c.getThumbPrint().toLowerCase());
			if (index > -1) {
				// When there are fewer challenge codes than fingerprints, a matched certificate
				// keeps its existing ChallengeCode.
				if (index < challengeCodes.size()) {
					c.ChallengeCode = challengeCodes.get(index);
				}
				
				filtered.add(c);
				System.out.println("this one MATCHED!");
			}
		}
		
		return filtered.toArray(new MyX509Certificate[0]);
	}
	
	private void doLogonUI() throws Exception {
		// Show logon UI
		this.doListCertificates(this.getCertificates());
	}
	
	private void doViewCertificate() {
		if (_selectedCertificate != null) {
			X509Certificate cert = _selectedCertificate.Certificate;
			
			final JDialog dialog = new JDialog(findTopFrame());		
			// The dialog is modal, so setVisible below blocks until it is closed.
			dialog.setModal(true);
			dialog.setSize(600, 400);
			
			JPanel centerPanel = new JPanel();
			centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.Y_AXIS));
			
			JTextArea area = new JTextArea();
			
			area.setLineWrap(true);
			area.setWrapStyleWord(false);
			area.setAutoscrolls(true);
			area.setText(cert.toString());
			area.setCaretPosition(0);
			
			JScrollPane scrollArea = new JScrollPane(area, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
			scrollArea.setBackground(Color.WHITE);
			Border listPanelBorder = BorderFactory.createTitledBorder(cert.getSubjectX500Principal().getName() + ": ");
			scrollArea.setBorder(listPanelBorder);
			centerPanel.add(Box.createVerticalGlue());
			centerPanel.add(scrollArea);
			
			JPanel buttonRow = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			
			JButton view = new JButton(this.getStringParameter("CloseButtonLabel", "Close"));
			view.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					dialog.dispose();
				}
			});
			buttonRow.add(view);
			centerPanel.add(buttonRow);
			dialog.add(centerPanel);
			dialog.setLocationRelativeTo(null); 
			dialog.setVisible(true);
		}
	}
	
	private void refreshCertificates(JList<String> list, MyX509Certificate[] certificates, JButton del) throws GeneralSecurityException {
		ListModel<String> lm = list.getModel();
		// The list's model is reused when it is a DefaultListModel; otherwise a new one is used.
		if (lm == null || !(lm instanceof DefaultListModel)) {
			lm = new DefaultListModel<String>();
		}
		DefaultListModel<String> model = (DefaultListModel<String>)lm;
		
		model.clear();
		// _certificates is kept in the same order as the model rows, so the selection listener can
		// map a row index to a certificate.
		_certificates = new ArrayList<MyX509Certificate>(Arrays.asList(certificates));
		String selected = null;
		String alias = this.getParameter("Alias");
				
		for(MyX509Certificate c : certificates) {
			String item = c.toString();
			model.addElement(item);
			// A certificate is preselected when its equals accepts the Alias parameter. If several
			// do, the last one wins.
			if (c.equals(alias)) {
				selected = item;
				_selectedCertificate = c;
				del.setEnabled(c.isInDefaultStore());
			}
		}
		
		list.setModel(model);
		list.setSelectedValue(selected, true);
	}

	private void doListCertificates(final MyX509Certificate[] certificates) throws GeneralSecurityException {
		final CertAuthApplet applet = this;
		
		// Initialize the center panel
		JPanel centerPanel = new JPanel();
		centerPanel.setBackground(this.getBackground());
		centerPanel.setLayout(new BoxLayout(centerPanel, BoxLayout.Y_AXIS));
		
		final JButton del = new JButton(this.getStringParameter("DeleteCertificateButtonLabel", "Delete Certificate"));
		
		final JList<String> list = new JList<String>();
		refreshCertificates(list, certificates, del);
		
		list.setFixedCellWidth(this.getWidth() - 12);
		list.setVisibleRowCount(4);  
		// Only the first selected index is used by the listener, even if a range is selected.
		list.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
		list.setLayoutOrientation(JList.VERTICAL);
		list.addListSelectionListener(new ListSelectionListener() { 
			public void valueChanged(ListSelectionEvent e) {
				// Intermediate events during a drag are ignored, and only the final selection is
				// used.
				if (!e.getValueIsAdjusting()) {
					JList<String> list = (JList<String>)e.getSource();
					int index = list.getSelectedIndex();
					if (index != -1) {
						_selectedCertificate = _certificates.get(list.getSelectedIndex());
						del.setEnabled(_selectedCertificate.isInDefaultStore());
					} else {
						del.setEnabled(false);
					}
				}				
			} 
		});
		
		list.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2 && !e.isConsumed()) {
					doViewCertificate();
				}
			}
		});
				
		// Cursor shape change when mouse rolls over the list area.
		list.addMouseMotionListener(new MouseMotionListener() {
			public void mouseDragged(MouseEvent e) {
			}

			public void mouseMoved(MouseEvent e) {
				JList list = (JList)e.getSource();
				int x = e.getX();
				int y = e.getY();
				
				// This is the bounding box of all rows. It is null for an empty list, so the
				// default cursor is kept.
				Rectangle cellBounds = list.getCellBounds(0, list.getModel().getSize() - 1);
				if (cellBounds != null && cellBounds.contains(x, y)) {
					list.setCursor(new Cursor(Cursor.HAND_CURSOR));
				} else {
					list.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
				}
			}
		});
		
		JScrollPane scrollArea = new JScrollPane(list, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollArea.setBackground(this.getBackground());
		Border listPanelBorder = BorderFactory.createTitledBorder(this.getStringParameter("CertificateListTitle", "Choose a Certificate: "));
		scrollArea.setBorder(listPanelBorder);
		centerPanel.add(scrollArea);
		
		// Initialize the button row.
		JPanel buttonRow = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttonRow.setBackground(this.getBackground());
		
		Dimension d = this.getSize();
		d.height = 20;
		buttonRow.setSize(d);
		buttonRow.setMaximumSize(d);
		
		// The smart card button is left out whenever the user agent contains any of these
		// substrings.
		boolean hideSmartCardButton = _ua.contains("msie") 
				|| (_ua.contains("windows") && _ua.contains("chrome"))
				|| (_ua.contains("safari"));
		if (!hideSmartCardButton) {	
			JButton smartcard = new JButton(this.getStringParameter("ManageSmartCardButtonLabel", "Manage Smart Card"));
			smartcard.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					try {
					SmartCardStoreConfigurationManager mgr = new SmartCardStoreConfigurationManager();
					mgr.show(applet);
					// The list is rebuilt only when the dialog ended with OK. getCertificates also
					// replaces _store.
					if (mgr.getReturnStatus() == JOptionPane.OK_OPTION) {
						refreshCertificates(list, applet.getCertificates(), del);
					}
					} catch (Exception ex) {
						applet.showError(ex);
					}
				}
			});
			
			buttonRow.add(smartcard);
		}
		
		JButton view = new JButton(this.getStringParameter("ViewButtonLabel", "View"));
		view.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				doViewCertificate();
			}
		});
		buttonRow.add(view);
		
		// Deletion is allowed only for certificates in the default store.
		del.setEnabled(_selectedCertificate == null ? false : _selectedCertificate.isInDefaultStore());
		del.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (JOptionPane.showConfirmDialog(
						applet.findTopFrame(), 
						applet.getStringParameter("ConfirmCertificateDeletionMessage", "Are you sure you want to delete this certificate?"),
						applet.getStringParameter("ErrorMessageBoxTitle", "Error"),
						JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
					try {
						// The certificate is removed from the store first. If that throws, the
						// list and the selection are left unchanged.
						_store.removeCertificate(_selectedCertificate);
						_certificates.remove(_selectedCertificate);
						((DefaultListModel<String>)list.getModel()).removeElement(_selectedCertificate.toString());
						_selectedCertificate = null;
					} catch (Exception ex) {
						applet.showError(ex);
					}
				}
			}
		});				
		buttonRow.add(del);
		
		centerPanel.add(buttonRow);		
		add(centerPanel);
	}
	
	private String base64encode(byte[] data) throws IOException {
		// false disables chunking, so the output has no line breaks and fits in a single JSON
		// string value.
		return new String(Base64.encodeBase64(data, false), "UTF-8");
	}
	
	@Override
	public void showError(final Exception ex) {
		ex.printStackTrace();
		
		String msg = ex.getMessage();
		// Without a message, the class name of the cause is shown, or of the exception itself when
		// there is no cause.
		if (msg == null) {
			Throwable t = ex.getCause();
			if (t == null) {
				t = ex;
			}
			msg = t.getClass().getName();
		}
		
		JOptionPane.showMessageDialog(super.findTopFrame(), 
				msg, 
				getStringParameter("ErrorMessageBoxTitle", "Error"), 
				JOptionPane.ERROR_MESSAGE);		
	}
}
