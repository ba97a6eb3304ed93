/*
 * Parses the step's mobile UI JSON into a ProcessDataRecord and builds an editor for each visible
 * schema field through the injected ProcessViewBuilder, then fills in the current values.
 * initializeView must run first: it sets m_DataRecord and fills m_InputViews, which validate and
 * getFormData both walk in schema order. validate stops at the first editor the builder rejects.
 * getFormData reads each editable field back into a ProcessFormData keyed by field id.
 */
package ch.abacus.android.abainbox.activities.peng.datarecord;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abainbox.activities.peng.BaseProcessActivityFragment;
import ch.abacus.android.abainbox.activities.peng.PdzContent;
import ch.abacus.android.abainbox.activities.peng.PdzReader;
import ch.abacus.android.abainbox.services.peng.data.ProcessDataElement;
import ch.abacus.android.abainbox.services.peng.data.ProcessDataFieldInfo;
import ch.abacus.android.abainbox.services.peng.data.ProcessDataRecord;
import ch.abacus.android.abainbox.services.peng.data.ProcessFormData;
import ch.abacus.android.abainbox.services.peng.data.ProcessFormDataElement;
import ch.abacus.android.abainbox.util.WidgetUtil;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * Process step "EditDataRecord": shows an editor per visible field of the data record the step's
 * mobile UI entry holds. Continuing the process validates the input and sends one form element per
 * field, named by the field id.
 */
public class EditDataRecordFragment extends BaseProcessActivityFragment
{
    /**
     * Creates, fills, validates and reads every editor, so the fragment never switches on a
     * field's type itself.
     */
    @Inject ProcessViewBuilder m_ViewBuilder;

    private ViewGroup m_LayoutFields;

    private ProcessDataRecord m_DataRecord;

    /**
     * Editors by field id, in schema order, so validation reports the first invalid field on screen.
     */
    private final Map<String, View> m_InputViews = new LinkedHashMap<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_process_simple_editor, container, false);
    }

    @Override
    protected void initializeView(final View view,
                                  final Gson gson,
                                  final PdzContent content,
                                  final PdzReader reader,
                                  final Bundle savedInstanceState)
    {
        m_LayoutFields = view.findViewById(R.id.fragment_process_simple_editor_fields);
        // May be null, for instance when the step carries no record; validate then passes and
        // getFormData returns null.
        m_DataRecord = gson.fromJson(reader.readMobileUI(content), ProcessDataRecord.class);
        // Without a schema or field list no editors are built, so m_InputViews stays empty and
        // validate and getFormData find nothing to check or send.
        if (m_DataRecord == null || m_DataRecord.Schema == null || m_DataRecord.Schema.Fields == null)
        {
            return;
        }

        for (final ProcessDataFieldInfo fieldInfo : m_DataRecord.Schema.Fields)
        {
            if (fieldInfo.Visible)
            {
                final View editor = m_ViewBuilder.newProcessInputView(getAccount(), getActivity(), m_LayoutFields, R.color.primary_process, fieldInfo);
                // unhandled types get no editor
                if (editor != null)
                {
                    // A duplicate field id would replace the earlier editor in the map, keeping
                    // only the last one.
                    m_InputViews.put(fieldInfo.ID, editor);
                }
            }
        }

        // current values
        if (m_DataRecord.Values != null)
        {
            for (final Map.Entry<String, View> entry : m_InputViews.entrySet())
            {
                // A field without a stored value keeps the editor's initial state.
                final ProcessDataElement value = m_DataRecord.Values.getField(entry.getKey());
                if (value != null)
                {
                    m_ViewBuilder.writeValueToView(m_DataRecord.Schema.getField(entry.getKey()), value.Value, entry.getValue());
                }
            }
        }
    }

    @Override
    public boolean validate()
    {
        if (m_DataRecord == null)
        {
            return true;
        }
        for (final Map.Entry<String, View> entry : m_InputViews.entrySet())
        {
            final ProcessDataFieldInfo fieldInfo = m_DataRecord.Schema.getField(entry.getKey());
            // Fields the schema no longer knows are skipped. With editors A and B where A fails,
            // the error names A's display name, focus moves to A and B is not checked.
            if (fieldInfo != null && !m_ViewBuilder.validateView(fieldInfo, entry.getValue()))
            {
                WidgetUtil.showError(getActivity(), String.format(getString(R.string.validation_error_missing_field), fieldInfo.DisplayName));
                entry.getValue().requestFocus();
                return false;
            }
        }
        return true;
    }

    @Override
    public ProcessFormData getFormData()
    {
        if (m_DataRecord == null)
        {
            return null;
        }
        final ProcessFormData data = new ProcessFormData();
        for (final Map.Entry<String, View> entry : m_InputViews.entrySet())
        {
            final ProcessDataFieldInfo fieldInfo = m_DataRecord.Schema.getField(entry.getKey());
            // Read-only fields are shown but never sent back.
            if (fieldInfo == null || fieldInfo.ReadOnly)
            {
                continue;
            }
            final ProcessDataElement value = m_ViewBuilder.readView(fieldInfo, entry.getValue());
            final ProcessFormDataElement element = new ProcessFormDataElement();
            element.dataType = fieldInfo.Type;
            // Each field sends at most one value, never a list.
            element.isList = false;
            // An empty editor still yields an element under its field id, only with an empty value
            // list.
            if (value != null && value.Value != null)
            {
                element.processEngineValues.add(value.Value);
            }
            // Keyed by field id, so the form follows m_InputViews in schema order.
            data.form1.put(fieldInfo.ID, element);
        }
        return data;
    }
}
