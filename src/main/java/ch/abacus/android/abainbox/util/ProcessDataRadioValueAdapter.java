/*
 * Backs a dropdown list with ProcessDataRadioValue items and also serves as that list's selection
 * listener, remembering the last chosen item. The constructor preselects the first item,
 * onItemSelected and onNothingSelected then replace it, and getSelectedValue reads it back. Rows
 * show an item's DisplayName, or its Value when the name is blank. Both getPosition overloads find
 * an index by comparing the Value field, not by object identity.
 */
package ch.abacus.android.abainbox.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ch.abacus.android.abainbox.services.peng.data.ProcessDataRadioValue;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ProcessDataRadioValueAdapter extends BaseAdapter implements AdapterView.OnItemSelectedListener
{
	/**
	 * The constructor replaces this empty list with the caller's list itself, so later changes to
	 * that list show through getCount and getItem.
	 */
	private List<ProcessDataRadioValue> m_Values = new ArrayList<>();
	private final Context m_Context;
	private ProcessDataRadioValue m_SelectedValue;
	
	public ProcessDataRadioValueAdapter(Context context, List<ProcessDataRadioValue> values)
	{
		super();
		this.m_Context = context;
		this.m_Values = values;
		// The list must not be null, since isEmpty is called on it. Preselecting the first entry
		// means getSelectedValue returns a value before any selection event arrives.
		if (!m_Values.isEmpty())
			m_SelectedValue = m_Values.get(0);
	}

	@Override
	public int getCount(){
		return m_Values.size();
	}

	@Override
	public ProcessDataRadioValue getItem(int position){
		return m_Values.get(position);
	}

	@Override
	public long getItemId(int position){
		// Ids are just positions, so an item's id changes if the list order changes.
		return position;
	}

	/**
	 * Matches on Value alone, and the first match wins when values repeat. A null item gives -1,
	 * while an item whose Value is null matches the first entry whose Value is also null.
	 */
	public int getPosition(ProcessDataRadioValue item)
	{
		if ( item == null)
			return -1;
		for (int i = 0; i < m_Values.size(); i++)
		{
			if (Objects.equals(item.Value, m_Values.get(i).Value))
				return i;
		}
		return -1;
	}

	/**
	 * Unlike the item overload, a null string always gives -1, even when an entry's Value is null.
	 */
	public int getPosition(final String nextValue)
	{
		if ( nextValue == null)
			return -1;
		for (int i = 0; i < m_Values.size(); i++)
		{
			if (Objects.equals(nextValue, m_Values.get(i).Value))
				return i;
		}
		return -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A recycled view is reused as is, and the casts below rely on the inflated layout's root
		// being a TextView.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) m_Context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
		}

		ProcessDataRadioValue prv = getItem(position);
		// A null, empty or whitespace-only DisplayName falls back to the raw Value.
		if (StringUtil.isBlank(prv.DisplayName))
			((TextView)convertView).setText(prv.Value);
		else
			((TextView)convertView).setText(prv.DisplayName);

		return convertView;
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{
		// This only tracks the choice if the adapter is also registered as the spinner's
		// OnItemSelectedListener.
		m_SelectedValue = getItem(position);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent)
	{
		m_SelectedValue = null;
	}

	public ProcessDataRadioValue getSelectedValue()
	{
		return m_SelectedValue;
	}
}
