/*
 * Serves files through a FileProvider whose URIs carry a readable display name as their last path
 * segment. When a URI is made for a file, the path strategy looks up the dossier document or
 * messaging attachment record for that file and appends its name. When a URI comes back in, it
 * strips that name again before resolving the file. getActualName reports the same last segment as
 * the file name. Both record stores are created lazily, each on a new DaoSession without an
 * identity scope.
 */
package ch.abacus.android.abaclik2.export;

import android.content.Context;
import android.content.UriMatcher;
import android.net.Uri;

import ch.abacus.android.abaclik2.application.AbaClikApplicationModule;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abainbox.data.MessagingAttachment;
import ch.abacus.android.abainbox.store.AttachmentStore;
import ch.abacus.android.abainbox.store.DossierDocumentStore;
import ch.abacus.android.abainbox.util.AttachmentType;
import ch.abacus.android.lib.util.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * FileProvider that serves dossier documents and messaging attachments under
 * their display names by appending the name as an extra path segment.
 */
public class AbaClikFileProvider extends ExtensibleFileProvider {
    /**
     * @param uri the URI to return information for.
     * @param path the file that the URI is pointing to.
     * @return the filename for the provided file
     */
    @Override
    protected String getActualName(Uri uri, File path) {

        // get the last segment of the URI path and use that instead of the temp file name
        List<String> segments = uri.getPathSegments();
        // After toExternalUri this last segment is the appended display name, not the file's
        // stored name. An empty path falls back to the base behaviour.
        if (segments.size() > 0) {
            return segments.get(segments.size() - 1);
        } else {
            return super.getActualName(uri, path);
        }
    }

