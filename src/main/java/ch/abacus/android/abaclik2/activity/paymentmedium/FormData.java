/*
 * Holds the values of the payment medium form. Each public field is bound by annotation to a view
 * id, with a converter that moves the value between the view and the field. The two spinner fields
 * also name the adapter class that supplies their list items.
 */
package ch.abacus.android.abaclik2.activity.paymentmedium;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.currency.CurrencySpinnerAdapter;
import ch.abacus.android.abaclik2.data.PaymentMedium;
import ch.abacus.android.lib.viewmodel.annotation.BindInput;
import ch.abacus.android.lib.viewmodel.annotation.BindListInput;
import ch.abacus.android.lib.viewmodel.conversion.NOOPConverter;
import ch.abacus.android.lib.viewmodel.forms.text.DateTextConverter;
import ch.abacus.android.lib.viewmodel.forms.text.TextConverter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.Date;

public class FormData {

	@BindListInput(component = R.id.type_spinner, converter = NOOPConverter.class, listAdapter = PaymentMediumTypeSpinnerAdapter.class)
	public PaymentMedium.Type type;

	@BindInput(component = R.id.label_text, converter = TextConverter.class)
	public String label;

	@BindInput(component = R.id.bank_text, converter = TextConverter.class)
	public String bank;

	@BindInput(component = R.id.card_number_text, converter = TextConverter.class)
	public String cardNumber;

	/**
	 * Passes through DateConverter, so only month and year survive. For example, a date in March
	 * 2027 is shown as 03/2027.
	 */
	@BindInput(component = R.id.card_expiration_text, converter = DateConverter.class)
	public Date cardExpiration;

	@BindInput(component = R.id.comment_text, converter = TextConverter.class)
	public String comment;

	@BindListInput(component = R.id.default_currency_spinner, converter = NOOPConverter.class, listAdapter = CurrencySpinnerAdapter.class)
	public Currency defaultCurrency;

	public static class DateConverter extends DateTextConverter {

		/**
		 * With the MM/yyyy pattern, parsing "03/2027" yields the first day of March 2027 at
		 * midnight in the default time zone.
		 */
		private static final DateFormat FORMAT_CARD_EXPIRATION = new SimpleDateFormat("MM/yyyy");

		public DateConverter() {
			super(FORMAT_CARD_EXPIRATION);
		}
	}
}
