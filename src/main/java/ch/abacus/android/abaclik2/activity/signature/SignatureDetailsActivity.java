/*
 * Screen where the user draws a signature and types a name, returning both to the caller as a
 * parcelable Data. A caller builds the launch intent with createIntent and reads the answer with
 * getResult. onCreate prefills the name and drawing from the passed Data, or takes the drawing
 * from a file that onSaveInstanceState wrote before recreation. The accept action validates the
 * input, writes the drawing to a new attachment file and returns a Data holding the name and that
 * file.
 */
package ch.abacus.android.abaclik2.activity.signature;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.widget.TextView;

import butterknife.BindView;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.base.AbaCliKActivity;
import ch.abacus.android.abaclik2.persistence.FileStore;
import ch.abacus.android.abaclik2.util.android.ImageUtils;
import ch.abacus.android.abaclik2.widget.DrawView;
import ch.abacus.android.lib.annotation.InjectContent;
import ch.abacus.android.lib.util.StringUtils;

import io.zerocopy.json.validator.SchemaViolation;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

@InjectContent(R.layout.activity_signature_details)
public class SignatureDetailsActivity extends AbaCliKActivity {

  private static final String TAG = SignatureDetailsActivity.class.getName();

  public static final String STATE_TEMP_BITMAP_FILE = TAG + ":tempBitmapFile";

  /**
   * The extra and the result key hold the same string; they are read from different intents, the
   * launch intent and the result intent, so they do not collide.
   */
  public static final String EXTRA_DATA = TAG + ":data";

  public static final String RESULT_DATA = TAG + ":data";

  private static final String FILE_SUFFIX = "_Signature.jpg";

  @Inject
  FileStore fileStore;

  @BindView(R.id.signature_draw_view)
  DrawView signatureDrawView;

  @BindView(R.id.signature_name)
  TextView signatureName;

  public static Intent createIntent(Context context, Data data) {
    Intent intent = new Intent(context, SignatureDetailsActivity.class);
    intent.putExtra(EXTRA_DATA, data);
    return intent;
  }

  public static Data getResult(Intent intent) {
    return intent.getParcelableExtra(RESULT_DATA);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The drawing to show comes from one of two sources: the file in the passed Data or the
    // temporary file named in the saved state.
    File tmpBitmapFile = null;
    File stateBitmapFile = null;
    String tempBitmapFilePath;
    if (savedInstanceState != null
        && (tempBitmapFilePath = savedInstanceState.getString(STATE_TEMP_BITMAP_FILE)) != null) {
      stateBitmapFile = new File(tempBitmapFilePath);
    }

    Data data = getIntent().getParcelableExtra(EXTRA_DATA);
    if (data != null) {
      signatureName.setText(data.getName());
      tmpBitmapFile = data.getTmpBitmapFile();
    }
    else {
      // Without passed Data the name starts blank, and only a saved drawing can fill the canvas.
      signatureName.setText("");
    }
    // A drawing saved with the instance state takes precedence over the passed-in one
    if (stateBitmapFile != null) {
      tmpBitmapFile = stateBitmapFile;
    }

    if (tmpBitmapFile != null) {
      try {
        // A load failure is only logged, so a missing or unreadable file does not stop the screen
        // from opening.
        signatureDrawView.loadBitmap(tmpBitmapFile);
      }
      catch (Exception e) {
        Log.e(TAG, "Could not load signature bitmap: " + tmpBitmapFile.getPath());
      }
    }

    // Only the temporary state file is deleted once read; the file from the passed Data is left in
    // place.
    if (stateBitmapFile != null && !stateBitmapFile.delete()) {
      Log.e(TAG, "Failed to delete: " + stateBitmapFile.getPath());
    }

    getOptionsActionMap().appendAction(R.drawable.ic_action_accept, R.string.action_accept,
                                       new Runnable() {

                                         @Override
                                         public void run() {
                                           // The result is built fresh, so its id stays null even
                                           // when the launch Data carried one, and the launch file
                                           // is not reused.
                                           Data data = new Data();
                                           data.setName(signatureName.getText().toString());
                                           if (validate(data)) {
                                             // The attachment file is created only after
                                             // validation passes, so rejected input creates no
                                             // file.
                                             File tmpBitmapFile = fileStore.newAttachmentFile(FILE_SUFFIX);
                                             data.setTmpBitmapFile(tmpBitmapFile);
                                             signatureDrawView.saveBitmap(tmpBitmapFile);
                                             Intent result = new Intent();
                                             result.putExtra(RESULT_DATA, data);
                                             setResult(RESULT_OK, result);
                                             finish();
                                           }
                                         }

                                       });
  }

