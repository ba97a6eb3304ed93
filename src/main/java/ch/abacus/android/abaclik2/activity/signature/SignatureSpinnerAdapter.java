/*
 * Lists signatures as rows that show a name and a thumbnail, each row inside a slider that can
 * reveal a clear button. The adapter creates SignatureViewHolder rows, and setActionListener
 * registers one ItemActionListener for that holder type. A tap on the slider reports onClick, and
 * a tap on the clear button reports onClear, each with the row's current item. bind redraws a row
 * for a Data item. For null it shows a no-signature placeholder with the clear button toggled off.
 */
package ch.abacus.android.abaclik2.activity.signature;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.lib.annotation.InjectContent;
import ch.abacus.android.lib.util.DisplayUtils;
import ch.abacus.android.lib.viewmodel.butterknife.ButterKnifeItemViewHolder;
import ch.abacus.android.lib.viewmodel.itemview.ItemViewAdapter;
import ch.abacus.android.lib.widget.IconButton;
import ch.abacus.android.lib.widget.LayerSliderLayout;

public class SignatureSpinnerAdapter extends ItemViewAdapter<SignatureDetailsActivity.Data> {

  private static final String TAG = SignatureSpinnerAdapter.class.getName();

  /**
   * Adds a clear callback to the library's item listener, which supplies onClick.
   */
  public interface ItemActionListener extends
      ch.abacus.android.lib.viewmodel.ItemActionListener<SignatureDetailsActivity.Data> {

    void onClear (View v, SignatureDetailsActivity.Data item);

  }

  public SignatureSpinnerAdapter(Context context) {
    super(context, SignatureViewHolder.class);
  }

  public void setActionListener(ItemActionListener actionListener) {
    setViewHolderListener(SignatureViewHolder.class, actionListener);
  }

  @InjectContent(R.layout.signature_spinner_row)
  public static class SignatureViewHolder extends
      ButterKnifeItemViewHolder<SignatureDetailsActivity.Data, SignatureSpinnerAdapter.ItemActionListener> {

    @BindView(R.id.slider)
    LayerSliderLayout     slider;

    @BindView(R.id.name_text)
    TextView           nameText;

    @BindView(R.id.singature_thumbnail_imageview)
    ImageView          signatureIcon;

    @BindView(R.id.clear_button)
    IconButton         clearButton;

    public SignatureViewHolder(View itemView) {
      super(itemView);
      // Both click handlers fetch the listener and the item when the click happens, not when the
      // row is built, so they follow later rebinding and listener changes.
      slider.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          if (getListener() != null) {
            getListener().onClick(v, getItem());
          }
        }

      });
      clearButton.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          if (getListener() != null) {
            getListener().onClear(v, getItem());
          }
          // The slider is closed even when no listener is set.
          slider.close();
        }

      });
    }

    @Override
    public void bind(SignatureDetailsActivity.Data data) {
      // Resetting first keeps a reused row from showing the previous item's slider state.
      slider.reset();
      if (data != null) {
        nameText.setText(data.getName());
        // Create thumbnail
        try {
          Rect displayFrame = new Rect();
          itemView.getWindowVisibleDisplayFrame(displayFrame);
          // The thumbnail is bounded by the window's visible width and a height of 64 dp converted
          // to pixels.
          Bitmap bitmap = data.loadBitmap(displayFrame.width(), (int) DisplayUtils.dpToPx(64));
          signatureIcon.setImageBitmap(bitmap);
          signatureIcon.setVisibility(View.VISIBLE);
        }
        catch (Exception e) {
          // A failed thumbnail is logged and the icon is cleared; the name is still shown.
          Log.e(TAG, "Could not load signature bitmap thumbnail.");
          signatureIcon.setImageBitmap(null);
          signatureIcon.setVisibility(View.GONE);
        }
      }
      else {
        resetData();
      }

      // The clear button is offered only for a real item; the placeholder row has nothing to
      // clear.
      slider.toggleChild(clearButton, data == null ? false : true);
    }

    /**
     * Shows the no-signature text and hides the thumbnail; used when the item is null.
     */
    private void resetData() {
      nameText.setText(itemView.getContext().getString(R.string.no_signature));
      signatureIcon.setImageBitmap(null);
      signatureIcon.setVisibility(View.GONE);
    }

  }

}
