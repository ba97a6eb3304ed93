package ch.abacus.android.lib.util.android;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;

import java.util.ArrayList;

/**
 * Builds intents to send e-mails.
 */
public class MailUtils {

    private MailUtils() {
    }

    public enum MessageType {
        /** Plain text body. */
        TEXT_MAIL,
        /** HTML body. */
        HTML_MAIL
    }

    /**
     * Builds the send intent of an e-mail and wraps it in a chooser.
     *
     * @param context          the context
     * @param title            the title of the chooser (string resource)
     * @param messageType      the type of the body
     * @param to               the recipients, may be null
     * @param cc               the carbon copy recipients, may be null
     * @param bcc              the blind carbon copy recipients, may be null
     * @param subject          the subject, may be null
     * @param text             the body, may be null
     * @param attachments      content URIs of the attachments, may be null
     * @param includeOtherApps true to offer every app that can receive the content, false to offer only e-mail apps
     *                         (apps handling {@code mailto:})
     * @return the chooser intent
     */
    public static Intent createCustomChooserIntent(Context context, int title, MessageType messageType, String[] to,
            String[] cc, String[] bcc, String subject, CharSequence text, ArrayList<Uri> attachments,
            boolean includeOtherApps) {
        final Intent sendIntent = createSendIntent(messageType, to, cc, bcc, subject, text, attachments);

        // Only e-mail apps (those handling mailto:) resolve a send intent with this selector.
        if (!includeOtherApps) {
            sendIntent.setSelector(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")));
        }
        return Intent.createChooser(sendIntent, context.getText(title));
    }

    private static Intent createSendIntent(MessageType messageType, String[] to, String[] cc, String[] bcc,
            String subject, CharSequence text, ArrayList<Uri> attachments) {
        final Intent intent;
        if (attachments != null && attachments.size() > 1) {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, attachments);
        } else {
            intent = new Intent(Intent.ACTION_SEND);
            if (attachments != null && attachments.size() == 1) {
                intent.putExtra(Intent.EXTRA_STREAM, attachments.get(0));
            }
        }
        if (attachments != null && !attachments.isEmpty()) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        if (to != null) {
            intent.putExtra(Intent.EXTRA_EMAIL, to);
        }
        if (cc != null) {
            intent.putExtra(Intent.EXTRA_CC, cc);
        }
        if (bcc != null) {
            intent.putExtra(Intent.EXTRA_BCC, bcc);
        }
        if (subject != null) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        }

        switch (messageType) {
            case HTML_MAIL:
                intent.setType("text/html");
                if (text != null) {
                    intent.putExtra(Intent.EXTRA_HTML_TEXT, text.toString());
                    intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(text.toString(), Html.FROM_HTML_MODE_LEGACY));
                }
                break;
            case TEXT_MAIL:
            default:
                intent.setType("text/plain");
                if (text != null) {
                    intent.putExtra(Intent.EXTRA_TEXT, text);
                }
                break;
        }
        return intent;
    }

}
