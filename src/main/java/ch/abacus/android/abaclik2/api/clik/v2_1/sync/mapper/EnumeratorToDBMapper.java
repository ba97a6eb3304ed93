/*
 * Converts API enumerator objects from the clik v2.1 sync into local greenDAO Enumerator rows
 * owned by the logged-in account. The caller maps the API EnumerationType to a local Type with
 * convertType, asks getConversionFunction for a Function bound to that account and type, and
 * applies it to each API object. Each per-kind method builds a new entity, copies the shared
 * fields and the raw API JSON through mapAbstractProperties, and adds kind-specific data such as
 * units, absence subtype, card data or a parent link. Work packages need their project row already
 * stored for the same account, since the parent id comes from a database query.
 */
package ch.abacus.android.abaclik2.api.clik.v2_1.sync.mapper;

import android.content.Context;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.api.clik.v2_1.ApiHelperV2;
import ch.abacus.android.abaclik2.application.AbaClikApplicationProperties;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Enumerator.Type;
import ch.abacus.android.abaclik2.data.EnumeratorDao;
import ch.abacus.android.abaclik2.persistence.conversion.TripExpenseCategoryHelper;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.AbsenceType;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.ActivityType;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.Allowance;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.Country;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.CreditCard;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.Currency;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.EnumerationType;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.Enumerator;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.ExpenseType;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.Project;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.TripExpenseType;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.Unit;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.UserFieldDefinition;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.WorkPackage;

import com.google.common.base.Function;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import javax.inject.Inject;

import org.greenrobot.greendao.query.QueryBuilder;

public class EnumeratorToDBMapper {
	/**
	 * Used only to read the localized money unit name when an expense or trip expense type arrives
	 * without a unit.
	 */
	@Inject
	protected Context context;
	/**
	 * Used by workPackageDtoToDBEntity to find the already stored parent project row.
	 */
	@Inject
	protected DaoSession daoSession;
	@Inject
	protected AbaClikApplicationProperties applicationProperties;
    @Inject
    protected Gson gson;

	/**
	 * Fills the fields shared by every kind: the local type, the owning account id, the remote id
	 * and custom id, the label and the category label. The extras column holds a JSON object whose
	 * existing keys are kept while only "$json" is replaced, so a second call on the same target
	 * refreshes the raw copy without dropping other entries.
	 */
	private void mapAbstractProperties(
			final AbaCliKAccount loggedInUser,
			Type enumeration,
			final Enumerator source,
			final ch.abacus.android.abaclik2.data.Enumerator target) {

		target.setTypeEnum(enumeration);
		target.setAccountId(loggedInUser.getId());
		target.setRemoteId(source.getId());
		target.setRemoteCustomId(source.getCustomId());
		target.setLabel(source.getLabel());
		target.setCategoryLabel(source.getCategoryLabel());
        // the raw API object is kept under "$json" in the extras, serialized with the API's Gson
        Gson apiGson = ApiHelperV2.API_GSON;
        // Gson returns null for null or empty input, so the fallback below starts a new object in
        // that case.
        JsonObject extrasKeyValuePairs = apiGson.fromJson(target.getExtras(), JsonObject.class);
        if (extrasKeyValuePairs == null) {
            extrasKeyValuePairs = new JsonObject();
        }
        extrasKeyValuePairs.add("$json", apiGson.toJsonTree(source));
        target.setExtras(apiGson.toJson(extrasKeyValuePairs));

	}

	/**
	 * Activity types get the shared fields plus a unit only when the API sends one with a code; no
	 * default unit is applied here.
	 */
	public ch.abacus.android.abaclik2.data.Enumerator activityDtoToDBEntity(
			final AbaCliKAccount loggedInUser,
			Type enumeration,
			final ActivityType source) {
		ch.abacus.android.abaclik2.data.Enumerator target = new ch.abacus.android.abaclik2.data.Enumerator();

		mapAbstractProperties(loggedInUser, enumeration, source, target);

		// Unit code and name are copied only when both the unit and its code exist; otherwise both
		// columns keep whatever the new entity holds.
		Unit unit = source.getUnit();
		if (unit != null && unit.getCode() != null) {
			target.setValueUnitCode(unit.getCode().getValue());
			target.setValueUnitDescriptiveName(unit.getDescriptiveName());
		}

		return target;
	}

