/*
 * Holds the two texts edited in BewirtungDetailsActivity. Each BindInput ties a field to the input
 * with that id through TextConverter.
 */
package ch.abacus.android.abaclik2.activity.bewirtung;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.lib.viewmodel.annotation.BindInput;
import ch.abacus.android.lib.viewmodel.forms.text.TextConverter;

public class FormData {

    @BindInput(converter = TextConverter.class, component = R.id.attendee_bewirtung)
    public String attendeeBewirtung;

    @BindInput(converter = TextConverter.class, component = R.id.reason_bewirtung)
    public String reasonBewirtung;
}