  @Override
  protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);

    // An empty drawing is not saved, so after recreation onCreate falls back to the passed Data's
    // file.
    if (!signatureDrawView.isEmpty()) {
      // Every save uses the same temporary name, signature.png, and onCreate deletes that file
      // after loading it.
      File tempBitmapFile = fileStore.getTempFile("signature.png");
      signatureDrawView.saveBitmap(tempBitmapFile);
      outState.putString(STATE_TEMP_BITMAP_FILE, tempBitmapFile.getPath());
    }
  }

  private boolean validate(Data data) {
    // Both checks run before anything is shown, so a missing name and a missing drawing are
    // reported together in one message.
    List<SchemaViolation> violations = new ArrayList<SchemaViolation>();

    if (StringUtils.isNullOrBlank(data.getName())) {
      SchemaViolation violation = new SchemaViolation();
      violation.nonLocalizedMessage(getResources().getString(R.string.validation_error_missing_signature_name));
      violations.add(violation);
    }
    if (signatureDrawView.isEmpty()) {
      SchemaViolation violation = new SchemaViolation();
      violation.nonLocalizedMessage(getResources().getString(R.string.validation_error_missing_signature));
      violations.add(violation);
    }

    if (!violations.isEmpty()) {
      showValidationMessage(this, null, violations);
    }

    // True only when the name is not blank and the drawing is not empty.
    return violations.isEmpty();
  }

  /**
   * Carries a signature between screens: an optional id, the name and the file holding the
   * drawing.
   */
  public static class Data implements Parcelable {

    private Long         id;
    private String       name;
    private File         tmpBitmapFile;

    public Long getId() {
      return id;
    }

    public void setId(Long id) {
      this.id = id;
    }

    public String getName() {
      return name;
    }

    public void setName(String name) {
      this.name = name;
    }

    public File getTmpBitmapFile() {
      return tmpBitmapFile;
    }

    public void setTmpBitmapFile(File tmpBitmapFile) {
      this.tmpBitmapFile = tmpBitmapFile;
    }

    /**
     * Decodes the drawing file for the given target size through ImageUtils, passing false and
     * null for the remaining arguments.
     */
    public Bitmap loadBitmap(int targetWidth, int targetHeight) throws IOException {
      return ImageUtils.createBitmap(tmpBitmapFile, targetWidth, targetHeight, false, null);
    }

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      // The write order, id, then name, then file path, must match the reads in CREATOR;
      // writeSerializable also carries a null id.
      dest.writeSerializable(id);
      dest.writeString(name);
      if (tmpBitmapFile != null) {
        dest.writeString(tmpBitmapFile.getAbsolutePath());
      }
      else {
        // A null string stands for no file and is read back as a null File.
        dest.writeString(null);
      }
    }

    public static final Parcelable.Creator<Data> CREATOR = new Parcelable.Creator<Data>() {

                                                           public Data createFromParcel(Parcel in) {
                                                             Data out = new Data();
                                                             out.setId((Long) in.readSerializable());
                                                             out.setName(in.readString());
                                                             String tmpBitmapFilePath = in.readString();
                                                             // Rebuilds the File from the absolute path written
                                                             // in writeToParcel, keeping null as null.
                                                             out.setTmpBitmapFile(tmpBitmapFilePath != null ? new File(tmpBitmapFilePath) : null);
                                                             return out;
                                                           }

                                                           public Data[] newArray(int size) {
                                                             return new Data[size];
                                                           }
                                                         };
  }

}