	public ch.abacus.android.abaclik2.data.Enumerator absenceDtoToDBEntity(
			final AbaCliKAccount loggedInUser,
			Type enumeration,
			final AbsenceType source) {
		ch.abacus.android.abaclik2.data.Enumerator target = new ch.abacus.android.abaclik2.data.Enumerator();

		mapAbstractProperties(loggedInUser, enumeration, source, target);

		Unit unit = source.getUnit();
		if (unit != null && unit.getCode() != null) {
			target.setValueUnitCode(unit.getCode().getValue());
			target.setValueUnitDescriptiveName(unit.getDescriptiveName());
		}

		ch.abacus.android.abaclik2.data.Enumerator.BuiltinAbsenceType absenceType;
		// A missing subtype, or one not matched below, falls back to the generic ABSENCE type, and
		// EDUCATION is stored as the school type; for example SICKNESS becomes
		// ABSENCE_STANDARD_SICKNESS_TYPE.
		if (source.getSubType() != null) {
			switch (source.getSubType()) {
				case VACATION:
					absenceType = ch.abacus.android.abaclik2.data.Enumerator.BuiltinAbsenceType.ABSENCE_STANDARD_VACATION_TYPE;
					break;
				case SICKNESS:
					absenceType = ch.abacus.android.abaclik2.data.Enumerator.BuiltinAbsenceType.ABSENCE_STANDARD_SICKNESS_TYPE;
					break;
				case MILITARY:
					absenceType = ch.abacus.android.abaclik2.data.Enumerator.BuiltinAbsenceType.ABSENCE_STANDARD_MILITARY_TYPE;
					break;
				case ACCIDENT:
					absenceType = ch.abacus.android.abaclik2.data.Enumerator.BuiltinAbsenceType.ABSENCE_STANDARD_ACCIDENT_TYPE;
					break;
				case EDUCATION:
					absenceType = ch.abacus.android.abaclik2.data.Enumerator.BuiltinAbsenceType.ABSENCE_STANDARD_SCHOOL_TYPE;
					break;
				default:
					absenceType = ch.abacus.android.abaclik2.data.Enumerator.BuiltinAbsenceType.ABSENCE;
					break;
			}
		} else {
			absenceType = ch.abacus.android.abaclik2.data.Enumerator.BuiltinAbsenceType.ABSENCE;
		}

		target.setAbsenceTypeEnum(absenceType);

		return target;
	}

	public ch.abacus.android.abaclik2.data.Enumerator expenseTypeDtoToDBEntity(
			final AbaCliKAccount loggedInUser,
			Type enumeration,
			final ExpenseType source) {
		ch.abacus.android.abaclik2.data.Enumerator target = new ch.abacus.android.abaclik2.data.Enumerator();

		// Unlike activity and absence types, expense types always end up with a unit: without one
		// from the API they default to the currency unit code and the localized money label.
		Unit unit = source.getUnit();
		if (unit != null && unit.getCode() != null) {
			target.setValueUnitCode(unit.getCode().getValue());
			target.setValueUnitDescriptiveName(unit.getDescriptiveName());
		} else {
			target.setValueUnitCode(ch.abacus.android.data.Unit.Type.CURRENCY.code);
			target.setValueUnitDescriptiveName(context.getString(R.string.unit_money));
		}

		mapAbstractProperties(loggedInUser, enumeration, source, target);

		return target;
	}

	public ch.abacus.android.abaclik2.data.Enumerator tripExpenseTypeDtoToDBEntity(
			final AbaCliKAccount loggedInUser,
			Type enumeration,
			final TripExpenseType source) {
		ch.abacus.android.abaclik2.data.Enumerator target = new ch.abacus.android.abaclik2.data.Enumerator();

		Unit unit = source.getUnit();
		if (unit != null && unit.getCode() != null) {
			target.setValueUnitCode(unit.getCode().getValue());
			target.setValueUnitDescriptiveName(unit.getDescriptiveName());
		} else {
			target.setValueUnitCode(ch.abacus.android.data.Unit.Type.CURRENCY.code);
			target.setValueUnitDescriptiveName(context.getString(R.string.unit_money));
        }

		// The category collection from the API is packed into a single int column by
		// TripExpenseCategoryHelper.
		target.setTripExpenseCategories(TripExpenseCategoryHelper.toInt(source.getCategories()));

		mapAbstractProperties(loggedInUser, enumeration, source, target);

		return target;
	}

