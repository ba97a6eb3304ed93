/*
 * Feeds a RecyclerView with the generic attachments of one item, followed by an add-button card
 * while the item can still be edited. attachTo stores the item, works out whether it must be
 * signed and whether the upload service is reachable, then calls refresh to rebuild the list in
 * ascending order. updateAccount recomputes service availability for another account without
 * reloading. Each attachment card shows a file-type icon or a thumbnail, plus a cloud overlay when
 * the service is available; refresh(Long) replaces one attachment and marks it to play the overlay
 * animation once. Both holder types read the outer adapter's injected managers and flags, and
 * report user actions to a single ActionListener.
 */
package ch.abacus.android.abaclik2.activity.document;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.Attachment;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.manager.AbaCliKPreferenceManager;
import ch.abacus.android.abaclik2.manager.ItemManager;
import ch.abacus.android.abaclik2.persistence.FileStore;
import ch.abacus.android.abaclik2.signing.PdfSigner;
import ch.abacus.android.abaclik2.widget.SimplePopupMenu;
import ch.abacus.android.lib.annotation.InjectContent;
import ch.abacus.android.lib.injection.ObjectGraphHolder;
import ch.abacus.android.lib.util.android.Action;
import ch.abacus.android.lib.util.android.MimeUtils;
import ch.abacus.android.lib.viewmodel.butterknife.ButterKnifeViewHolder;
import ch.abacus.android.lib.viewmodel.recyclerview.InjectedViewHolder;
import ch.abacus.android.lib.viewmodel.recyclerview.RecyclerViewAdapter;
import ch.abacus.android.persistence.Order;

import com.google.common.net.MediaType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

public class AttachmentsAdapter extends RecyclerViewAdapter<Object, Object> {

    private static final String TAG = AttachmentsAdapter.class.getName();

    @Inject
    FileStore fileStore;
    @Inject
    ItemManager itemManager;
    @Inject
    AbaCliKAccountManager abaCliKAccountManager;
    @Inject
    AbaCliKPreferenceManager preferenceManager;

    private ch.abacus.android.abaclik2.data.Item item;

    /**
     * The holders call isEditable() at click time, so a change takes effect on existing cards
     * without a rebind. While false, the delete entry is left out and the add card ignores clicks.
     */
    private boolean editable = false;

    private boolean needsToSign;
    /**
     * Set in attachTo and updateAccount. It is true only when the item needs signing and PdfSigner
     * reports the service available, and it decides whether every card shows the cloud overlay.
     */
    private boolean uploadServiceAvailable;

    /**
     * Id of the attachment whose card should animate on its next bind. updateProgress clears it
     * once the animation starts, so the animation plays only once.
     */
    private Long startAnimationId = null;

    /**
     * The context must implement ObjectGraphHolder or the cast throws. Injection runs before the
     * holders are registered, so the managers are set before any card is created.
     */
    public AttachmentsAdapter(Context context) {
        super(context, new ElementComparator(), null);

        ((ObjectGraphHolder) context).getObjectGraph().inject(this);

        // View type 0 is an attachment card and 1 the add card; getElementViewType must return the
        // same numbers.
        setElementViewHolder(0, AttachmentViewHolder.class);
        setElementViewHolder(1, PlusButtonViewHolder.class);
    }

    @Override
    protected int getElementViewType(Object item) {
        if (item instanceof Attachment) {
            return 0;
        } else if (item instanceof PlusButton) {
            return 1;
        }
        // Any other element type yields -1, for which no holder is registered.
        return -1;
    }

