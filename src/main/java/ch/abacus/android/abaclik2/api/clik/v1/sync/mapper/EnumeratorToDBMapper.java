/*
 * Turns enumeration entries received from the remote API into local Enumerator database entities
 * bound to one account. The entries are projects, work packages, activity, expense and absence
 * types, user field definitions and currencies. A caller maps the API type with convertType, then
 * gets a Function from getConversionFunction that casts each entry to its model class and passes
 * it to the matching DtoToDBEntity method. Each of those methods starts from a new Enumerator, and
 * mapAbstractProperties fills the shared fields and stores the serialized DTO. The method then
 * adds type-specific data such as unit, absence kind, parent project or index. Work packages look
 * up their project through the injected DaoSession, so the account's projects must already be
 * stored.
 */
package ch.abacus.android.abaclik2.api.clik.v1.sync.mapper;

import android.content.Context;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.api.clik.v1.ApiHelperV1;
import ch.abacus.android.abaclik2.application.AbaClikApplicationProperties;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.EnumeratorDao;
import ch.abacus.android.lib.util.StringUtils;
import ch.abacus.api.gen.clik.v1.client.retrofit2.model.AbsenceType;
import ch.abacus.api.gen.clik.v1.client.retrofit2.model.ActivityType;
import ch.abacus.api.gen.clik.v1.client.retrofit2.model.Currency;
import ch.abacus.api.gen.clik.v1.client.retrofit2.model.EnumerationType;
import ch.abacus.api.gen.clik.v1.client.retrofit2.model.ExpenseType;
import ch.abacus.api.gen.clik.v1.client.retrofit2.model.Project;
import ch.abacus.api.gen.clik.v1.client.retrofit2.model.Unit;
import ch.abacus.api.gen.clik.v1.client.retrofit2.model.UserFieldDefinition;
import ch.abacus.api.gen.clik.v1.client.retrofit2.model.WorkPackage;

import com.google.common.base.Function;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import javax.inject.Inject;

import org.greenrobot.greendao.query.QueryBuilder;

public class EnumeratorToDBMapper {

    /**
     * Filled by the generated inject adapter; it is used only to read the fallback unit label for
     * expense types.
     */
    @Inject
    protected Context context;

    /**
     * Used only by workPackageDtoToDBEntity, to look up the stored parent project.
     */
    @Inject
    protected DaoSession daoSession;

    @Inject
    protected AbaClikApplicationProperties applicationProperties;

    @Inject
    protected Gson gson;

    /**
     * Copies the fields every enumeration kind shares and merges the whole remote DTO into the
     * entity's JSON extras. It never touches unit, parent or index fields, so callers may run it
     * before or after setting those.
     */
    private void mapAbstractProperties(final AbaCliKAccount account, 
                                       final Enumerator.Type enumeration,
                                       final ch.abacus.api.gen.clik.v1.client.retrofit2.model.Enumerator activityType,
                                       final Enumerator enumerator) {
        enumerator.setTypeEnum(enumeration);
        // The local account id, not a remote one, scopes the entity, and the work package lookup
        // filters on the same id.
        enumerator.setAccountId(account.getId());
        enumerator.setRemoteId(activityType.getId());
        enumerator.setRemoteCustomId(activityType.getCustomId());
        enumerator.setLabel(activityType.getLabel());
        enumerator.setCategoryLabel(activityType.getCategoryLabel());
        // Gson returns null when the extras string is null or empty, which is the case for a new
        // entity, so a fresh JSON object is used instead.
        JsonObject abaShortJson = ApiHelperV1.API_GSON.fromJson(enumerator.getExtras(), JsonObject.class);
        if (null == abaShortJson) {
            abaShortJson = new JsonObject();
        }
        // keep the full remote DTO alongside any existing extras
        final JsonElement element = ApiHelperV1.API_GSON.toJsonTree(activityType);
        // JsonObject.add replaces an existing "$json" member, so repeated mapping keeps only the
        // latest DTO while other extras keys survive.
        abaShortJson.add("$json", element);
        enumerator.setExtras(ApiHelperV1.API_GSON.toJson(abaShortJson));
    }

    /**
     * Unit data is copied only when both the unit and its code are present; otherwise the unit
     * fields stay unset.
     */
    public Enumerator activityDtoToDBEntity(final AbaCliKAccount account,
                                            final Enumerator.Type enumeration,
                                            final ActivityType activityType) {
        final Enumerator enumerator = new Enumerator();
        mapAbstractProperties(account, enumeration, activityType, enumerator);
        final Unit unit = activityType.getUnit();
        if (null != unit && null != unit.getCode()) {
            enumerator.setValueUnitCode(unit.getCode().getValue());
            enumerator.setValueUnitDescriptiveName(StringUtils.blankToNull(unit.getDescriptiveName()));
        }
        return enumerator;
    }

