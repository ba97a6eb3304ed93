/*
 * Builds form rows for process data fields and moves values between those rows and
 * ProcessDataElement objects. newProcessInputView and newProcessDisplayView choose a row layout
 * from the field's radio flag and Type, add the row to the given ViewGroup, set its caption and
 * return only the editor view. The caller keeps that editor and later passes it, with the same
 * field info, to writeValueToView, readView and validateView, which cast it by the same radio flag
 * and Type. Edit buttons on read-only rows and system process rows look up a definition through
 * the injected ProcessDefinitionStore and start EssProcessActivity for a result.
 */
package ch.abacus.android.abainbox.activities.peng.datarecord;

import android.app.Activity;
import android.content.Intent;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abainbox.activities.ess.mydata.EssProcessActivity;
import ch.abacus.android.abainbox.data.ProcessDefinition;
import ch.abacus.android.abainbox.services.peng.ProcessEngineSyncTask;
import ch.abacus.android.abainbox.services.peng.data.ProcessDataElement;
import ch.abacus.android.abainbox.services.peng.data.ProcessDataFieldInfo;
import ch.abacus.android.abainbox.services.peng.data.ProcessDataRadioValue;
import ch.abacus.android.abainbox.services.peng.data.ProcessDataSchema;
import ch.abacus.android.abainbox.services.peng.data.ProcessInputVariable;
import ch.abacus.android.abainbox.store.ProcessDefinitionStore;
import ch.abacus.android.abainbox.util.Constants;
import ch.abacus.android.abainbox.util.ProcessDataRadioValueAdapter;
import ch.abacus.android.abainbox.util.ServerFormatXML;
import ch.abacus.android.abainbox.util.StringUtil;
import ch.abacus.android.abainbox.util.WidgetUtil;

import com.google.common.base.Objects;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.Date;

import javax.inject.Inject;

/**
 * The store field must be injected before newSystemProcessView is called or any edit button is
 * tapped, because both paths call loadSystemProcess on it.
 */
public class ProcessViewBuilder
{
    // ---------------------------------------------------------------------------------------------
    // Constants
    // ---------------------------------------------------------------------------------------------

    private static final String TAG = "ProcessViewBuilder";

    // ---------------------------------------------------------------------------------------------
    // Members
    // ---------------------------------------------------------------------------------------------

    @Inject ProcessDefinitionStore m_ProcessDefinitionStore;

    // ---------------------------------------------------------------------------------------------
    // Public API
    // ---------------------------------------------------------------------------------------------