    public void setActionListener(ActionListener listener) {
        // The same listener goes to both holder types. It may be null, which every click handler
        // checks.
        setViewHolderListener(AttachmentViewHolder.class, listener);
        setViewHolderListener(PlusButtonViewHolder.class, listener);
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean isEditable() {
        return editable;
    }

    public void attachTo(ch.abacus.android.abaclik2.data.Item item) {
        this.item = item;
        needsToSign = PdfSigner.needsToSign(item);
        // The && short-circuits, so the service check runs only for items that need signing.
        // refresh then rebuilds the list for the new item.
        uploadServiceAvailable = needsToSign && PdfSigner.isServiceAvailable(getContext(), item.getAccount(), abaCliKAccountManager, preferenceManager);
        refresh();
    }

    public void updateAccount(AbaCliKAccount account) {
        uploadServiceAvailable = needsToSign && PdfSigner.isServiceAvailable(getContext(), account, abaCliKAccountManager, preferenceManager);
        // Only the flag changed, not the elements, so a full notify makes every card rebind and
        // redraw its overlay.
        notifyDataSetChanged();
    }

    /**
     * Replaces the first attachment whose id matches with a fresh copy from ItemManager and
     * notifies only that position. If no attachment matches, nothing is redrawn but
     * startAnimationId stays set, so the animation plays whenever that card is next bound. A null
     * id matches nothing.
     */
    public void refresh(Long startAnimationId) {
        this.startAnimationId = startAnimationId;
        List<Object> dataRef = getElements();
        Attachment modifiedAttachment;
        for (int i = 0; i < dataRef.size(); i++) {
            Object model = dataRef.get(i);
            if (model instanceof Attachment) {
                modifiedAttachment = (Attachment) model;
                if (modifiedAttachment.getId().equals(startAnimationId)) {
                    dataRef.set(i, itemManager.getAttachment(item, startAnimationId));
                    notifyElementChanged(i);
                    break;
                }
            }
        }
    }

    /**
     * With no item attached, only the add card is listed. For example, an editable item with two
     * generic attachments yields [attachment, attachment, PlusButton], and a non-editable one
     * yields just the two attachments.
     */
    public void refresh() {
        Long docTempId = item != null ? item.getId() : null;
        List<Object> dataRef = new ArrayList<>();
        if (docTempId != null) {
            dataRef.addAll(itemManager.getAttachments(item, Order.ASC, Attachment.Type.GENERIC, false));
        }
        if (docTempId == null || ch.abacus.android.abaclik2.data.Item.Status.isEditable(item.getStatusEnum())) {
            dataRef.add(new PlusButton());
        }
        setDataByRef(dataRef);
    }

    /**
     * Orders the elements. Identical references compare as 0, a null sorts first, attachments
     * compare by id and two PlusButtons compare as 0; other pairs fall back to equals and
     * otherwise return -1.
     */
    private static class ElementComparator implements Comparator<Object>, Serializable {
        private static final long serialVersionUID = -88246915352446736L;

        @Override
        public int compare(Object first, Object second) {
            if (first == second) {
                return 0;
            } else {
                if (first == null) return -1;
                if (second == null) return 1;

                if (first instanceof Attachment && second instanceof Attachment) {
                    // Both attachments must have an id, because unboxing a null Long throws.
                    return Long.compare(((Attachment) first).getId(), ((Attachment) second).getId());
                }

                if (first instanceof PlusButton && second instanceof PlusButton) return 0;

                if (first.equals(second)) return 0;
                return -1;
            }
        }
    }

    /**
     * Marker element for the add card. It carries no data and is recognised only by its type.
     */
    private static class PlusButton {}

    /**
     * Lists the labels of the given Actions and runs a selected action only when it is a Runnable.
     * For any other action it returns false, leaving the selection unhandled.
     */
    private static class AttachmentPopupMenu extends SimplePopupMenu<Action> {

        public AttachmentPopupMenu(View anchor, List<Action> elements) {
            super(anchor.getContext(), anchor, elements);
        }

        @Override
        protected String createLabel(Action element) {
            return element.getLabel(getContext());
        }

        @Override
        protected boolean onItemSelected(int index, Action element) {
            if (element.getAction() instanceof Runnable) {
                ((Runnable) element.getAction()).run();
                return true;
            }
            return false;
        }
    }

    @InjectContent(R.layout.attachment_card)
    public class AttachmentViewHolder extends ButterKnifeViewHolder<Attachment, ActionListener> {
        @BindView(R.id.attachment_panel)
        View imagePanel;
        @BindView(R.id.attachment_view)
        ImageView imageView;
        @BindView(R.id.attachment_view_overlay)
        ImageView overlayImageView;
        /**
         * Captured once in the constructor, so bind can restore the panel background after a
         * warning drawable has replaced it.
         */
        private final Drawable originalBackground;

        /**
         * The bitmap currently shown, owned by this holder. It is passed to getAttachmentThumbnail
         * as its last argument and recycled when it is replaced or when the holder is recycled.
         */
        private Bitmap bitmap;

        private AnimationDrawable cloudAnimation;

        public AttachmentViewHolder(View view) {
            super(view);
            // The overlay starts hidden; updateProgress sets its state on every bind.
            overlayImageView.setVisibility(View.GONE);
            imagePanel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (getListener() != null) {
                        getListener().onOpen(getItem());
                    }
                }
            });
            imagePanel.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // When the adapter is not editable, the menu is still shown, with no entries.
                    List<Action> elements = new ArrayList<>();