	/**
	 * Projects keep only the shared fields; they are the rows that work packages later look up as
	 * parents.
	 */
	public ch.abacus.android.abaclik2.data.Enumerator projectDtoToDBEntity(
			final AbaCliKAccount loggedInUser,
			Type enumeration,
			final Project source) {
		ch.abacus.android.abaclik2.data.Enumerator target = new ch.abacus.android.abaclik2.data.Enumerator();

		mapAbstractProperties(loggedInUser, enumeration, source, target);

		return target;
	}

	public ch.abacus.android.abaclik2.data.Enumerator workPackageDtoToDBEntity(
			final AbaCliKAccount loggedInUser,
			Type enumeration,
			final WorkPackage source) {
		ch.abacus.android.abaclik2.data.Enumerator target = new ch.abacus.android.abaclik2.data.Enumerator();

		mapAbstractProperties(loggedInUser, enumeration, source, target);

		// A work package without a project reference is stored with no parent.
		if (source.getProject() != null) {
			// The project is matched on owner account, PROJECT type id and remote id, so a project
			// stored for another account is never linked.
			QueryBuilder<ch.abacus.android.abaclik2.data.Enumerator> projectQueryBuilder = daoSession.getEnumeratorDao().queryBuilder();
			projectQueryBuilder.where(EnumeratorDao.Properties.AccountId.eq(loggedInUser.getId()));
			projectQueryBuilder.where(EnumeratorDao.Properties.Type.eq(ch.abacus.android.abaclik2.data.Enumerator.Type.PROJECT.id));
			projectQueryBuilder.where(EnumeratorDao.Properties.RemoteId.eq(source.getProject()));

			// unique() expects at most one match; greenDAO throws if the query returns more than
			// one row.
			ch.abacus.android.abaclik2.data.Enumerator project = projectQueryBuilder.unique();
			if (project == null) {
				// A missing parent aborts the mapping of this item with an exception instead of
				// storing it without a parent, so projects must be persisted before work packages
				// are converted.
				throw new IllegalArgumentException("No such project: " + source.getProject());
			}
			// The parent link uses the local row id of the project, not its remote id.
			target.setParentId(project.getId());
		}

		return target;
	}

	public ch.abacus.android.abaclik2.data.Enumerator userfieldDtoToDBEntity(
			final AbaCliKAccount loggedInUser,
			Type enumeration,
			final UserFieldDefinition source) {
		ch.abacus.android.abaclik2.data.Enumerator target = new ch.abacus.android.abaclik2.data.Enumerator();

		mapAbstractProperties(loggedInUser, enumeration, source, target);
		// The user field's position is carried into the index column.
		target.setIndex(source.getIndex());

		return target;
	}

	/**
	 * Handles the CURRENCY type; despite its name it takes a Currency and only copies the shared
	 * fields. Java picks this overload or the Allowance one by the static type of the argument,
	 * which the casts in getConversionFunction decide.
	 */
	public ch.abacus.android.abaclik2.data.Enumerator allowanceDtoToDBEntity(
				final AbaCliKAccount loggedInUser,
				Type enumeration,
				final Currency source) {
			ch.abacus.android.abaclik2.data.Enumerator target = new ch.abacus.android.abaclik2.data.Enumerator();

		mapAbstractProperties(loggedInUser, enumeration, source, target);

			return target;
	}

	/**
	 * Handles the TARIFF type for allowances, again copying only the shared fields.
	 */
	public ch.abacus.android.abaclik2.data.Enumerator allowanceDtoToDBEntity(
			final AbaCliKAccount loggedInUser,
			Type enumeration,
			final Allowance source) {
		ch.abacus.android.abaclik2.data.Enumerator target = new ch.abacus.android.abaclik2.data.Enumerator();

		mapAbstractProperties(loggedInUser, enumeration, source, target);

		return target;
	}

    /**
     * Countries need nothing beyond the shared fields.
     */
    public ch.abacus.android.abaclik2.data.Enumerator countryDtoToDBEntity(
            final AbaCliKAccount loggedInUser,
            Type enumeration,
            final Country source) {
	    ch.abacus.android.abaclik2.data.Enumerator target = new ch.abacus.android.abaclik2.data.Enumerator();

        mapAbstractProperties(loggedInUser, enumeration, source, target);

        return target;
    }

