/*
 * Shows the ProcessDataRecord passed in the fragment's arguments as a form of editable fields,
 * then reads the form back. onViewCreated asks the injected ProcessViewBuilder for one editor per
 * visible schema field, stores each editor under its field ID and fills them through display.
 * readAndValidate later reads the editors in creation order into new ProcessDataValues and
 * attaches those values to the record only if every field validates. m_ViewBuilder must be
 * injected and m_LayoutFields bound before onViewCreated runs.
 */
package ch.abacus.android.abainbox.activities.peng.datarecord;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abainbox.activities.peng.BaseProcessActivityFragment;
import ch.abacus.android.abainbox.activities.peng.PdzContent;
import ch.abacus.android.abainbox.activities.peng.PdzReader;
import ch.abacus.android.abainbox.services.peng.data.ProcessDataElement;
import ch.abacus.android.abainbox.services.peng.data.ProcessDataFieldInfo;
import ch.abacus.android.abainbox.services.peng.data.ProcessDataRecord;
import ch.abacus.android.abainbox.services.peng.data.ProcessDataValues;
import ch.abacus.android.abainbox.util.WidgetUtil;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

public class SimpleEditorFragment extends BaseProcessActivityFragment
{
   // ---------------------------------------------------------------------------------------------
   // Members
   // ---------------------------------------------------------------------------------------------

   @Inject ProcessViewBuilder m_ViewBuilder;

   // ---------------------------------------------------------------------------------------------
   // View bindings
   // ---------------------------------------------------------------------------------------------

   @BindView(R.id.fragment_process_simple_editor_fields) ViewGroup m_LayoutFields;

   // ---------------------------------------------------------------------------------------------
   // Fields
   // ---------------------------------------------------------------------------------------------

   private final Map<String, View> m_InputViews = new HashMap<>();
   /**
    * Keeps field IDs in schema order, because the HashMap above has no order. Reading and
    * validation follow this list, so the first failing field in schema order is the one reported.
    */
   private final List<String> m_InputViewInCreationOrder = new ArrayList<>();

   // ---------------------------------------------------------------------------------------------
   // Constructors and lifecycle
   // ---------------------------------------------------------------------------------------------

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
   {
      return inflater.inflate(R.layout.fragment_process_simple_editor, container, false);
   }

   @Override
   public void onViewCreated(View view, Bundle savedInstanceState)
   {
      super.onViewCreated(view, savedInstanceState);

      final Bundle bundle = getArguments();
      // The arguments bundle must be set, and the record is read from it as a Serializable under
      // the key "ProcessDataRecord".
      final ProcessDataRecord dataRecord = (ProcessDataRecord)bundle.getSerializable("ProcessDataRecord");

      if (dataRecord != null)
      {
         for (final ProcessDataFieldInfo fieldInfo : dataRecord.Schema.Fields)
         {
            if (fieldInfo.Visible)
            {
               // Fields that the builder cannot map come back as null and stay out of both
               // collections, so they are never read, validated or written. A repeated ID would
               // replace the map entry but appear twice in the list.
               final View editor = m_ViewBuilder.newProcessInputView(getAccount(), getActivity(), m_LayoutFields, R.color.primary_process, fieldInfo);
               if (editor != null)
               {
                  m_InputViews.put(fieldInfo.ID, editor);
                  m_InputViewInCreationOrder.add(fieldInfo.ID);
               }
            }
         }
         display(dataRecord);
      }
   }

   /**
    * Left empty, because all of this fragment's view setup happens in onViewCreated from the
    * arguments bundle.
    */
   @Override
   protected void initializeView(final View fragmentView,
                                 final Gson gson,
                                 final PdzContent processConfig,
                                 final PdzReader pdzReader,
                                 final Bundle savedInstanceState)
   {
   }

   // ---------------------------------------------------------------------------------------------
   // Public API
   // ---------------------------------------------------------------------------------------------

   public boolean readAndValidate(ProcessDataRecord dataRecord)
   {
      // read into data object once again
      final ProcessDataValues values = new ProcessDataValues();
      // Each read builds a fresh values object, so values from an earlier call are not carried
      // over.
      values.ID = dataRecord.Schema.ID;

      for (final String fieldId : m_InputViewInCreationOrder)
      {
         final ProcessDataFieldInfo fieldInfo = dataRecord.Schema.getField(fieldId);
         if (fieldInfo != null)
         {
            View editor = m_InputViews.get(fieldId);

            // read value from control
            values.getFields().add(m_ViewBuilder.readView(fieldInfo, editor));

            // perform validation
            if (!m_ViewBuilder.validateView(fieldInfo, editor))
            {
               // Stops at the first invalid field, shows the missing-field message with that
               // field's display name and moves focus to its editor.
               WidgetUtil.showError(getActivity(), String.format(getString(R.string.validation_error_missing_field), fieldInfo.DisplayName));
               editor.requestFocus();
               return false;
            }
         }
      }

      // The record's values are replaced only after every field has passed, so after a failure the
      // record keeps its previous values.
      dataRecord.Values = values;
      return true;
   }

   public void display(ProcessDataRecord dataRecord)
   {
      if (dataRecord != null)
      {
        // The HashMap is iterated in no fixed order, which does not matter because each write
        // touches only its own editor. Fields with no stored value or no schema entry keep their
        // current content, and dataRecord.Values must be non-null.
        for (Map.Entry<String, View> entry : m_InputViews.entrySet())
        {
            ProcessDataElement fieldValue = dataRecord.Values.getField(entry.getKey());
            ProcessDataFieldInfo fieldInfo = dataRecord.Schema.getField(entry.getKey());

            if (fieldValue != null && fieldInfo != null)
            {
               m_ViewBuilder.writeValueToView(fieldInfo, fieldValue.Value, entry.getValue());
            }
        }
      }
   }
}
