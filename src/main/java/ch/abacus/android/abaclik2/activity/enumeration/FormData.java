/*
 * Holds the values of an enumeration edit form, each field bound by annotation to the input with
 * the given component id: name and description go through a text converter, and unit is the item
 * picked in an ArrayAdapter-backed spinner, with no conversion.
 */
package ch.abacus.android.abaclik2.activity.enumeration;

import android.widget.ArrayAdapter;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.data.Unit;
import ch.abacus.android.lib.viewmodel.annotation.BindInput;
import ch.abacus.android.lib.viewmodel.annotation.BindListInput;
import ch.abacus.android.lib.viewmodel.conversion.NOOPConverter;
import ch.abacus.android.lib.viewmodel.forms.text.TextConverter;

public class FormData {

    @BindInput(component = R.id.name_text, converter = TextConverter.class)
    public String name;

    @BindInput(component = R.id.description_text, converter = TextConverter.class)
    public String description;

    @BindListInput(component = R.id.unit_spinner, listAdapter = ArrayAdapter.class, converter = NOOPConverter.class)
    public Unit unit;
}