    public View newProcessInputView(AbaCliKAccount account,
                                    Activity activity,
                                    ViewGroup viewGroup,
                                    int captionColorResId,
                                    ProcessDataFieldInfo fieldInfo)
    {
        // try to map the type
        ProcessInputVariable.Type type = ProcessInputVariable.Type.valueOf(fieldInfo.Type);

        // The Type lookup above runs even for radio fields, so a Type string that names no
        // constant throws IllegalArgumentException before any row is built.
        InputFieldView fieldView;

        // radio dropdown has special appearance
        if (fieldInfo.IsRadio)
        {
            // Radio fields get an interactive spinner whatever their Type. With enabled set to
            // true the spinner receives the radio adapter that readView and validateView later
            // query.
            fieldView = newInputFieldSpinner(account, activity, viewGroup, fieldInfo, true);
        }
        else
        {
            switch (type)
            {
            // Editable Boolean fields use the checkbox row, and readView casts their editor back
            // to CheckBox.
            case Boolean:

                fieldView = newInputFieldCheckbox(activity, viewGroup, fieldInfo, true);
                break;

            case Date:

                // Date fields reuse the single-line text row, and the date input type and picker
                // dialog are added afterwards to the returned editor. The editor in the editable
                // text layout therefore has to be an EditText, or this cast fails.
                fieldView = newInputTextField(account, activity, viewGroup, fieldInfo, true);
                final EditText edittextDate = (EditText)fieldView.editor;
                edittextDate.setInputType(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE);
                WidgetUtil.initDatePickerDialog(edittextDate);
                break;

            // Integer and Long share a digits-only input type. The signed flag is not set, so the
            // keyboard offers no minus key.
            case Integer:
            case Long:

                fieldView = newInputTextField(account, activity, viewGroup, fieldInfo, true);
                final EditText edittextInt = (EditText)fieldView.editor;
                edittextInt.setInputType(InputType.TYPE_CLASS_NUMBER);
                break;

            case Number:

                fieldView = newInputTextField(account, activity, viewGroup, fieldInfo, true);
                final EditText edittextDecimal = (EditText)fieldView.editor;
                // The decimal flag lets the keyboard enter a decimal separator, and turning that
                // text into a number is left to readView through WidgetUtil.
                edittextDecimal.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                break;

            case String:

                // MultiLine only chooses the layout for String fields. Multi-line rows get no
                // special input type here.
                if (fieldInfo.MultiLine)
                    fieldView = newInputFieldMultiLine(activity, viewGroup, fieldInfo, true);
                else
                    fieldView = newInputTextField(account, activity, viewGroup, fieldInfo, true);
                break;

            // Types without a case here return null before anything is added to viewGroup, so
            // callers must check for null. SimpleEditorFragment skips such fields.
            default:
                Log.w(ProcessDataUtil.class.getSimpleName(), "Cannot handle InputVariable type " + type);
                return null;
            }
        }

        // add row to parent
        viewGroup.addView(fieldView.layout);

        // generate caption
        String caption = fieldInfo.DisplayName;
        // A non-blank name is upper-cased and its underscores become spaces, so "start_date" is
        // shown as "START DATE".
        if (!StringUtil.isBlank(caption))
            caption = caption.toUpperCase().replaceAll("_", " ");

        // captionColorResId must be a color resource id, not a color value, because ContextCompat
        // resolves it against the activity.
        fieldView.caption.setTextColor(ContextCompat.getColor(activity, captionColorResId));

        // show text with an asterisk for mandatory fields and modifyable
        if (fieldInfo.Mandatory && ! fieldInfo.ReadOnly)
            fieldView.caption.setText(caption + "*");
        else
            fieldView.caption.setText(caption);

        // disable if read only
        if (fieldInfo.ReadOnly)
            fieldView.editor.setEnabled(false);

        // return the editor field
        return fieldView.editor;

    }

    public View newProcessDisplayView(AbaCliKAccount account,
                                      Activity activity,
                                      ViewGroup viewGroup,
                                      int captionColorResId,
                                      ProcessDataFieldInfo fieldInfo)
    {
        // try to map the type
        ProcessInputVariable.Type type = ProcessInputVariable.Type.valueOf(fieldInfo.Type);

        // The construction follows newProcessInputView, but with enabled set to false, so each
        // helper inflates its read-only *_row layout. Those rows can show an edit button that
        // starts a system process, and no input types or date picker are set on them.
        InputFieldView fieldView;

        // radio dropdown has special appearance
        if (fieldInfo.IsRadio)
        {
            // With enabled set to false no radio adapter is attached to the spinner. The row's
            // edit button is shown only when the field names a system process to edit.
            fieldView = newInputFieldSpinner(account, activity, viewGroup, fieldInfo, false);
        }
        else
        {
            switch (type)
            {
            case Boolean:

                fieldView = newInputFieldCheckbox(activity, viewGroup, fieldInfo, false);
                break;

            // Integer, Long, Number and Date all use the plain read-only text row, and
            // writeValueToView formats their values later.
            case Integer:
            case Long:

                fieldView = newInputTextField(account, activity, viewGroup, fieldInfo, false);
                break;

            case Number:

                fieldView = newInputTextField(account, activity, viewGroup, fieldInfo, false);
                break;

            case Date:

                fieldView = newInputTextField(account, activity, viewGroup, fieldInfo, false);
                break;

            case String:

                if (fieldInfo.MultiLine)
                    fieldView = newInputFieldMultiLine(activity, viewGroup, fieldInfo, false);
                else
                    fieldView = newInputTextField(account, activity, viewGroup, fieldInfo, false);
                break;

            default:
                // As in newProcessInputView, an unhandled type returns null before anything is
                // added to the parent.
                Log.w(ProcessDataUtil.class.getSimpleName(), "Cannot handle InputVariable type " + type);
                return null;
            }
        }

        // add row to parent
        viewGroup.addView(fieldView.layout);

        // generate caption
        String caption = fieldInfo.DisplayName;
        if (!StringUtil.isBlank(caption))
            caption = caption.toUpperCase().replaceAll("_", " ");

        // show caption text
        fieldView.caption.setTextColor(ContextCompat.getColor(activity, captionColorResId));
        // Display captions never get the mandatory asterisk, and the editor is not disabled here,
        // because the *_row layouts are used for the read-only case.
        fieldView.caption.setText(caption);

        // return the editor field
        return fieldView.editor;
    }

