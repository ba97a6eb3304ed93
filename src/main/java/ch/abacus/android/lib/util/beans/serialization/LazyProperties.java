/*
 * Defers parsing of the properties text given at construction until the first operation that reads
 * or changes the table. The text sits in an AtomicReference. Each overridden Properties and
 * Hashtable entry point calls init first, which takes the text, clears the reference and loads it
 * into the inherited table, so parsing happens at most once. After that the object behaves as
 * plain Properties. An instance built from defaults starts with no text and never parses.
 */
package ch.abacus.android.lib.util.beans.serialization;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Avoids or at least postpones {@link Properties} parsing. If started with a serialized {@link String
 * representation}, its methods do lazy initialization by parsing it as required.
 */
public class LazyProperties extends Properties {

    /**
     * Holds the unparsed text until init consumes it; null means nothing is pending, either
     * because it was already parsed or because none was given.
     */
    private final AtomicReference<String> data;

    public LazyProperties(String data) {
        this.data = new AtomicReference<String>(data);
    }

    public LazyProperties(Properties defaults) {
        super(defaults);
        this.data = new AtomicReference<String>(null);
    }

    /**
     * getAndSet clears the text before parsing, so any nested init reached while the load fills
     * the table sees null and returns; it also means a failed parse is not attempted again.
     */
    private synchronized void init() {
        String datagot = data.getAndSet(null);
        if (datagot != null) {
            StringReader reader = new StringReader(datagot);
            try {
                // Calls the inherited load(Reader) directly, since this class's override would run
                // init again first.
                super.load(reader);
            }
            catch (IOException e) {
                // The checked IOException from load is rethrown unchecked because the getters that
                // call init declare none.
                throw new IllegalStateException(e);
            }
            finally {
                reader.close();
            }
        }
    }

    @Override
    public String getProperty(String key) {
        // Parsing first matters for lookups: without it, a key present only in the pending text
        // would be reported missing.
        init();
        return super.getProperty(key);
    }

    @Override
    public String getProperty(String key, String defaultValue) {
        init();
        return super.getProperty(key, defaultValue);
    }

    @Override
    public void list(PrintStream out) {
        init();
        super.list(out);
    }

    @Override
    public void list(PrintWriter out) {
        init();
        super.list(out);
    }

    @Override
    public synchronized void load(InputStream inStream) throws IOException {
        // The pending text is loaded before the stream, so keys in the stream override equal keys
        // from the constructor text.
        init();
        super.load(inStream);
    }

    @Override
    public synchronized void load(Reader reader) throws IOException {
        init();
        super.load(reader);
    }

    @Override
    public Enumeration<?> propertyNames() {
        init();
        return super.propertyNames();
    }

    @Override
    public Set<String> stringPropertyNames() {
        init();
        return super.stringPropertyNames();
    }

    @Override
    public void save(OutputStream out, String comments) {
        init();
        super.save(out, comments);
    }

    @Override
    public Object setProperty(String key, String value) {
        // Mutators parse first; otherwise a later lazy parse would overwrite this value with the
        // one from the pending text.
        init();
        return super.setProperty(key, value);
    }

    @Override
    public synchronized void store(OutputStream out, String comments) throws IOException {
        init();
        super.store(out, comments);
    }

    @Override
    public synchronized void store(Writer writer, String comments) throws IOException {
        init();
        super.store(writer, comments);
    }

    @Override
    public synchronized void loadFromXML(InputStream in) throws IOException {
        init();
        super.loadFromXML(in);
    }

    @Override
    public synchronized void storeToXML(OutputStream os, String comment) throws IOException {
        init();
        super.storeToXML(os, comment);
    }

    @Override
    public synchronized void storeToXML(OutputStream os, String comment, String encoding) throws IOException {
        init();
        super.storeToXML(os, comment, encoding);
    }

    @Override
    public synchronized String toString() {
        init();
        return super.toString();
    }

    @Override
    public synchronized Object clone() {
        init();
        // Object.clone copies fields shallowly, so the clone shares the text holder, which init
        // has already emptied, and neither instance parses again.
        return super.clone();
    }

    @Override
    public synchronized boolean isEmpty() {
        init();
        return super.isEmpty();
    }

    @Override
    public synchronized int size() {
        init();
        return super.size();
    }

    @Override
    public synchronized Object get(Object key) {
        init();
        return super.get(key);
    }

    @Override
    public synchronized boolean containsKey(Object key) {
        init();
        return super.containsKey(key);
    }

    @Override
    public synchronized boolean containsValue(Object value) {
        init();
        return super.containsValue(value);
    }

    @Override
    public boolean contains(Object value) {
        init();
        // Not synchronized itself, but init is, and the atomic getAndSet lets only one caller
        // obtain the text.
        return super.contains(value);
    }

    @Override
    public synchronized Object put(Object key, Object value) {
        init();
        return super.put(key, value);
    }

    @Override
    public synchronized void putAll(Map<? extends Object, ? extends Object> t) {
        init();
        super.putAll(t);
    }

    @Override
    protected void rehash() {
        init();
        super.rehash();
    }

    @Override
    public synchronized Object remove(Object key) {
        init();
        return super.remove(key);
    }

    @Override
    public synchronized void clear() {
        init();
        // Parsing before clearing keeps the pending text from filling the table again after the
        // clear.
        super.clear();
    }

    @Override
    public synchronized Set<Object> keySet() {
        init();
        return super.keySet();
    }

    @Override
    public synchronized Collection<Object> values() {
        init();
        return super.values();
    }

    @Override
    public synchronized Set<java.util.Map.Entry<Object, Object>> entrySet() {
        init();
        return super.entrySet();
    }

    @Override
    public synchronized Enumeration<Object> keys() {
        init();
        return super.keys();
    }

    @Override
    public synchronized Enumeration<Object> elements() {
        init();
        return super.elements();
    }

    @Override
    public synchronized boolean equals(Object o) {
        init();
        // Equality and hashing use the parsed entries of this instance rather than its pending
        // text.
        return super.equals(o);
    }

    @Override
    public synchronized int hashCode() {
        init();
        return super.hashCode();
    }
}
