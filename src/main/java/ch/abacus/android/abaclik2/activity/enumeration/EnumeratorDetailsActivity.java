/*
 * Form screen for creating or editing an Enumerator of one enumeration type. The static intent
 * builders pass an id, the type and a title action as extras. onPreBind resolves the ids from
 * saved state or the intent, loads the account and enumerator through the DAO session, and wires
 * the accept action and the unit spinner visibility. The form is filled by loadInitialData and
 * turned back into an Enumerator by createEnumerator. onSave persists that enumerator and prunes
 * its links.
 */
package ch.abacus.android.abaclik2.activity.enumeration;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.activity.base.FormActivity;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.Link;
import ch.abacus.android.data.Unit;
import ch.abacus.android.lib.annotation.InjectContent;
import ch.abacus.android.lib.util.StringUtils;
import ch.abacus.android.lib.viewmodel.annotation.ProvidesAdapter;
import ch.abacus.android.lib.viewmodel.listview.BeanListAdapter;

import io.zerocopy.json.validator.SchemaViolation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;

import static ch.abacus.android.abaclik2.data.Enumerator.Type.ACTIVITY_TYPE;
import static ch.abacus.android.abaclik2.data.Enumerator.Type.EXPENSE_TYPE;
import static ch.abacus.android.abaclik2.viewmodel.Resources.ACTIVITY_TYPE_UNITS;
import static ch.abacus.android.abaclik2.viewmodel.Resources.CATEGORY_UNITS;
import static ch.abacus.android.abaclik2.viewmodel.Resources.STRING_RES_ID_TO_UNIT;
import static ch.abacus.android.abaclik2.viewmodel.Resources.getEnumerationTitle;

/**
 * This screen is used to create or edit an enumerator.
 */
@InjectContent(R.layout.enumerator_details_activity)
public class EnumeratorDetailsActivity extends FormActivity<FormData> {

    private static final String TAG = EnumeratorDetailsActivity.class.getName();
    public static final String EXTRA_ACCOUNT_ID = TAG + ":accountId";
    public static final String EXTRA_ENUMERATOR_ID = TAG + ":enumeratorId";
    public static final String EXTRA_ENUMERATION = TAG + ":enumeration";
    public static final String EXTRA_NAME = TAG + ":name";
    public static final String EXTRA_ACTION = TAG + ":action";
    /**
     * Holds the same string as EXTRA_ENUMERATOR_ID, so the saved-state key and the intent key
     * coincide.
     */
    public static final String STATE_ENUMERATOR_ID = TAG + ":enumeratorId";

    private Long accountId;
    private Long enumeratorId;
    /**
     * Type id compared against Enumerator.Type ids; it is 0 when the intent carries no enumeration
     * extra.
     */
    private int enumeration;

    /**
     * To edit an existing enumerator.
     *
     * @param context The context launching the activity.
     * @return The intent to edit an enumerator.
     */
    public static Intent getEditIntent(Context context, int enumeration, Enumerator enumerator) {
        // The enumerator's id is the only identifying extra an edit intent carries, so a null
        // enumerator cannot be opened.
        if (enumerator == null) {
            throw new IllegalArgumentException();
        }
        final Intent intent = new Intent(context, EnumeratorDetailsActivity.class);
        intent.putExtra(EXTRA_ENUMERATOR_ID, enumerator.getId());
        intent.putExtra(EXTRA_ENUMERATION, enumeration);
        // The action string resource id is later handed to getEnumerationTitle to build the screen
        // title.
        intent.putExtra(EXTRA_ACTION, R.string.action_edit);
        return intent;
    }

    public static Intent getCreateIntent(Context context, AbaCliKAccount account, int enumeration, String name) {
        final Intent intent = new Intent(context, EnumeratorDetailsActivity.class);
        intent.putExtra(EXTRA_ACCOUNT_ID, account.getId());
        intent.putExtra(EXTRA_ENUMERATION, enumeration);
        intent.putExtra(EXTRA_NAME, name);
        intent.putExtra(EXTRA_ACTION, R.string.action_new);
        return intent;
    }

    protected AbaCliKAccount account;
    protected Enumerator enumerator;

    /**
     * True only for activity and expense types; it decides spinner visibility and whether unit
     * fields are written in createEnumerator.
     */
    private boolean hasUnit;

    public EnumeratorDetailsActivity() {
        super(FormData.class);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stored as Serializable so a null Long survives; onPreBind reads it back before falling
        // back to the intent.
        outState.putSerializable(STATE_ENUMERATOR_ID, enumeratorId);
    }