    /**
     * Inflates a drill-down row for a nested schema, adds it to viewGroup and returns the TextView
     * that shows the schema's DisplayName.
     */
    public View newDrillDown(Activity activity, final ViewGroup viewGroup, final ProcessDataSchema schema)
    {
        // Passing viewGroup as the parent lets the row's layout params be resolved, and false
        // defers attaching it to the explicit addView below.
        final View result = activity.getLayoutInflater().inflate(R.layout.field_item_drilldown_level, viewGroup, false);
        final TextView textView = (TextView)result.findViewById(R.id.field_item_drilldown_field);
        viewGroup.addView(result);
        textView.setText(schema.DisplayName);
        return textView;
    }

    // ---------------------------------------------------------------------------------------------
    // Implementation: new fields
    // ---------------------------------------------------------------------------------------------

    private static class InputFieldView
    {
        /**
         * The whole inflated row, which the public builders add to the parent ViewGroup.
         */
        View layout;
        /**
         * The label for the field, whose text and colour are set by the public builders.
         */
        TextView caption;
        /**
         * The control that the public builders return, and that writeValueToView, readView and
         * validateView cast according to the field type.
         */
        View editor;
    }

    /**
     * Both checkbox layouts must use the same caption and field ids, because the lookups below do
     * not depend on enabled.
     */
    private InputFieldView newInputFieldCheckbox(Activity activity,
                                                 ViewGroup viewGroup,
                                                 ProcessDataFieldInfo fieldInfo,
                                                 boolean enabled)
    {
        final InputFieldView view = new InputFieldView();

        // create row
        if (enabled)
        {
            view.layout = activity.getLayoutInflater().inflate(R.layout.field_item_checkbox, viewGroup, false);
        }
        else
        {
            view.layout = activity.getLayoutInflater().inflate(R.layout.field_item_checkbox_row, viewGroup, false);
        }

        // get the controls
        view.caption = (TextView)view.layout.findViewById(R.id.field_item_checkbox_caption);
        view.editor = view.layout.findViewById(R.id.field_item_checkbox_field);

        // The read-only checkbox is made non-clickable rather than disabled, and
        // newProcessDisplayView does not disable it either.
        if (!enabled)
        {
            final View edit = view.editor;
            edit.setClickable(false);
        }

        return view;
    }

