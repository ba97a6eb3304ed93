/*
 * Screen for creating or editing one payment medium, built on FormActivity hooks. onPreBind
 * resolves the enumerator id, sets the title and wires the card rows and the accept action.
 * loadDefaultData and loadInitialData supply form values, and onFormDataSet decides whether the
 * form is editable. getInput adds a label check, and onSave copies the form onto the entity and
 * hands it to the manager. The paymentMedium field is shared between loading and saving, so saving
 * edits the loaded entity instead of creating a second one. The picker dialogs and the currency
 * list send their choices back through the listener methods and onActivityResult.
 */
package ch.abacus.android.abaclik2.activity.paymentmedium;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.ActivityUtils;
import ch.abacus.android.abaclik2.activity.base.FormActivity;
import ch.abacus.android.abaclik2.activity.currency.CurrencyListActivity;
import ch.abacus.android.abaclik2.activity.currency.CurrencySpinnerAdapter;
import ch.abacus.android.abaclik2.data.PaymentMedium;
import ch.abacus.android.abaclik2.dialog.PickCardExpirationDialogFragment;
import ch.abacus.android.abaclik2.dialog.PickCardExpirationListener;
import ch.abacus.android.abaclik2.dialog.PickCardNumberDialogFragment;
import ch.abacus.android.abaclik2.dialog.PickCardNumberListener;
import ch.abacus.android.abaclik2.manager.PaymentMediumManager;
import ch.abacus.android.abaclik2.persistence.Convert;
import ch.abacus.android.abaclik2.viewmodel.Resources;
import ch.abacus.android.lib.annotation.InjectContent;
import ch.abacus.android.lib.annotation.OnActivityResult;
import ch.abacus.android.lib.util.StringUtils;
import ch.abacus.android.lib.viewmodel.annotation.ProvidesAdapter;

import io.zerocopy.json.validator.SchemaViolation;

import java.util.Currency;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