    public Enumerator absenceDtoToDBEntity(final AbaCliKAccount account,
                                           final Enumerator.Type enumeration,
                                           final AbsenceType absenceType) {
        final Enumerator enumerator = new Enumerator();
        mapAbstractProperties(account, enumeration, absenceType, enumerator);
        final Unit unit = absenceType.getUnit();
        if (null != unit && null != unit.getCode()) {
            enumerator.setValueUnitCode(unit.getCode().getValue());
            enumerator.setValueUnitDescriptiveName(StringUtils.blankToNull(unit.getDescriptiveName()));
        }

        // A missing subtype and any subtype without a case below both give the generic ABSENCE
        // kind, so new subtypes from the API do not fail mapping.
        final Enumerator.BuiltinAbsenceType absenceTypeEnum;
        if (null == absenceType.getSubType()) {
            absenceTypeEnum = Enumerator.BuiltinAbsenceType.ABSENCE;
        } else {
            switch (absenceType.getSubType()) {
                case VACATION:
                    absenceTypeEnum = Enumerator.BuiltinAbsenceType.ABSENCE_STANDARD_VACATION_TYPE;
                    break;
                case SICKNESS:
                    absenceTypeEnum = Enumerator.BuiltinAbsenceType.ABSENCE_STANDARD_SICKNESS_TYPE;
                    break;
                case MILITARY:
                    absenceTypeEnum = Enumerator.BuiltinAbsenceType.ABSENCE_STANDARD_MILITARY_TYPE;
                    break;
                case ACCIDENT:
                    absenceTypeEnum = Enumerator.BuiltinAbsenceType.ABSENCE_STANDARD_ACCIDENT_TYPE;
                    break;
                case EDUCATION:
                    // The EDUCATION subtype is stored as the school absence kind.
                    absenceTypeEnum = Enumerator.BuiltinAbsenceType.ABSENCE_STANDARD_SCHOOL_TYPE;
                    break;
                default:
                    absenceTypeEnum = Enumerator.BuiltinAbsenceType.ABSENCE;
                    break;
            }
        }
        enumerator.setAbsenceTypeEnum(absenceTypeEnum);
        return enumerator;
    }

    /**
     * Unlike the other kinds, expense types always get a unit.
     */
    public Enumerator expenseTypeDtoToDBEntity(final AbaCliKAccount account,
                                               final Enumerator.Type enumeration,
                                               final ExpenseType expenseType) {
        final Enumerator enumerator = new Enumerator();
        final Unit unit = expenseType.getUnit();
        if (null != unit && null != unit.getCode()) {
            enumerator.setValueUnitCode(unit.getCode().getValue());
            enumerator.setValueUnitDescriptiveName(StringUtils.blankToNull(unit.getDescriptiveName()));
        } else {
            enumerator.setValueUnitCode(ch.abacus.android.data.Unit.Type.CURRENCY.code);
            enumerator.setValueUnitDescriptiveName(context.getString(R.string.unit_money));
        }
        mapAbstractProperties(account, enumeration, expenseType, enumerator);
        return enumerator;
    }

    public Enumerator projectDtoToDBEntity(final AbaCliKAccount account,
                                           final Enumerator.Type enumeration,
                                           final Project projectType) {
        final Enumerator enumerator = new Enumerator();
        mapAbstractProperties(account, enumeration, projectType, enumerator);
        return enumerator;
    }

    /**
     * Resolves the parent project from the local database and stores its local id as parent id.
     */
    public Enumerator workPackageDtoToDBEntity(final AbaCliKAccount account,
                                               final Enumerator.Type enumeration,
                                               final WorkPackage workPackage) {
        final Enumerator enumerator = new Enumerator();
        mapAbstractProperties(account, enumeration, workPackage, enumerator);

        // A work package without a project is stored with no parent.
        if (null != workPackage.getProject()) {
            // The project must match all three filters: same account, PROJECT type and the work
            // package's remote project id.
            final QueryBuilder<Enumerator> projectQueryBuilder = daoSession.getEnumeratorDao().queryBuilder();
            projectQueryBuilder.where(EnumeratorDao.Properties.AccountId.eq(account.getId()));
            projectQueryBuilder.where(EnumeratorDao.Properties.Type.eq(Enumerator.Type.PROJECT.id));
            projectQueryBuilder.where(EnumeratorDao.Properties.RemoteId.eq(workPackage.getProject()));
            // unique() returns null when no row matches, and greenDAO throws if several rows
            // match.
            final Enumerator project = projectQueryBuilder.unique();
            if (null == project) {
                // A missing parent aborts the mapping of this work package rather than storing it
                // without a parent.
                throw new IllegalArgumentException("No such project: " + workPackage.getProject());
            }
            enumerator.setParentId(project.getId());
        }
        return enumerator;
    }

    public Enumerator userfieldDtoToDBEntity(final AbaCliKAccount account,
                                             final Enumerator.Type enumeration,
                                             final UserFieldDefinition userfield) {
        final Enumerator enumerator = new Enumerator();
        mapAbstractProperties(account, enumeration, userfield, enumerator);
        // The index from the API definition is stored as is.
        enumerator.setIndex(userfield.getIndex());
        return enumerator;
    }

