/*
 * Plain data holder for one captured document: its vendor, receipt, card and payment details plus
 * its pages, each a nested class of public fields with no behaviour.
 */
package ch.abacus.android.abacapture.data;

public class Document {

    public String uniqueId;
    public Vendor vendor;
    public Receipt receipt;
    public Card card;
    public Payment payment;
    /**
     * Each page has its own unique id and content type, separate from the document's id.
     */
    public Page[] pages;

    public static class Vendor {
        public String name;
        public String address;
        public String zipCode;
        public String city;
        public String region;
        public String phone;
    }

    public static class Receipt {
        public String date;
        public String time;
        /**
         * The total is kept as text, so no numeric parsing or rounding happens here.
         */
        public String total;
        public String currency;
    }

    public static class Card {
        public String type;
        public String number;
    }

    public static class Payment {
        public String type;
    }

    public static class Page {
        public String uniqueId;
        public String contentType;
    }

}