    /**
     * The editable spinner gets a ProcessDataRadioValueAdapter that also serves as its selection
     * listener, so the adapter sees each selection. readView and validateView later take the
     * chosen value from the adapter's getSelectedValue. The read-only row instead gets an edit
     * button bound to the field's system process.
     */
    private InputFieldView newInputFieldSpinner(final AbaCliKAccount account,
                                                final Activity activity,
                                                ViewGroup viewGroup,
                                                final ProcessDataFieldInfo fieldInfo,
                                                boolean enabled)
    {
        final InputFieldView view = new InputFieldView();

        // create row
        if (enabled)
        {
            view.layout = activity.getLayoutInflater().inflate(R.layout.field_item_spinner, viewGroup, false);
        }
        else
        {
            view.layout = activity.getLayoutInflater().inflate(R.layout.field_item_spinner_row, viewGroup, false);
        }

        // get the controls
        view.caption = (TextView)view.layout.findViewById(R.id.field_item_spinner_caption);

        view.editor = view.layout.findViewById(R.id.field_item_spinner_field);
        if (enabled)
        {
            final Spinner spinner = (Spinner)view.editor;
            final ProcessDataRadioValueAdapter adapter = new ProcessDataRadioValueAdapter(activity, fieldInfo.RadioValues);
            spinner.setAdapter(adapter);
            spinner.setOnItemSelectedListener(adapter);
        }
        else
        {
            // The edit button is hidden when the field has no system process to edit. Otherwise a
            // tap runs startSystemProcess with the captured activity and account.
            final View btnEdit = view.layout.findViewById(R.id.field_item_edit_button);

            final String systemProcess = fieldInfo.getSystemProcessEdit();
            if (StringUtil.isBlank(systemProcess))
            {
                btnEdit.setVisibility(View.GONE);
            }
            else
            {
                btnEdit.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The store lookup happens at tap time, not when the row is built, so a
                        // missing definition is reported only when the user taps the button.
                        startSystemProcess(activity, account, systemProcess);
                    }
                });
                btnEdit.setVisibility(View.VISIBLE);
            }
        }

        return view;
    }

    /**
     * Multi-line rows have no edit button in either mode, and only the choice of layout depends on
     * enabled.
     */
    private InputFieldView newInputFieldMultiLine(Activity activity,
                                                  ViewGroup viewGroup,
                                                  ProcessDataFieldInfo fieldInfo,
                                                  boolean enabled)
    {
        final InputFieldView view = new InputFieldView();

        // create row
        if (enabled)
        {
            view.layout = activity.getLayoutInflater().inflate(R.layout.field_item_multiline_text, viewGroup, false);
        }
        else
        {
            view.layout = activity.getLayoutInflater().inflate(R.layout.field_item_multiline_text_row, viewGroup, false);
        }

        // get the controls
        view.caption = (TextView)view.layout.findViewById(R.id.field_item_multiline_caption);
        // For String fields readView and validateView cast this editor to EditText, so this
        // layout's field has to be one.
        view.editor = view.layout.findViewById(R.id.field_item_multiline_field);

        return view;
    }

    /**
     * Builds a tappable row for a system process but does not add it to viewGroup, so the caller
     * must attach the returned layout.
     */
    public View newSystemProcessView(final AbaCliKAccount account, final Activity activity, final String systemProcess, final ViewGroup viewGroup)
    {
        final View layout = activity.getLayoutInflater().inflate(R.layout.field_item_system_process, viewGroup, false);

        final TextView editor = (TextView)layout.findViewById(R.id.field_item_textview_process);
        // The label is the name of the system process definition loaded from the store, or the
        // system process name itself when the store has no definition.
        final ProcessDefinition processDefinition = m_ProcessDefinitionStore.loadSystemProcess(account, systemProcess);
        editor.setText(processDefinition != null ? processDefinition.getName() : systemProcess);

        // The whole row is the click target. startSystemProcess looks the definition up again, so
        // its result can differ from the lookup used for the label.
        layout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startSystemProcess(activity, account, systemProcess);
            }
        });

        return layout;
    }

    /**
     * Only the read-only row carries an edit button. In editable mode the button is never looked
     * up, so the editable layout need not contain one.
     */
    private InputFieldView newInputTextField(final AbaCliKAccount account,
                                             final Activity activity,
                                             ViewGroup viewGroup,
                                             final ProcessDataFieldInfo fieldInfo,
                                             boolean enabled)
    {

        final InputFieldView view = new InputFieldView();

        // create row
        if (enabled)
        {
            view.layout = activity.getLayoutInflater().inflate(R.layout.field_item_edittext, viewGroup, false);
        }
        else
        {
            view.layout = activity.getLayoutInflater().inflate(R.layout.field_item_edittext_row, viewGroup, false);
            final Button btnEdit = (Button)view.layout.findViewById(R.id.field_item_edit_button);

            final String systemProcess = fieldInfo.getSystemProcessEdit();
            if (StringUtil.isBlank(systemProcess))
            {
                btnEdit.setVisibility(View.GONE);
            }
            else
            {
                btnEdit.setVisibility(View.VISIBLE);
                btnEdit.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        startSystemProcess(activity, account, systemProcess);
                    }
                });
            }
        }

        // get the controls
        view.caption = (TextView)view.layout.findViewById(R.id.field_item_edittext_caption);
        // For Integer, Long, Number, Date and String fields the callers cast this editor to
        // EditText.
        view.editor = view.layout.findViewById(R.id.field_item_edittext_field);

        return view;
    }


    // ---------------------------------------------------------------------------------------------
    // Implementation: Writing values to a view
    // ---------------------------------------------------------------------------------------------

    public void writeValueToView(ProcessDataFieldInfo fieldInfo, String value, View view)
    {
        // Writes a server-format value into the editor that was returned earlier for the same
        // field. The branch is chosen first by the radio flag and Type and then by the concrete
        // view class, and views of other classes are left untouched.
        if (fieldInfo.IsRadio)
        {
            if (view instanceof Spinner)
            {
                final Spinner spinner = (Spinner)view;
                final ProcessDataRadioValueAdapter adapter = (ProcessDataRadioValueAdapter)spinner.getAdapter();
                // getPosition returns -1 for a value that is not in the radio list, and in that
                // case the current selection is kept rather than cleared.
                final int pos = adapter.getPosition(value);
                if (pos != -1)
                    spinner.setSelection(pos);
            }
            else if (view instanceof TextView)
            {
                final TextView textview = (TextView)view;
                // The loop does not stop at the first match, so with duplicate values the last
                // matching display name wins. When nothing matches, the text stays as it was.
                for (ProcessDataRadioValue val : fieldInfo.RadioValues)
                {
                    if (Objects.equal(val.Value, value))
                    {
                        textview.setText(val.DisplayName);
                    }
                }
            }
        }
        else
        {
            final ProcessInputVariable.Type type = ProcessInputVariable.Type.valueOf(fieldInfo.Type);
            switch (type)
            {
            case Boolean:
                // CheckBox is a subclass of TextView, so it has to be tested first, or a checkbox
                // would only get the raw text.
                if (view instanceof CheckBox)
                {
                    final CheckBox checkbox = (CheckBox)view;
                    // Boolean.valueOf ignores case and gives false for null or for any text other
                    // than "true".
                    checkbox.setChecked(Boolean.valueOf(value));
                }
                else if (view instanceof TextView)
                {
                    final TextView textview = (TextView)view;
                    textview.setText(value);
                }
                break;

            case Date:
                try
                {
                    // If the value parses to null, the view stays unchanged. A ParseException is
                    // logged, and the view is likewise left as it was.
                    final Date date = ServerFormatXML.parseDate(value);
                    if (date != null)
                    {
                        // The date is shown in the user's locale date format from the view's
                        // context, not in the server format.
                        final DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(view.getContext());
                        if (view instanceof TextView)
                        {
                            final TextView textview = (TextView)view;
                            textview.setText(dateFormat.format(date));
                        }
                    }
                }
                catch (ParseException ex)
                {
                    Log.e(TAG, null, ex);
                }
                break;

            case Integer:
            case Long:
            case String:
                // Integer, Long and String values are shown exactly as received, without the
                // locale formatting that Number and Date get.
                if (view instanceof TextView)
                {
                    final TextView textview = (TextView)view;
                    textview.setText(value);
                }
                break;

            case Number:
                try
                {
                    final Number number = ServerFormatXML.parseNumber(value);
                    if (number != null)
                    {
                        // The default-locale formatter keeps at most 10 integer and 2 fraction
                        // digits. For example, 1234.567 shows as 1,234.57 in an English locale
                        // under the default half-even rounding, and digits beyond the tenth
                        // integer place are dropped from the high end.
                        final NumberFormat df = DecimalFormat.getInstance();
                        df.setMaximumIntegerDigits(10);
                        df.setMaximumFractionDigits(2);

                        if (view instanceof TextView)
                        {
                            final TextView textview = (TextView)view;
                            textview.setText(df.format(number));
                        }
                    }
                }
                catch (ParseException ex)
                {
                    Log.e(TAG, null, ex);
                }
                break;

            default:
                Log.e(TAG, "Unknown Input Variable type " + type);

                break;
            }
        }
    }

    /**
     * Returns an element with the field's ID and Type and a Value in server string form. The view
     * must be an editor created in editable mode, because the radio branch casts it to Spinner and
     * the other branches cast it to EditText or CheckBox.
     */
    public ProcessDataElement readView(ProcessDataFieldInfo fieldInfo, View view)
    {
        ProcessDataElement result = new ProcessDataElement();
        result.ID = fieldInfo.ID;
        result.Type = fieldInfo.Type;

        if (fieldInfo.IsRadio)
        {
            ProcessDataRadioValueAdapter adapter = (ProcessDataRadioValueAdapter)((Spinner)view).getAdapter();
            if (adapter.getSelectedValue() != null)
                result.Value = adapter.getSelectedValue().Value;
            else
                result.Value = null;
        }
        else
        {
            final ProcessInputVariable.Type type = ProcessInputVariable.Type.valueOf(result.Type);
            // The switch has no default, so for any type without a case Value is never assigned.
            switch (type)
            {
            case String:
            {
                EditText edit = (EditText)view;
                result.Value = edit.getText().toString();
                break;
            }
            case Number:
            {
                // Number, Integer and Long read the editor text through WidgetUtil and turn the
                // result into server text with ServerFormatXML.
                result.Value = ServerFormatXML.numberToString(WidgetUtil.readAsNumber((EditText)view));
                break;
            }
            case Integer:
            {
                result.Value = ServerFormatXML.intToString(WidgetUtil.readAsInteger((EditText)view));
                break;
            }
            case Long:
            {
                result.Value = ServerFormatXML.longToString(WidgetUtil.readAsLong((EditText)view));
                break;
            }
            case Date:
            {
                // When the text yields no date, Value is not assigned and keeps whatever
                // ProcessDataElement starts with.
                final Date date = WidgetUtil.readAsDate((EditText)view);
                if (date != null)
                {
                    result.Value = ServerFormatXML.dateToString(date);
                }
                break;
            }
            case Boolean:
            {
                CheckBox checkbox = (CheckBox)view;
                result.Value = ServerFormatXML.booleanToString(checkbox.isChecked());
                break;
            }
            }
        }
        return result;
    }

    /**
     * Returns false only for a Mandatory field whose editor holds an empty value, so a
     * non-mandatory field always passes.
     */
    public boolean validateView(final ProcessDataFieldInfo fieldInfo, final View view)
    {
        if (fieldInfo.IsRadio)
        {
            final ProcessDataRadioValueAdapter adapter = (ProcessDataRadioValueAdapter)((Spinner)view).getAdapter();
            final String data = (adapter.getSelectedValue() != null) ? adapter.getSelectedValue().Value : null;
            return !(fieldInfo.Mandatory && (StringUtil.isBlank(data)));
        }

        final ProcessInputVariable.Type type = ProcessInputVariable.Type.valueOf(fieldInfo.Type);
        switch (type)
        {
        case Integer:
        {
            final int data = WidgetUtil.readAsInteger((EditText)view);
            // Zero counts as missing, so a mandatory Integer or Long field whose text reads as 0
            // fails validation just like an empty one.
            return !(fieldInfo.Mandatory && (data == 0));
        }
        case Long:
        {
            final long data = WidgetUtil.readAsLong((EditText)view);
            return !(fieldInfo.Mandatory && (data == 0));
        }
        case Number:
        {
            final Number data = WidgetUtil.readAsNumber((EditText)view);
            return !(fieldInfo.Mandatory && data.equals(0));
        }
        case Date:
        {
            final Date date = WidgetUtil.readAsDate((EditText)view);
            return !(fieldInfo.Mandatory && (date == null));
        }
        case String:
        {
            final EditText edit = (EditText)view;
            // A mandatory String fails when its text is blank.
            return !(fieldInfo.Mandatory && (StringUtil.isBlank(edit.getText().toString())));
        }
        default:
            // Boolean and any other type always pass, so an unticked mandatory checkbox is
            // accepted.
            return true;
        }
    }

    // ---------------------------------------------------------------------------------------------
    // Implementation: other
    // ---------------------------------------------------------------------------------------------

    private void startSystemProcess(Activity activity, AbaCliKAccount account, String systemProcess)
    {
        // If the definition is missing, an error naming the process is shown. Otherwise
        // EssProcessActivity is started with the account name and the definition's server id.
        final ProcessDefinition processDefinition = m_ProcessDefinitionStore.loadSystemProcess(account, systemProcess);
        if (processDefinition == null)
        {
            WidgetUtil.showError(activity, "Process not found: " + systemProcess);
        }
        else
        {
            Intent intent = new Intent(activity, EssProcessActivity.class);
            intent.putExtra("AccountName", account.getName());
            intent.putExtra(ProcessEngineSyncTask.EXTRA_PROCESS_DEFINITION_SERVER_ID, processDefinition.getIdOnServer());
            // The activity, not a fragment, starts the request, so the result with code
            // REQUEST_START_ESS_PROCESS is delivered to the activity's onActivityResult.
            activity.startActivityForResult(intent, Constants.REQUEST_START_ESS_PROCESS);
        }
    }


}