                    if (isEditable()) {
                        elements.add(new Action(
                                        null,
                                        R.string.action_delete,
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                if (getListener() != null) {
                                                    getListener().onDelete(getItem());
                                                }
                                            }
                                        }
                                )
                        );
                    }

                    final AttachmentPopupMenu menu = new AttachmentPopupMenu(view, elements);
                    menu.show();
                    // Returning true consumes the long click, so the open handler does not also
                    // fire.
                    return true;
                }
            });
            originalBackground = imagePanel.getBackground();
        }

        @Override
        public void bind(Attachment element, int position) {
            updateProgress();
            Bitmap bmp = null;
            try {
                MediaType mimeType = MimeUtils.getMimeType(fileStore.getAttachmentFile(element));
                // Spreadsheets and Word files get a fixed icon, and so do PDFs below Lollipop.
                // Every other type, including PDF from Lollipop on, is rendered by
                // getAttachmentThumbnail at 320 by 240. PDF is matched with equals, so a PDF type
                // that carries parameters skips the icon. Any exception leaves bmp null, which
                // later shows the warning background.
                if (mimeType.is(MediaType.MICROSOFT_EXCEL) || mimeType.is(MediaType.OOXML_SHEET)) {
                    bmp = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_attachment_excel);
                } else if (mimeType.is(MediaType.MICROSOFT_WORD) || mimeType.is(MediaType.OOXML_DOCUMENT)) {
                    bmp = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_attachment_word);
                } else if (mimeType.equals(MediaType.PDF) && (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)) {
                    bmp = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.ic_attachment_pdf);
                } else {
                    bmp = fileStore.getAttachmentThumbnail(element, 320, 240, bitmap);
                }
            } catch (Exception e) {
                Log.e(TAG, "Failed to load bitmap", e);
                bmp = null;
            }
            try {
                // The old bitmap is recycled only when the loader returned a different object;
                // recycling the same one would destroy the bitmap about to be shown.
                if (bitmap != null && (bitmap != bmp)) {
                    bitmap.recycle();
                }
                bitmap = bmp;
            } catch (Throwable e) {
                // If the swap fails, the new bitmap is recycled so it is not left unreferenced,
                // and the error is rethrown.
                if (bmp != null) {
                    bmp.recycle();
                }
                throw e;
            }

            if (bmp == null) {
                // the previous bitmap may just have been recycled
                imageView.setImageBitmap(null);
                // A missing image shows the warning drawable as the panel background; the next
                // successful bind puts originalBackground back.
                imagePanel.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.ic_action_warning));
            } else {
                imageView.setImageBitmap(bmp);
                imagePanel.setBackground(originalBackground);
            }
        }

        @Override
        public void recycle() {
            // The image is cleared before the bitmap is recycled, so the view never draws a
            // recycled bitmap.
            imageView.setImageBitmap(null);
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }
            super.recycle();
        }

        /**
         * When the service is available there are three overlay states: the animation for the card
         * matching startAnimationId when its attachment is on external storage, frame 13 for other
         * attachments on external storage, and frame 0 for the rest. For example, with
         * startAnimationId 7, the card of attachment 7 on external storage animates and clears the
         * id, so its next bind shows frame 13.
         */
        private void updateProgress() {
            if (uploadServiceAvailable) {
                boolean onExternalStorage = PdfSigner.isAttachmentOnExternalStorage(getItem());
                if (startAnimationId != null && onExternalStorage && startAnimationId.equals(getItem().getId())) {
                    startAnimationId = null;
                    overlayImageView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_overlay_cloud));
                    // The cast assumes the cloud drawable is an animation drawable; any other
                    // resource type throws here.
                    cloudAnimation = (AnimationDrawable) overlayImageView.getDrawable();
                    overlayImageView.setVisibility(View.VISIBLE);
                    cloudAnimation.start();
                } else if (onExternalStorage) {
                    overlayImageView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_overlay_cloud_frame13));
                    overlayImageView.setVisibility(View.VISIBLE);
                } else {
                    overlayImageView.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_overlay_cloud_frame0));
                    overlayImageView.setVisibility(View.VISIBLE);
                }
            } else {
                overlayImageView.setVisibility(View.GONE);
            }
        }
    }

    @InjectContent(R.layout.attachment_card_plus)
    public class PlusButtonViewHolder extends InjectedViewHolder<PlusButton, ActionListener> {
        public PlusButtonViewHolder(View view) {
            super(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isEditable() && (getListener() != null)) {
                        getListener().onAddClicked();
                    }
                }
            });
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (isEditable() && (getListener() != null)) {
                        getListener().onAddLongClicked();
                    }
                    return true;
                }
            });
        }

        /**
         * Nothing to bind, since the add card shows no data.
         */
        @Override
        public void bind(PlusButton element, int position) {

        }
    }

    /**
     * Attachment cards report open on click and delete from the long-click menu; the add card
     * reports a click or a long click.
     */
    public interface ActionListener {
        void onDelete(Attachment attachment);

        void onOpen(Attachment attachment);

        void onAddClicked();

        void onAddLongClicked();
    }
}
