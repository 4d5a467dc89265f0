/*
 * Stand-in for javax.microedition.pim.PIM (JSR-75, PIM Optional Package), which neither
 * MicroEmulator nor any registry serves. Written from the JSR-75 API documentation; only the
 * members the game calls, plus addContact for tests.
 *
 * The stand-in phone book holds no contacts except those added with PIM.addContact(name, number).
 * The contact list opened from it lists them in the order they were added, each as a Contact with
 * one FORMATTED_NAME and one TEL value (none for a null argument).
 */
package javax.microedition.pim;

import java.util.Enumeration;
import java.util.Vector;

public class PIM {

    public static final int CONTACT_LIST = 1;
    public static final int READ_ONLY = 1;

    private static final PIM instance = new PIM();
    /** The phone book: one {name, number} pair per contact. */
    private static final Vector phoneBook = new Vector();

    protected PIM() {
    }

    public static PIM getInstance() {
        return instance;
    }

    /**
     * Not part of JSR-75: puts a contact in the phone book, for tests. A null name or number
     * leaves that field without a value.
     */
    public static void addContact(String name, String number) {
        synchronized (phoneBook) {
            phoneBook.addElement(new String[] {name, number});
        }
    }

    /**
     * Opens the contact list, holding the contacts the phone book has at this moment. Any other
     * list type throws PIMException, as on a phone without that list.
     */
    public PIMList openPIMList(int pimListType, int mode) throws PIMException {
        // Any type but CONTACT_LIST gives PIMException here, and mode is ignored; JSR-75 throws
        // IllegalArgumentException for an invalid list type or mode.
        if (pimListType != CONTACT_LIST) {
            throw new PIMException("no list of type " + pimListType);
        }
        Vector items = new Vector();
        synchronized (phoneBook) {
            for (int i = 0; i < phoneBook.size(); i++) {
                String[] entry = (String[]) phoneBook.elementAt(i);
                items.addElement(new PhoneBookContact(entry[0], entry[1]));
            }
        }
        return new PhoneBookList(items);
    }

    private static final class PhoneBookList implements PIMList {

        private final Vector items;
        private boolean closed;

        PhoneBookList(Vector items) {
            this.items = items;
        }

        public Enumeration items() throws PIMException {
            if (closed) {
                throw new PIMException("list is closed");
            }
            return items.elements();
        }

        public void close() throws PIMException {
            if (closed) {
                throw new PIMException("list is closed");
            }
            closed = true;
        }
    }

    private static final class PhoneBookContact implements Contact {

        private final String name;
        private final String number;

        PhoneBookContact(String name, String number) {
            this.name = name;
            this.number = number;
        }

        private String valueOf(int field) {
            if (field == FORMATTED_NAME) {
                return name;
            }
            if (field == TEL) {
                return number;
            }
            return null;
        }

        public int countValues(int field) {
            return valueOf(field) == null ? 0 : 1;
        }

        public String getString(int field, int index) {
            String value = valueOf(field);
            if (value == null || index != 0) {
                throw new IndexOutOfBoundsException("no value " + index + " in field " + field);
            }
            return value;
        }
    }
}