    @Override
    protected ExtensibleFileProvider.SimplePathStrategy createPathStrategy(Context context, String authority) {
        return new URIRewritePathStrategy(authority) {


            // The codes run from 1 to 8 and so never clash with UriMatcher.NO_MATCH, which is -1.
            private static final int ESS = 1;
            private static final int ESS_ACCOUNT = ESS + 1;
            private static final int ESS_ACCOUNT_DOSSIERS = ESS_ACCOUNT + 1;
            private static final int ESS_ACCOUNT_DOSSIER_DOCUMENT = ESS_ACCOUNT_DOSSIERS + 1;
            private static final int ESS_ACCOUNT_DOSSIER_DOCUMENT_ALIASED = ESS_ACCOUNT_DOSSIER_DOCUMENT + 1;
            private static final int ESS_ACCOUNT_MESSAGING_ATTACHMEMTS = ESS_ACCOUNT_DOSSIER_DOCUMENT_ALIASED + 1;
            private static final int ESS_ACCOUNT_MESSAGING_ATTACHNEMT = ESS_ACCOUNT_MESSAGING_ATTACHMEMTS + 1;
            private static final int ESS_ACCOUNT_MESSAGING_ATTACHNEMT_ALIASED = ESS_ACCOUNT_MESSAGING_ATTACHNEMT + 1;


            final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);


            {
                // The # wildcard only matches digits, so path segment 1 always parses as a long
                // account id. Each * matches exactly one segment, so the ALIASED forms are the
                // file forms plus one trailing name segment.
                matcher.addURI(authority, "ess", ESS);
                matcher.addURI(authority, "ess/#", ESS_ACCOUNT);
                matcher.addURI(authority, "ess/#/DossierDocuments", ESS_ACCOUNT_DOSSIERS);
                matcher.addURI(authority, "ess/#/DossierDocuments/*", ESS_ACCOUNT_DOSSIER_DOCUMENT);
                matcher.addURI(authority, "ess/#/DossierDocuments/*/*", ESS_ACCOUNT_DOSSIER_DOCUMENT_ALIASED);
                matcher.addURI(authority, "ess/#/MessagingAttachments", ESS_ACCOUNT_MESSAGING_ATTACHMEMTS);
                matcher.addURI(authority, "ess/#/MessagingAttachments/*", ESS_ACCOUNT_MESSAGING_ATTACHNEMT);
                matcher.addURI(authority, "ess/#/MessagingAttachments/*/*", ESS_ACCOUNT_MESSAGING_ATTACHNEMT_ALIASED);
            }


            private DossierDocumentStore dossierDocumentStore;

            // Synchronized so that concurrent provider calls create only one store. The same holds
            // for getAttachmentStore.
            private synchronized DossierDocumentStore getDocumentStore() {
                if (dossierDocumentStore == null) {
                    DaoSession daoSession = AbaClikApplicationModule.getDaoMasterInstance(context)
                            .newSession(IdentityScopeType.None);
                    dossierDocumentStore = new DossierDocumentStore(daoSession, EventBus.getDefault());
                }
                return dossierDocumentStore;
            }

            private AttachmentStore attachmentStore;

            private synchronized AttachmentStore getAttachmentStore() {
                if (attachmentStore == null) {
                    DaoSession daoSession = AbaClikApplicationModule.getDaoMasterInstance(context)
                            .newSession(IdentityScopeType.None);
                    attachmentStore = new AttachmentStore(daoSession, EventBus.getDefault());
                }
                return attachmentStore;
            }

            // appends the display name of the document or attachment as last path segment
            @Override
            protected Uri toExternalUri(File file, Uri internalUri) {
                // URIs outside these patterns pass through unchanged. A matching pattern other
                // than the two file forms, such as ess/5, throws IllegalArgumentException.
                int matchType = matcher.match(internalUri);
                if (matchType == UriMatcher.NO_MATCH) {
                    return internalUri;
                }

                switch (matchType) {
                    case ESS_ACCOUNT_DOSSIER_DOCUMENT: {
                        // The account id from segment 1 and the file together select the record,
                        // e.g. ess/5/DossierDocuments/abc with a document named "Report.pdf"
                        // becomes ess/5/DossierDocuments/abc/Report.pdf.
                        long id = Long.parseLong(internalUri.getPathSegments().get(1));
                        String name = getDocumentStore().loadByFile(id, file).getName();
                        Uri.Builder builder = new Uri.Builder();
                        builder.scheme(internalUri.getScheme())
                                .authority(internalUri.getAuthority())
                                .encodedPath(internalUri.getEncodedPath());
                        if (name != null) {
                            // appendPath encodes the name, so spaces or slashes in it stay inside
                            // the single last segment.
                            builder.appendPath(name);
                        }
                        builder.query(internalUri.getQuery())
                                .fragment(internalUri.getFragment());

                        return builder.build();
                    }
                    case ESS_ACCOUNT_MESSAGING_ATTACHNEMT: {
                        long id = Long.parseLong(internalUri.getPathSegments().get(1));
                        MessagingAttachment ma = getAttachmentStore().loadByFile(id, file);
                        // An attachment with no record for this file yields a null URI.
                        if (ma == null) {
                            return null;
                        }
                        String name = ma.getName();
                        // An empty display name falls back to the stored data file name.
                        if (name == null || name.isEmpty()) {
                            name = ma.getDataFileName();
                        }
                        AttachmentType filetype = AttachmentType.fromDbValue(ma.getType());
                        if (filetype != null) {
                            String extension = filetype.getFileExtension();
                            // The extension is added only when missing, e.g. "scan" with extension
                            // "ext" becomes "scan.ext", while "scan.ext" stays as it is.
                            if (extension != null && !name.endsWith("." + extension)) {
                                name = name + "." + extension;
                            }
                        }
                        Uri.Builder builder = new Uri.Builder();

                        builder.scheme(internalUri.getScheme())
                                .authority(internalUri.getAuthority())
                                .encodedPath(internalUri.getEncodedPath());
                        if (name != null) {
                            builder.appendPath(name);
                        }
                        builder.query(internalUri.getQuery())
                                .fragment(internalUri.getFragment());

                        return builder.build();
                    }
                    default:
                        throw new IllegalArgumentException();
                }

            }

            @Override
            protected Uri toInternalUri(Uri externalUri) {
                int matchType = matcher.match(externalUri);
                if (matchType == UriMatcher.NO_MATCH) {
                    return externalUri;
                }
                switch (matchType) {
                    case ESS_ACCOUNT_DOSSIER_DOCUMENT_ALIASED:
                    case ESS_ACCOUNT_MESSAGING_ATTACHNEMT_ALIASED: {
                        List<String> segments = new ArrayList<>(externalUri.getPathSegments());
                        if (segments.size() > 0) {
                            segments.remove(segments.size() - 1); //remove last segment as it is the display name, not part of the file path
                        }
                        // Rebuilds the path from the remaining segments, e.g.
                        // ess/5/MessagingAttachments/f1/Invoice.pdf becomes
                        // ess/5/MessagingAttachments/f1. Scheme, authority, query and fragment are
                        // kept.
                        String path = StringUtils.implode(segments, "/").toString();
                        externalUri = new Uri.Builder()
                                .scheme(externalUri.getScheme())
                                .authority(externalUri.getAuthority())
                                .path(path)
                                .query(externalUri.getQuery())
                                .fragment(externalUri.getFragment()).build();
                    }
                    break;
                    default:
                        throw new IllegalArgumentException();
                }
                return externalUri;
            }
        };
    }

    /**
     * Puts a rewrite step around the base strategy. Outgoing URIs pass through toExternalUri after
     * the base builds them. Incoming URIs pass through toInternalUri before the base resolves
     * them. Subclasses must make toInternalUri undo toExternalUri, or files cannot be found again
     * from the URIs they hand out.
     */
    public static abstract class URIRewritePathStrategy extends SimplePathStrategy {
        public URIRewritePathStrategy(String authority) {
            super(authority);
        }

        @Override
        public Uri getUriForFile(File localPosition) {
            Uri internalUri = super.getUriForFile(localPosition);
            return toExternalUri(localPosition, internalUri);
        }

        @Override
        public File getFileForUri(Uri externalUri) {
            Uri internalUri = toInternalUri(externalUri);
            return super.getFileForUri(internalUri);
        }

        protected abstract Uri toExternalUri(File file, Uri internalUri);

        protected abstract Uri toInternalUri(Uri externalUri);

    }

}
