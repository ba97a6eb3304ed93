// Local stand-in for the app's servers, for tests and tries on this machine; it is not part of the app.
package stubs.server;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

/**
 * Local stand-in for the app's servers, for tests and tries on this machine (not app code): writes
 * small but valid PDF files (A4 pages of Helvetica text, JPEG images on their own pages, embedded
 * files) for the reports, dossier documents and signed PDFs the stand-in hands out.
 */
final class Pdf {

    private static final Charset WIN_ANSI = Charset.forName("windows-1252");
    private static final int LINES_PER_PAGE = 52;
    private static final int CHARS_PER_LINE = 90;

    private static final class Page {
        final List<String> lines = new ArrayList<>();
        byte[] jpeg;
        int width;
        int height;
        int components;
    }

    private final String title;
    private final List<Page> pages = new ArrayList<>();
    private final Map<String, byte[]> attachments = new TreeMap<>();

    Pdf(String title) {
        this.title = title;
    }

    /** Adds text, wrapped at word boundaries; pages break when full. */
    Pdf line(String text) {
        if (text == null) {
            text = "";
        }
        List<String> wrapped = new ArrayList<>();
        for (String raw : text.split("\r?\n", -1)) {
            String rest = raw;
            while (rest.length() > CHARS_PER_LINE) {
                int cut = rest.lastIndexOf(' ', CHARS_PER_LINE);
                if (cut <= 0) {
                    cut = CHARS_PER_LINE;
                }
                wrapped.add(rest.substring(0, cut));
                rest = rest.substring(cut).trim();
            }
            wrapped.add(rest);
        }
        for (String l : wrapped) {
            Page p = pages.isEmpty() ? null : pages.get(pages.size() - 1);
            if (p == null || p.jpeg != null || p.lines.size() >= LINES_PER_PAGE) {
                p = new Page();
                pages.add(p);
            }
            p.lines.add(l);
        }
        return this;
    }

    /** Starts a new page for the following lines. */
    Pdf newPage() {
        pages.add(new Page());
        return this;
    }

    /**
     * Adds a JPEG as a page of its own, scaled to fit; returns false (and adds nothing) when the
     * data is no baseline or progressive JPEG.
     */
    boolean jpeg(byte[] data, String caption) {
        int[] info = jpegInfo(data);
        if (info == null) {
            return false;
        }
        Page p = new Page();
        p.jpeg = data;
        p.width = info[0];
        p.height = info[1];
        p.components = info[2];
        if (caption != null) {
            p.lines.add(caption);
        }
        pages.add(p);
        return true;
    }

    /** Embeds a file; it is listed in the document's EmbeddedFiles name tree. */
    Pdf attach(String name, byte[] data) {
        String n = name;
        for (int i = 2; attachments.containsKey(n); i++) {
            n = i + "-" + name;
        }
        attachments.put(n, data);
        return this;
    }

    byte[] build() {
        if (pages.isEmpty()) {
            newPage();
        }
        Writer w = new Writer();
        int catalog = w.reserve();
        int pagesObj = w.reserve();
        int font = w.reserve();
        List<Integer> kids = new ArrayList<>();
        for (Page p : pages) {
            int pageObj = w.reserve();
            kids.add(pageObj);
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            String xobject = "";
            int top = 800;
            if (p.jpeg != null) {
                int image = w.reserve();
                String cs = p.components == 1 ? "/DeviceGray" : p.components == 4 ? "/DeviceCMYK" : "/DeviceRGB";
                w.stream(image, "/Type /XObject /Subtype /Image /Width " + p.width + " /Height " + p.height
                        + " /ColorSpace " + cs + " /BitsPerComponent 8 /Filter /DCTDecode", p.jpeg);
                double scale = Math.min(495.0 / p.width, 680.0 / p.height);
                double iw = p.width * scale;
                double ih = p.height * scale;
                write(content, String.format(java.util.Locale.ROOT, "q %.2f 0 0 %.2f 50 %.2f cm /Im1 Do Q\n", iw, ih, 760 - ih));
                xobject = " /XObject << /Im1 " + image + " 0 R >>";
                top = 800;
            }
            write(content, "BT /F1 10 Tf 14 TL 50 " + top + " Td\n");
            for (String l : p.lines) {
                content.writeBytes(("(" + escape(l) + ") Tj T*\n").getBytes(WIN_ANSI));
            }
            write(content, "ET\n");
            int contents = w.reserve();
            w.stream(contents, "", content.toByteArray());
            w.object(pageObj, "<< /Type /Page /Parent " + pagesObj + " 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 "
                    + font + " 0 R >>" + xobject + " >> /Contents " + contents + " 0 R >>");
        }
        StringBuilder kidList = new StringBuilder();
        for (int k : kids) {
            kidList.append(k).append(" 0 R ");
        }
        w.object(pagesObj, "<< /Type /Pages /Kids [" + kidList + "] /Count " + kids.size() + " >>");
        w.object(font, "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>");
        String names = "";
        if (!attachments.isEmpty()) {
            StringBuilder tree = new StringBuilder();
            for (Map.Entry<String, byte[]> a : attachments.entrySet()) {
                int ef = w.reserve();
                w.stream(ef, "/Type /EmbeddedFile /Params << /Size " + a.getValue().length + " >>", a.getValue());
                int spec = w.reserve();
                String n = "(" + escape(a.getKey()) + ")";
                w.object(spec, "<< /Type /Filespec /F " + n + " /UF " + n + " /EF << /F " + ef + " 0 R >> >>");
                tree.append(n).append(' ').append(spec).append(" 0 R ");
            }
            int nameTree = w.reserve();
            w.object(nameTree, "<< /Names [" + tree + "] >>");
            names = " /Names << /EmbeddedFiles " + nameTree + " 0 R >>";
        }
        w.object(catalog, "<< /Type /Catalog /Pages " + pagesObj + " 0 R" + names + " >>");
        SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        int info = w.reserve();
        w.object(info, "<< /Title (" + escape(title) + ") /Producer (local stand-in server) /CreationDate (D:"
                + f.format(new Date()) + "Z) >>");
        return w.finish(catalog, info);
    }

