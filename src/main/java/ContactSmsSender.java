import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.pim.Contact;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMList;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

/**
 * Reads the phone book and sends the recommendation SMS for StringTable's contact pages. Both
 * may block on the phone's permission prompts, so a worker thread does them when StringTable
 * raises loadRequested or sendRequested.
 */
public final class ContactSmsSender implements Runnable {

	// Rows of {name, number}. Row 0 is the row for typing a number: its name is text 33 (a space
	// if that text is empty) and its number starts empty.
	public static String contacts[][];
	// Rows in contacts, row 0 included.
	public static int contactCount;
	// 1 while busy; 2 after a sent message, 3 after a failure, 0 after loading the phone book.
	public static volatile int status;
	public static volatile boolean loadRequested;
	public static volatile boolean sendRequested;

	// Only the newest worker serves requests; an older one ends at its next poll.
	private static volatile Thread worker;

	public ContactSmsSender() {

		// A newer sender replaces worker, and the older thread leaves its loop at its next poll.
		worker = new Thread(this);
		worker.start();
	}

	public static void clearContacts() {

		contacts = null;
		contactCount = 0;
	}

	public void run() {

		while (worker == Thread.currentThread()) {

			if (loadRequested) {

				// The flag is cleared before the work, so a request raised while the phone book
				// loads is served on the next poll instead of being lost.
				loadRequested = false;
				loadContacts();
			}

			if (sendRequested) {

				sendRequested = false;
				sendMessage();
			}

			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * Lists every phone-book entry with a phone number, after row 0. Entries without a name show
	 * their number instead, since StringTable needs a first character of every name. If the phone
	 * book cannot be read, only row 0 is left and status is 3.
	 */
	private static void loadContacts() {

		Vector rows = new Vector();
		String label = StringTable.getText(33);

		// StringTable jumps through the list by the first character of each name.
		if (label.length() == 0) {
			label = " ";
		}

		rows.addElement(new String[] {label, ""});
		int result = 0;

		try {

			PIMList list = PIM.getInstance().openPIMList(PIM.CONTACT_LIST, PIM.READ_ONLY);
			Enumeration items = list.items();

			while (items.hasMoreElements()) {

				Contact contact = (Contact) items.nextElement();

				if (contact.countValues(Contact.TEL) == 0) {
					continue;
				}

				// Only the first phone number of an entry is listed.
				String number = digitsOf(contact.getString(Contact.TEL, 0));

				if (number.length() == 0) {
					continue;
				}

				String name = "";

				if (contact.countValues(Contact.FORMATTED_NAME) > 0) {
					name = contact.getString(Contact.FORMATTED_NAME, 0).trim();
				}

				if (name.length() == 0) {
					name = number;
				}

				rows.addElement(new String[] {name, number});
			}

			list.close();

		} catch (Throwable e) {

			result = 3;
		}

		String table[][] = new String[rows.size()][];
		rows.copyInto(table);
		// The table is built fully before it is published, and status is written last: status is
		// volatile, so a thread that reads the new status also sees the new contacts.
		contacts = table;
		contactCount = table.length;
		status = result;
	}

	/**
	 * Keeps the digits and a leading '+' of a phone-book number, dropping spaces, dashes and
	 * brackets.
	 */
	private static String digitsOf(String number) {

		StringBuffer digits = new StringBuffer();

		for (int i = 0; i < number.length(); i++) {

			char c = number.charAt(i);

			// A '+' is kept only as the first kept character. For example "+44 (20) 7-1" gives
			// "+442071".
			if (c >= '0' && c <= '9' || c == '+' && digits.length() == 0) {
				digits.append(c);
			}
		}

		return digits.toString();
	}

	/**
	 * Texts StringTable.smsText, which carries the player's own number, to the selected row's
	 * number.
	 */
	private static void sendMessage() {

		int result = 2;

		try {

			StringTable.buildSmsText(StringTable.ownNumber);

			// The row comes from StringTable.selectedContact, which must be below contactCount;
			// row 0 sends to whatever number has been typed into it.
			MessageConnection connection = (MessageConnection) Connector.open("sms://" + contacts[StringTable.selectedContact][1].trim());

			try {

				TextMessage message = (TextMessage) connection.newMessage(MessageConnection.TEXT_MESSAGE);
				message.setPayloadText(StringTable.smsText);
				connection.send(message);

			} finally {

				// The connection is closed even when sending throws; the failure still becomes
				// status 3.
				connection.close();
			}

		} catch (Throwable e) {

			result = 3;
		}

		status = result;
	}
}