    public ch.abacus.android.abaclik2.data.Enumerator creditCardDtoToDBEntity(
            final AbaCliKAccount loggedInUser,
            Type enumeration,
            final CreditCard source) {
	    ch.abacus.android.abaclik2.data.Enumerator target = new ch.abacus.android.abaclik2.data.Enumerator();

        mapAbstractProperties(loggedInUser, enumeration, source, target);

        // An API card type not listed below leaves cardType null, and that null is what gets
        // stored as the card type.
        ch.abacus.android.abaclik2.data.Enumerator.CardType cardType = null;
        switch (source.getCardType()) {

            case MASTERCARD:
                cardType = ch.abacus.android.abaclik2.data.Enumerator.CardType.MASTERCARD;
                break;
            case VISA:
                cardType = ch.abacus.android.abaclik2.data.Enumerator.CardType.VISA;
                break;
            case DINER:
                cardType = ch.abacus.android.abaclik2.data.Enumerator.CardType.DINER;
                break;
            case AMERICANEXPRESS:
                cardType = ch.abacus.android.abaclik2.data.Enumerator.CardType.AMERICANEXPRESS;
                break;
        }

        target.setCardTypeEnum(cardType);
    	// Card number and currency are copied as given, without checks.
    	target.setCardNumber(source.getCardNumber());
    	target.setCurrency(source.getCurrency());

        return target;
    }

	/**
	 * Translates the API enumeration kind to the local Type used to pick a conversion function.
	 * Most names carry over, but three are renamed: SERVICE_CODE becomes ACTIVITY_TYPE, ALLOWANCE
	 * becomes TARIFF and CREDIT_CARD becomes PAYMENT_MEDIUM; any other value throws
	 * IllegalArgumentException.
	 */
	public ch.abacus.android.abaclik2.data.Enumerator.Type convertType(
			EnumerationType sourceType) {
		ch.abacus.android.abaclik2.data.Enumerator.Type targetType;

		switch (sourceType) {
			case PROJECT:
				targetType = ch.abacus.android.abaclik2.data.Enumerator.Type.PROJECT;
				break;
			case WORK_PACKAGE:
				targetType = ch.abacus.android.abaclik2.data.Enumerator.Type.WORK_PACKAGE;
				break;
			case SERVICE_CODE:
				targetType = ch.abacus.android.abaclik2.data.Enumerator.Type.ACTIVITY_TYPE;
				break;
			case EXPENSE_TYPE:
				targetType = ch.abacus.android.abaclik2.data.Enumerator.Type.EXPENSE_TYPE;
				break;
			case TRIP_EXPENSE_TYPE:
				targetType = ch.abacus.android.abaclik2.data.Enumerator.Type.TRIP_EXPENSE_TYPE;
				break;
			case ABSENCE_TYPE:
				targetType = ch.abacus.android.abaclik2.data.Enumerator.Type.ABSENCE_TYPE;
				break;
            case USERFIELD_DEFINITION:
                targetType = ch.abacus.android.abaclik2.data.Enumerator.Type.USERFIELD_DEFINITION;
                break;
            case CURRENCY:
                targetType = ch.abacus.android.abaclik2.data.Enumerator.Type.CURRENCY;
                break;
            case ALLOWANCE:
                targetType = ch.abacus.android.abaclik2.data.Enumerator.Type.TARIFF;
                break;
            case COUNTRY:
                targetType = ch.abacus.android.abaclik2.data.Enumerator.Type.COUNTRY;
                break;
            case CREDIT_CARD:
                targetType = ch.abacus.android.abaclik2.data.Enumerator.Type.PAYMENT_MEDIUM;
                break;
			default:
				throw new IllegalArgumentException("unsupported type: " + sourceType);
		}

		return targetType;
	}