    @Override
    protected void onPreBind(Bundle savedInstanceState) {
        super.onPreBind(savedInstanceState);

        // Saved state wins; the intent extras below are consulted only for ids still null
        // afterwards.
        if (savedInstanceState != null) {
            accountId = (Long) savedInstanceState.getSerializable(EXTRA_ACCOUNT_ID);
            enumeratorId = (Long) savedInstanceState.getSerializable(STATE_ENUMERATOR_ID);
        }
        if (accountId == null) {
            accountId = (Long) getIntent().getSerializableExtra(EXTRA_ACCOUNT_ID);
        }
        if (enumeratorId == null) {
            enumeratorId = (Long) getIntent().getSerializableExtra(EXTRA_ENUMERATOR_ID);
        }
        account = daoSession.getAbaCliKAccountDao().load(accountId);
        enumerator = daoSession.getEnumeratorDao().load(enumeratorId);

        final Intent intent = getIntent();
        enumeration = intent.getIntExtra(EXTRA_ENUMERATION, 0);
        // For example, enumeration equal to EXPENSE_TYPE.id sets hasUnit to true, while any other
        // non-activity id sets it to false.
        hasUnit = ACTIVITY_TYPE.id == enumeration || EXPENSE_TYPE.id == enumeration;
        // A missing action extra defaults to action_new for the title.
        setTitle(getEnumerationTitle(this, preferenceManager, enumeration, intent.getIntExtra(EXTRA_ACTION, R.string.action_new)));

        getOptionsActionMap().appendAction(R.drawable.ic_action_accept, R.string.action_accept, new Runnable() {
            @Override
            public void run() {
                // Validation runs on an enumerator rebuilt from the current form input, not on the
                // last saved state.
                final List<SchemaViolation> validations = new ArrayList<>();
                validate(getEnumerator(), validations);

                if (validations.isEmpty()) {
                    saveAndFinish();
                } else {
                    // The account id is passed when an enumerator exists, otherwise null.
                    showValidationMessage(EnumeratorDetailsActivity.this, enumerator != null ? enumerator.getAccountId() : null, validations);
                }
            }
        });
        getFormAdapter().setVisibility(hasUnit ? View.VISIBLE : View.GONE, R.id.unit_spinner);
    }

    private Enumerator getEnumerator() {
        // Assigns the field, so the rebuilt object replaces the loaded one even when validation
        // later fails.
        return enumerator = createEnumerator(enumerator, getInput(null));
    }

    protected Enumerator createEnumerator(Enumerator enumerator, FormData data) {
        // A new Enumerator is attached to the DAO session so that it can be used like a loaded
        // one.
        if (enumerator == null) {
            enumerator = new Enumerator();
            enumerator.__setDaoSession(daoSession);
        }
        if (account != null) {
            enumerator.setAccount(account);
        }
        enumerator.setType(enumeration);
        enumerator.setLabel(data.name);
        // Unit code and name are cleared whenever the type has no unit or none is selected, so no
        // stale unit remains on the record.
        if (hasUnit && data.unit != null) {
            enumerator.setValueUnitCode(data.unit.getType().code);
            enumerator.setValueUnitDescriptiveName(data.unit.getName());
        } else {
            enumerator.setValueUnitCode(null);
            enumerator.setValueUnitDescriptiveName(null);
        }
        enumerator.setDescription(data.description);
        return enumerator;
    }

    protected void validate(Enumerator enumerator, List<SchemaViolation> validations) {
        // Only the label is checked: a null, empty or whitespace-only name yields exactly one
        // violation.
        if (StringUtils.isNullOrBlank(enumerator.getLabel())) {
            SchemaViolation v = new SchemaViolation();
            v.nonLocalizedMessage(getResources().getString(R.string.validation_error_missing_enumerator_name));
            validations.add(v);
        }
    }

    @Override
    protected FormData loadInitialData() {
        final FormData fd = new FormData();
        if (enumerator != null) {
            fd.name = enumerator.getLabel();
            fd.description = enumerator.getDescription();
            // The unit is resolved from the stored code together with its descriptive name.
            fd.unit = itemManager.getUnit(enumerator.getValueUnitCode(), enumerator.getValueUnitDescriptiveName());
        } else {
            fd.name = getIntent().getStringExtra(EXTRA_NAME);
            fd.description = null;
            // New enumerators start with the hours unit preselected.
            fd.unit = STRING_RES_ID_TO_UNIT.get(R.string.unit_hr);
        }
        return fd;
    }

    @Override
    protected FormData loadDefaultData() {
        return null; // The enumerator value object is already filled when the form is displayed
    }

    @Override
    protected void onFormDataSet(FormData data) {
        // New enumerators are always editable; existing ones only if itemManager allows it.
        final boolean edit = enumerator == null || itemManager.isEditable(enumerator);
        setEditable(edit);
    }

    @Override
    protected void onSave(FormData data) {
        // The field is updated from the submitted data before persisting, keeping it in step with
        // what was saved.
        final Enumerator enumerator = this.enumerator = createEnumerator(this.enumerator, data);
        final String newUnitTypeCode = enumerator.getValueUnitCode();
        itemManager.insertOrUpdate(this.enumerator);

        // Discard links with other units
        final Collection<Link> links = itemManager.getLinks(enumerator);
        // Objects.equals treats two null codes as equal, so a unitless target stays linked to a
        // unitless enumerator, while a target with any code is unlinked from it.
        for (final Link link : links) {
            if (!Objects.equals(link.getTarget().getValueUnitCode(), newUnitTypeCode)) {
                link.delete();
            }
        }
    }

    //must NOT be private
    @ProvidesAdapter(forComponent = R.id.unit_spinner)
    public BeanListAdapter<Unit> makeUnitAdapter() {
        // Expense types list category units and activity types list activity-type units; other
        // types set no data, and their spinner is hidden by onPreBind.
        return new BeanListAdapter<Unit>(this, Unit.class, R.layout.spinner_item) {
            {
                if (EXPENSE_TYPE.id == enumeration) {
                    setData(new ArrayList<>(CATEGORY_UNITS.values()));
                } else if (ACTIVITY_TYPE.id == enumeration) {
                    setData(new ArrayList<>(ACTIVITY_TYPE_UNITS.values()));
                }
            }

            // Each spinner row shows the unit's label in its label_text view.
            @Override
            protected void mapView(View view, Unit unit, int position) {
                ((TextView) view.findViewById(R.id.label_text)).setText(unit.getLabel());
            }
        };
    }
}
