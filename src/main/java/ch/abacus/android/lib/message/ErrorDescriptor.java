package ch.abacus.android.lib.message;

import android.content.Context;

/**
 * Describes an error: a {@link Status} with the throwable that caused it.
 */
public class ErrorDescriptor implements Status {

    private final Type type;

    private final int message;

    private final Throwable throwable;

    public ErrorDescriptor(Type type, int message, Throwable throwable) {
        this.type = type;
        this.message = message;
        this.throwable = throwable;
    }

    @Override
    public Type getType() {
        return type;
    }

    @Override
    public int getMessage() {
        return message;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    /**
     * Appends the human readable text of the status: the message, then for an error descriptor the messages of its
     * throwable and of the throwable's causes, each on a line of its own. Lines after the first are indented by the
     * given number of levels (two spaces each) plus one more level for every cause.
     */
    public static void print(Context context, StringBuilder out, Status status, int indent) {
        if (status == null) {
            return;
        }
        int lines = 0;
        if (status.getMessage() != 0) {
            out.append(context.getText(status.getMessage()));
            lines++;
        }
        if (status instanceof ErrorDescriptor) {
            int level = indent;
            String previous = null;
            for (Throwable t = ((ErrorDescriptor) status).getThrowable(); t != null; t = t.getCause()) {
                String text = t.getLocalizedMessage();
                if (text == null || text.trim().isEmpty()) {
                    text = t.getClass().getSimpleName();
                }
                // A wrapping exception often repeats the message of its cause; it is written once.
                if (!text.equals(previous)) {
                    if (lines > 0) {
                        out.append('\n');
                        for (int i = 0; i < level; i++) {
                            out.append("  ");
                        }
                    }
                    out.append(text);
                    lines++;
                    level++;
                }
                previous = text;
                if (t.getCause() == t) {
                    break;
                }
            }
        }
        if (lines == 0) {
            out.append(status.getType().name());
        }
    }

    @Override
    public String toString() {
        return "ErrorDescriptor{type=" + type + ", message=" + message + ", throwable=" + throwable + "}";
    }

}