	/**
	 * Returns a Guava Function that captures the account and type and dispatches to the matching
	 * per-kind method. Each function casts its input to the API subclass for that kind, so
	 * passing, say, a Project to the WORK_PACKAGE function fails with ClassCastException when
	 * applied. A type with no case here throws IllegalArgumentException at once, before any item
	 * is converted.
	 */
	public Function<Enumerator, ch.abacus.android.abaclik2.data.Enumerator> getConversionFunction(
			final AbaCliKAccount user, final Type enumeration) {

		Function<Enumerator, ch.abacus.android.abaclik2.data.Enumerator> func;

		switch (enumeration) {
			case PROJECT: {
				func = new Function<Enumerator, ch.abacus.android.abaclik2.data.Enumerator>() {

					@Override
					public ch.abacus.android.abaclik2.data.Enumerator apply(
							Enumerator enumerator) {
						// The enumeration value passed to getConversionFunction is written into
						// every entity this function produces.
						return projectDtoToDBEntity(user, enumeration,
								(Project) enumerator);
					}

				};
				break;
			}

			case WORK_PACKAGE: {
				func = new Function<Enumerator, ch.abacus.android.abaclik2.data.Enumerator>() {

					@Override
					public ch.abacus.android.abaclik2.data.Enumerator apply(
							Enumerator enumerator) {
						return workPackageDtoToDBEntity(user, enumeration,
								(WorkPackage) enumerator);
					}

				};
				break;
			}

			case ACTIVITY_TYPE: {
				func = new Function<Enumerator, ch.abacus.android.abaclik2.data.Enumerator>() {

					@Override
					public ch.abacus.android.abaclik2.data.Enumerator apply(
							Enumerator enumerator) {
						return activityDtoToDBEntity(user, enumeration,
								(ActivityType) enumerator);
					}

				};
				break;
			}

			case EXPENSE_TYPE: {
				func = new Function<Enumerator, ch.abacus.android.abaclik2.data.Enumerator>() {

					@Override
					public ch.abacus.android.abaclik2.data.Enumerator apply(
							Enumerator enumerator) {
						return expenseTypeDtoToDBEntity(user, enumeration,
								(ExpenseType) enumerator);
					}

				};
				break;
			}

			case TRIP_EXPENSE_TYPE: {
				func = new Function<Enumerator, ch.abacus.android.abaclik2.data.Enumerator>() {

					@Override
					public ch.abacus.android.abaclik2.data.Enumerator apply(
							Enumerator enumerator) {
						return tripExpenseTypeDtoToDBEntity(user,
								enumeration, (TripExpenseType) enumerator);
					}

				};
				break;
			}

			case ABSENCE_TYPE: {
				func = new Function<Enumerator, ch.abacus.android.abaclik2.data.Enumerator>() {

					@Override
					public ch.abacus.android.abaclik2.data.Enumerator apply(
							Enumerator enumerator) {
						return absenceDtoToDBEntity(user, enumeration,
								(AbsenceType) enumerator);
					}

				};
				break;
			}

			case USERFIELD_DEFINITION: {
				func = new Function<Enumerator, ch.abacus.android.abaclik2.data.Enumerator>() {

					@Override
					public ch.abacus.android.abaclik2.data.Enumerator apply(
							Enumerator enumerator) {
						return userfieldDtoToDBEntity(user, enumeration,
								(UserFieldDefinition) enumerator);
					}

				};
				break;
			}

			case CURRENCY: {
				func = new Function<Enumerator, ch.abacus.android.abaclik2.data.Enumerator>() {

					@Override
					public ch.abacus.android.abaclik2.data.Enumerator apply(
							Enumerator enumerator) {
						// The Currency cast selects the Currency overload of
						// allowanceDtoToDBEntity.
						return allowanceDtoToDBEntity(user, enumeration,
								(Currency) enumerator);
					}

				};
				break;
			}

            case TARIFF: {
                func = new Function<Enumerator, ch.abacus.android.abaclik2.data.Enumerator>() {

                    @Override
                    public ch.abacus.android.abaclik2.data.Enumerator apply(
                            Enumerator enumerator) {
                        // The Allowance cast selects the other overload, so CURRENCY and TARIFF
                        // share a method name but not a method body.
                        return allowanceDtoToDBEntity(user, enumeration,
                                (Allowance) enumerator);
                    }

                };
                break;
            }

            case COUNTRY: {
                func = new Function<Enumerator, ch.abacus.android.abaclik2.data.Enumerator>() {

                    @Override
                    public ch.abacus.android.abaclik2.data.Enumerator apply(
                            Enumerator enumerator) {
                        return countryDtoToDBEntity(user, enumeration, (Country) enumerator);
                    }

                };
                break;
            }

            case PAYMENT_MEDIUM: {
                func = new Function<Enumerator, ch.abacus.android.abaclik2.data.Enumerator>() {

                    @Override
                    public ch.abacus.android.abaclik2.data.Enumerator apply(
                            Enumerator enumerator) {
                        return creditCardDtoToDBEntity(user, enumeration, (CreditCard) enumerator);
                    }

                };
                break;
            }

			default:
				throw new IllegalArgumentException("unsupported type: "
						+ enumeration);
		}

		return func;
	}

}