    /**
     * Currencies, like projects, carry only the shared fields and the serialized DTO.
     */
    public Enumerator currencyDtoToDBEntity(final AbaCliKAccount account,
                                            final Enumerator.Type enumeration,
                                            final Currency currency) {
        final Enumerator enumerator = new Enumerator();
        mapAbstractProperties(account, enumeration, currency, enumerator);
        return enumerator;
    }

    /**
     * Maps the API enumeration type to the local type; the only name that differs is SERVICE_CODE,
     * which becomes ACTIVITY_TYPE.
     */
    public Enumerator.Type convertType(final EnumerationType enumeration) {
        switch (enumeration) {
            case PROJECT:
                return Enumerator.Type.PROJECT;
            case WORK_PACKAGE:
                return Enumerator.Type.WORK_PACKAGE;
            case SERVICE_CODE:
                return Enumerator.Type.ACTIVITY_TYPE;
            case EXPENSE_TYPE:
                return Enumerator.Type.EXPENSE_TYPE;
            case ABSENCE_TYPE:
                return Enumerator.Type.ABSENCE_TYPE;
            case USERFIELD_DEFINITION:
                return Enumerator.Type.USERFIELD_DEFINITION;
            case CURRENCY:
                return Enumerator.Type.CURRENCY;
            // Any API value without a case above fails with IllegalArgumentException instead of
            // returning null.
            default:
                throw new IllegalArgumentException("unsupported type: " + enumeration);
        }
    }

    /**
     * Returns a converter fixed to one account and type; each entry it receives must be the model
     * class that matches that type, or the cast inside apply throws ClassCastException.
     */
    public Function<ch.abacus.api.gen.clik.v1.client.retrofit2.model.Enumerator, Enumerator>
    getConversionFunction(final AbaCliKAccount account, final Enumerator.Type enumeration) {
        switch (enumeration) {
            case PROJECT:
                // Each anonymous Function holds the final account and type and the mapper itself,
                // so it can run later on many entries, for example through a Guava transform.
                return new Function<ch.abacus.api.gen.clik.v1.client.retrofit2.model.Enumerator, Enumerator>() {
                    @Override
                    public Enumerator apply(final ch.abacus.api.gen.clik.v1.client.retrofit2.model.Enumerator input) {
                        return projectDtoToDBEntity(account, enumeration, (Project) input);
                    }
                };
            case WORK_PACKAGE:
                return new Function<ch.abacus.api.gen.clik.v1.client.retrofit2.model.Enumerator, Enumerator>() {
                    @Override
                    public Enumerator apply(final ch.abacus.api.gen.clik.v1.client.retrofit2.model.Enumerator input) {
                        return workPackageDtoToDBEntity(account, enumeration, (WorkPackage) input);
                    }
                };
            case ACTIVITY_TYPE:
                return new Function<ch.abacus.api.gen.clik.v1.client.retrofit2.model.Enumerator, Enumerator>() {
                    @Override
                    public Enumerator apply(final ch.abacus.api.gen.clik.v1.client.retrofit2.model.Enumerator input) {
                        return activityDtoToDBEntity(account, enumeration, (ActivityType) input);
                    }
                };
            case EXPENSE_TYPE:
                return new Function<ch.abacus.api.gen.clik.v1.client.retrofit2.model.Enumerator, Enumerator>() {
                    @Override
                    public Enumerator apply(final ch.abacus.api.gen.clik.v1.client.retrofit2.model.Enumerator input) {
                        return expenseTypeDtoToDBEntity(account, enumeration, (ExpenseType) input);
                    }
                };
            case ABSENCE_TYPE:
                return new Function<ch.abacus.api.gen.clik.v1.client.retrofit2.model.Enumerator, Enumerator>() {
                    @Override
                    public Enumerator apply(final ch.abacus.api.gen.clik.v1.client.retrofit2.model.Enumerator input) {
                        return absenceDtoToDBEntity(account, enumeration, (AbsenceType) input);
                    }
                };
            case USERFIELD_DEFINITION:
                return new Function<ch.abacus.api.gen.clik.v1.client.retrofit2.model.Enumerator, Enumerator>() {
                    @Override
                    public Enumerator apply(final ch.abacus.api.gen.clik.v1.client.retrofit2.model.Enumerator input) {
                        return userfieldDtoToDBEntity(account, enumeration, (UserFieldDefinition) input);
                    }
                };
            case CURRENCY:
                return new Function<ch.abacus.api.gen.clik.v1.client.retrofit2.model.Enumerator, Enumerator>() {
                    @Override
                    public Enumerator apply(final ch.abacus.api.gen.clik.v1.client.retrofit2.model.Enumerator input) {
                        return currencyDtoToDBEntity(account, enumeration, (Currency) input);
                    }
                };
            // Local types without a case above, such as any type only stored on the device, cannot
            // be converted and fail here.
            default:
                throw new IllegalArgumentException("unsupported type: " + enumeration);
        }
    }
}