@InjectContent(R.layout.payment_medium_details_activity)
public class PaymentMediumDetailsActivity extends FormActivity<FormData> implements PickCardExpirationListener,
		PickCardNumberListener {

	public static final int REQUEST_SELECT_CURRENCY = 1;

	private static final String TAG = PaymentMediumDetailsActivity.class.getName();
	private static final String EXTRA_ENUMERATOR_ID = TAG + ":enumeratorId";
	private static final String EXTRA_PAYMENT_MEDIUM_NAME = TAG + ":paymentMediumName";

	/**
	 * This key has the same string as EXTRA_ENUMERATOR_ID, but it is used in the saved-state
	 * bundle, not in the intent.
	 */
	public static final String STATE_ENUMERATOR_ID = TAG + ":enumeratorId";

	@Inject
	PaymentMediumManager paymentMediumManager;

	@BindView(R.id.bank_text)
	TextView bankText;
	@BindView(R.id.card_expiration_row)
	View cardExpirationRow;
	@BindView(R.id.card_number_row)
	View cardNumberRow;

	/**
	 * Null in create mode. onPreBind fills it from saved state or from an edit intent.
	 */
	private Long enumeratorId;
	private PaymentMedium paymentMedium;

	public PaymentMediumDetailsActivity() {
		super(FormData.class);
	}

	/**
	 * Create mode carries no enumerator id. The name only pre-fills the label through
	 * loadDefaultData.
	 */
	public static Intent makeCreateIntent(Context context, String enumeratorName) {
		Intent intent = new Intent(context, PaymentMediumDetailsActivity.class);
		intent.putExtra(EXTRA_PAYMENT_MEDIUM_NAME, enumeratorName);
		return intent;
	}

	public static Intent makeEditIntent(Context context, Long enumeratorId) {
		Intent intent = new Intent(context, PaymentMediumDetailsActivity.class);
		intent.putExtra(EXTRA_ENUMERATOR_ID, enumeratorId);
		return intent;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stored so that a recreated activity stays in edit mode for the same record. In create
		// mode a null is stored.
		outState.putSerializable(STATE_ENUMERATOR_ID, enumeratorId);
	}

	@Override
	public void onPreBind(Bundle savedInstanceState) {
		super.onPreBind(savedInstanceState);

		// Saved state takes precedence. The intent extra is read only when the state holds no id,
		// for example on a fresh launch from makeEditIntent.
		if (savedInstanceState != null) {
			enumeratorId = (Long) savedInstanceState.getSerializable(STATE_ENUMERATOR_ID);
		}
		if (enumeratorId == null) {
			enumeratorId = (Long) getIntent().getSerializableExtra(EXTRA_ENUMERATOR_ID);
		}

		if (enumeratorId != null) {
			setTitle(R.string.activity_payment_medium_details_edit);
		} else {
			setTitle(R.string.activity_payment_medium_details_new);
		}

		cardExpirationRow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps are ignored once onFormDataSet has made the form read-only.
				if (isEditable()) {
					new PickCardExpirationDialogFragment().show(getSupportFragmentManager(),
							PickCardExpirationDialogFragment.class.getName());
				}
			}
		});

		cardNumberRow.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isEditable()) {
					new PickCardNumberDialogFragment()
							.show(getSupportFragmentManager(), PickCardNumberDialogFragment.class.getName());
				}
			}
		});

		getOptionsActionMap().appendAction(R.drawable.ic_action_accept, R.string.action_accept, new Runnable() {

			@Override
			public void run() {
				saveAndFinish();
			}
		});
	}

	@Override
	public boolean onChange(int componentId, Object value) {
		// Reacts only to the type spinner. For CASH, NONE and OTHER, the bank, expiration and card
		// number values are cleared and their views hidden; every other type shows them. For
		// example, switching a card entry to CASH nulls the card number, so onSave stores null for
		// it.
		if (componentId == R.id.type_spinner) {
			FormData data = getFormAdapter().getData();
			switch (data.type) {
			case CASH:
			case NONE:
			case OTHER:
				getFormAdapter().setCurrentValue(R.id.bank_text, null, false);
				getFormAdapter().setCurrentValue(R.id.card_expiration_text, null, false);
				getFormAdapter().setCurrentValue(R.id.card_number_text, null, false);

				bankText.setVisibility(View.GONE);
				cardExpirationRow.setVisibility(View.GONE);
				cardNumberRow.setVisibility(View.GONE);
				break;
			default:
				bankText.setVisibility(View.VISIBLE);
				cardExpirationRow.setVisibility(View.VISIBLE);
				cardNumberRow.setVisibility(View.VISIBLE);
				break;
			}
		}
		return false;
	}

	@Override
	protected FormData loadDefaultData() {
		FormData data = new FormData();

		// OTHER is one of the types for which onChange hides the bank and card fields.
		data.type = PaymentMedium.Type.OTHER;
		data.label = getIntent().getStringExtra(EXTRA_PAYMENT_MEDIUM_NAME);

		return data;
	}

	@Override
	protected FormData loadInitialData() {
		FormData data = new FormData();
		// Looks the record up only in edit mode. If paymentMedium is already set, for example by
		// an earlier onSave, the existing instance is used as it is.
		if (enumeratorId != null) {
			paymentMedium = paymentMediumManager.findByEnumeratorId(enumeratorId);
		}
		// When no record is available, every form field stays null.
		if (paymentMedium != null) {
			data.label = paymentMedium.getEnumerator().getLabel();
			// The enumerator's subtype holds the type id and is mapped back to the enum here.
			data.type = PaymentMedium.Type.fromId(paymentMedium.getEnumerator().getSubType());
			data.bank = paymentMedium.getBank();
			data.cardNumber = paymentMedium.getCardNumber();
			data.cardExpiration = paymentMedium.getExpirationDate();
			data.comment = paymentMedium.getComment();
			data.defaultCurrency = Convert.currencyFromCode(paymentMedium.getDefaultCurrency());
		}
		return data;
	}

	@Override
	protected void onFormDataSet(FormData data) {
		// New entries are always editable. For an existing entry, the manager decides.
		setEditable(paymentMedium == null || paymentMediumManager.isEditable(paymentMedium));
	}

	@Override
	protected FormData getInput(List<SchemaViolation> validationErrors) {
		FormData data = super.getInput(validationErrors);

		// A null list means no validation is wanted. Otherwise a null or blank label, such as "
		// ", adds a violation with the missing-name message.
		if (validationErrors != null) {
			if (StringUtils.isNullOrBlank(data.label)) {
				SchemaViolation error = new SchemaViolation();
				error.nonLocalizedMessage(getString(R.string.validation_error_missing_enumerator_name));
				validationErrors.add(error);
			}
		}
		return data;
	}

	@Override
	protected void onSave(FormData data) {
		// Reuses the loaded entity so the manager updates it. Only a form with no loaded entity
		// gets a fresh PaymentMedium.
		PaymentMedium paymentMedium = this.paymentMedium;
		if (paymentMedium == null) {
			paymentMedium = new PaymentMedium();
		}

		// Type and label are not stored on the entity here. They go to insertOrUpdate as separate
		// arguments.
		paymentMedium.setBank(data.bank);
		paymentMedium.setCardNumber(data.cardNumber);
		paymentMedium.setExpirationDate(data.cardExpiration);
		paymentMedium.setComment(data.comment);
		paymentMedium.setDefaultCurrency(Convert.currencyToCode(data.defaultCurrency));

		// Keeping this instance means a second save from the same screen updates this record
		// instead of inserting another one.
		this.paymentMedium = paymentMedium;

		paymentMediumManager.insertOrUpdate(paymentMedium, data.type, data.label, null, null);
	}

	@OnActivityResult(REQUEST_SELECT_CURRENCY)
	public void onActivityResult(int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// Only RESULT_OK is handled, so a cancelled currency list leaves the spinner
			// unchanged.
			Currency currency = CurrencyListActivity.getSelection(daoSession, data);
			getFormAdapter().setCurrentValue(R.id.default_currency_spinner, currency, true);
		}
	}

	@Override
	public void onSetCardNumber(String cardNumber) {
		// Called with the value chosen in PickCardNumberDialogFragment. The flag here is true,
		// while onChange clears fields with false.
		getFormAdapter().setCurrentValue(R.id.card_number_text, cardNumber, true);
	}

	@Override
	public void onSetCardExpiration(Date expirationDate) {
		getFormAdapter().setCurrentValue(R.id.card_expiration_text, expirationDate, true);
	}

	@ProvidesAdapter(forComponent = R.id.default_currency_spinner)
	public CurrencySpinnerAdapter makeCurrencyAdapter() {
		final CurrencySpinnerAdapter currencySpinnerAdapter = new CurrencySpinnerAdapter(this, R.layout.currency_spinner);
		currencySpinnerAdapter.setActionListener(new CurrencySpinnerAdapter.ItemActionListener() {
			@Override
			public boolean onLongClick(View v, Currency item) {
				return false;
			}

			@Override
			public void onClick(View v, Currency item) {
				// Passes the spinner's current currency to the list. The choice comes back through
				// onActivityResult with REQUEST_SELECT_CURRENCY.
				Intent intent = CurrencyListActivity
						.createIntent(PaymentMediumDetailsActivity.this, daoSession, preferenceManager,
								currencySpinnerAdapter.getItem(), null);
				intent.putExtra(ActivityUtils.EXTRA_TRANSITION_ENTER, R.anim.slide_activity_left_in);
				intent.putExtra(ActivityUtils.EXTRA_TRANSITION_LEAVE, R.anim.slide_activity_right_in);
				PaymentMediumDetailsActivity.this.startActivityForResult(intent, REQUEST_SELECT_CURRENCY);
			}

			@Override
			public void onClear(View v, Currency item) {
				// The clear action only empties the spinner's selection and starts no activity.
				currencySpinnerAdapter.setItem(null);
			}
		});
		return currencySpinnerAdapter;
	}

	@ProvidesAdapter(forComponent = R.id.type_spinner)
	public PaymentMediumTypeSpinnerAdapter makeTypeSpinnerAdapter() {
		PaymentMediumTypeSpinnerAdapter adapter = new PaymentMediumTypeSpinnerAdapter(this);
		// The type choices come from Resources.getPaymentMediumTypes.
		adapter.setDataByRef(Resources.getPaymentMediumTypes());
		return adapter;
	}
}