    private static void write(ByteArrayOutputStream out, String s) {
        out.writeBytes(s.getBytes(StandardCharsets.US_ASCII));
    }

    private static String escape(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '\\' || c == '(' || c == ')') {
                b.append('\\');
            }
            b.append(WIN_ANSI.newEncoder().canEncode(c) && c >= ' ' ? c : '?');
        }
        return b.toString();
    }

    /** Width, height and component count of a JPEG, from its first SOF marker; null if none. */
    static int[] jpegInfo(byte[] d) {
        if (d == null || d.length < 4 || (d[0] & 0xff) != 0xff || (d[1] & 0xff) != 0xd8) {
            return null;
        }
        int i = 2;
        while (i + 9 < d.length) {
            if ((d[i] & 0xff) != 0xff) {
                return null;
            }
            int marker = d[i + 1] & 0xff;
            int len = ((d[i + 2] & 0xff) << 8) | (d[i + 3] & 0xff);
            boolean sof = marker >= 0xc0 && marker <= 0xcf && marker != 0xc4 && marker != 0xc8 && marker != 0xcc;
            if (sof) {
                int h = ((d[i + 5] & 0xff) << 8) | (d[i + 6] & 0xff);
                int w = ((d[i + 7] & 0xff) << 8) | (d[i + 8] & 0xff);
                int c = d[i + 9] & 0xff;
                return w > 0 && h > 0 ? new int[] {w, h, c} : null;
            }
            i += 2 + len;
        }
        return null;
    }

    /** Collects numbered objects and writes them with a cross-reference table. */
    private static final class Writer {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();
        private final List<Integer> offsets = new ArrayList<>();
        private final Map<Integer, byte[]> objects = new TreeMap<>();

        int reserve() {
            offsets.add(0);
            return offsets.size();
        }

        void object(int n, String body) {
            objects.put(n, (n + " 0 obj\n" + body + "\nendobj\n").getBytes(WIN_ANSI));
        }

        void stream(int n, String dict, byte[] data) {
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            o.writeBytes((n + " 0 obj\n<< " + dict + " /Length " + data.length + " >>\nstream\n").getBytes(WIN_ANSI));
            o.writeBytes(data);
            o.writeBytes("\nendstream\nendobj\n".getBytes(StandardCharsets.US_ASCII));
            objects.put(n, o.toByteArray());
        }

        byte[] finish(int root, int info) {
            out.writeBytes("%PDF-1.4\n%\u00e2\u00e3\u00cf\u00d3\n".getBytes(StandardCharsets.ISO_8859_1));
            for (Map.Entry<Integer, byte[]> e : objects.entrySet()) {
                offsets.set(e.getKey() - 1, out.size());
                out.writeBytes(e.getValue());
            }
            int xref = out.size();
            StringBuilder b = new StringBuilder("xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
            for (int off : offsets) {
                b.append(String.format("%010d 00000 n \n", off));
            }
            b.append("trailer\n<< /Size ").append(offsets.size() + 1).append(" /Root ").append(root)
                    .append(" 0 R /Info ").append(info).append(" 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
            out.writeBytes(b.toString().getBytes(StandardCharsets.US_ASCII));
            return out.toByteArray();
        }
    }
}
