package ch.abacus.android.abaclik2.activity.item.filter;

import android.os.Parcel;
import android.os.Parcelable;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.data.EnumeratorCombinationConstraint;
import ch.abacus.android.abaclik2.data.EnumeratorCombinationConstraintDao;
import ch.abacus.android.abaclik2.data.EnumeratorCombinationConstraintExceptionDao;
import ch.abacus.android.abaclik2.data.EnumeratorDao;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abaclik2.persistence.filter.Filter;
import ch.abacus.android.abaclik2.persistence.filter.greendao.GreenDaoCriteria;
import ch.abacus.android.abaclik2.persistence.filter.greendao.GreenDaoFilterBuilder;
import ch.abacus.android.abaclik2.persistence.filter.internal.RawStatementBuilder;
import ch.abacus.android.lib.util.android.ParcelableUtils;
import ch.abacus.android.persistence.SQLiteUtils;

import com.google.common.base.Converter;
import com.google.common.collect.Collections2;
import com.google.common.primitives.Ints;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.springframework.util.CollectionUtils;

/**
 * Builder of criteria for querying enumerators, turned into a database filter by createFilter.
 * Array criteria grow with each call and a null array means "no filter on this column". The flag
 * predefined defaults to false, which keeps only rows with a remote ID.
 */
public class EnumeratorFilter implements Parcelable, Cloneable {

	private Long account;
	private Long parent;
	private Boolean deleted;
	private boolean predefined;
	/**
	 * A null value means every type is accepted (see getEnumerationsAsSet). Types are appended
	 * across calls without removing duplicates.
	 */
	private int[] enumerations;
	private Long itemTypeMask;
	private Date date;
	private String[] unitCodes;
	private long[] restrictingEnumerators;
	private String[] fulltextPatterns;
	private String[] predicates;

	/**
	 * Applies this filter to a particular account.<br>
	 * Enumerators belong either to a particular account (if they were user-defined)
	 * or to none of them (if they are predefined ones, belonging to all accounts).
	 *
	 * @param account the account to which this filter should be applied to.
	 *                Supply {@code null} to include only predefined resources.
     * @return this filter
     */
    public EnumeratorFilter inAccount(Long account) {
        this.account = account;
        return this;
    }

	/**
	 * Applies this filter to a particular account.<br>
	 * Enumerators belong either to a particular account (if they were user-defined)
	 * or to none of them (if they are predefined ones, belonging to all accounts).
	 *
	 * @param account the account to which this filter should be applied to.
	 *                Supply {@code null} to include only predefined resources.
     * @return this filter
     */
    public EnumeratorFilter inAccount(AbaCliKAccount account) {
        // An account that has no ID yet is rejected, because a null ID here would silently mean
        // "predefined only".
        if (account != null) {
            if (account.getId() == null) {
                throw new IllegalArgumentException();
            }

            this.account = account.getId();
        }
        else {
            this.account = null;
        }

        return this;
    }

	/**
	 * Filters by parent enumerator ID.
	 *
	 * @param parentId the parent enumerator ID or {@code null}
     * @return this filter
     */
    public EnumeratorFilter withParent(Long parentId) {
	    this.parent = parentId;
	    return this;
    }

	/**
	 * Filters by parent enumerator ID.
	 *
	 * @param enumerator the parent enumerator or {@code null}
     * @return this filter
     */
    public EnumeratorFilter withParent(Enumerator enumerator) {
	    if (enumerator != null) {
		    // An enumerator without an ID is rejected rather than being read as "no parent
		    // filter".
		    if (enumerator.getId() == null) {
			    throw new IllegalArgumentException();
		    }

		    this.parent = enumerator.getId();
	    }
	    else {
		    this.parent = null;
	    }

	    return this;
    }

	/**
	 * Applies this filter to entities that got deleted or are marked for deletion.
	 *
	 * @param deleted {@code true} to filter deleted only, {@code false} to filter out deleted,
	 *                leave blank to not filter by deletion status
     * @return this filter
     */
    public EnumeratorFilter deleted(Boolean deleted) {
	    this.deleted = deleted;
	    return this;
    }

	/**
	 * Applies this filter to entities that are predefined (that is, have no account).<br>
	 * <br>
	 * Filtering only by predefined resources is done by supplying a {@code null} account.
	 *
	 * @param predefined {@code true} to include predefined entities
     * @return this filter
     */
    public EnumeratorFilter predefined(boolean predefined) {
		this.predefined = predefined;
	    return this;
    }

    /**
     * Applies this filter to the enumeration type.
     *
     * @param types the enumeration types
     * @return this filter
     */
    public EnumeratorFilter inEnumerations(int[] types) {
		// Appends to the types already set. For example, calling with {1, 2} and then {3} leaves
		// {1, 2, 3}.
		int offset;

	    if (this.enumerations == null) {
		    offset = 0;
		    this.enumerations = new int[types.length];
	    }
	    else {
		    offset = this.enumerations.length;
		    this.enumerations = Arrays.copyOf(this.enumerations, this.enumerations.length + types.length);
	    }

	    System.arraycopy(types, 0, this.enumerations, offset, types.length);

	    return this;
    }

    /**
     * Applies this filter to the enumeration type.
     *
     * @param type the enumeration type
     * @return this filter
     */
    public EnumeratorFilter inEnumeration(Enumerator.Type type) {
	    return inEnumerations(new int[ ] { type.id });
    }

    /**
     * Applies this filter to the enumeration type.
     *
     * @param type the enumeration type
     * @return this filter
     */
    public EnumeratorFilter inEnumeration(int type) {
	    return inEnumerations(new int[ ] { type });
    }

	/**
	 * Filters by item type mask.
	 *
	 * @param mask the item type bit mask, or {@code null} to not filter by item type
     * @return this filter
     */
    public EnumeratorFilter withItemTypeMask(Long mask) {
	    this.itemTypeMask = mask;
	    return this;
    }

	/**
	 * Filters entities that are valid at a particular date.
	 *
	 * @param date the date
     * @return this filter
     */
    public EnumeratorFilter validAt(Date date) {

	    this.date = date;
	    return this;
    }

	/**
	 * Applies this filter to entries whose unit code is in the supplied set.
	 *
	 * @param units the codes of the units in which the entries are expressed
     * @return this filter
     */
    public EnumeratorFilter withUnitCodeIn(Set<String> units) {
		int offset;

	    // A null or empty set leaves the current unit codes untouched. It does not clear them.
	    if (units == null || units.isEmpty()) {
		    return this;
	    }

	    // The array grows by the set size first, and then each code is written at the next offset.
	    // The codes are matched with OR in createFilter.
	    if (this.unitCodes == null) {
		    offset = 0;
		    this.unitCodes = new String[units.size()];
	    }
	    else {
		    offset = this.unitCodes.length;
		    this.unitCodes = Arrays.copyOf(this.unitCodes, this.unitCodes.length + units.size());
	    }

	    for (String unit : units) {
		    if (unit == null) {
			    throw new IllegalArgumentException();
		    }

		    this.unitCodes[offset] = unit;
		    ++offset;
	    }

	    return this;
    }

	/**
	 * Applies this filter to entries with the supplied unit code.
	 *
	 * @param unit the code of the unit in which the entries are expressed
     * @return this filter
     */
    public EnumeratorFilter withUnitCode(String unit) {
	    return withUnitCodeIn(Collections.singleton(unit));
    }

	/**
	 * Adds enumerators whose combination constraints restrict the result.
	 *
	 * @param enumerators the restricting enumerators, each with an ID
	 * @return this filter
     */
    public EnumeratorFilter withRestrictingEnumerators(Collection<Enumerator> enumerators) {
		int offset;

	    // A null or empty collection is a no-op. Use clearRestrictingEnumerators to drop the
	    // enumerators already added.
	    if (enumerators == null || enumerators.isEmpty()) {
		    return this;
	    }

	    if (this.restrictingEnumerators == null) {
		    offset = 0;
		    this.restrictingEnumerators = new long[enumerators.size()];
	    }
	    else {
		    offset = this.restrictingEnumerators.length;
		    this.restrictingEnumerators = Arrays.copyOf(this.restrictingEnumerators, this.restrictingEnumerators.length + enumerators.size());
	    }

	    for (Enumerator enumerator : enumerators) {
		    // Only the IDs are kept, so every enumerator must already have one.
		    if (enumerator.getId() == null) {
			    throw new IllegalArgumentException();
		    }

		    this.restrictingEnumerators[offset] = enumerator.getId();
		    ++offset;
	    }

        return this;
    }

	/**
	 * Removes all restricting enumerator identifiers from this filter.
	 */
	public void clearRestrictingEnumerators() {
		this.restrictingEnumerators = null;
	}

    /**
	 * Adds LIKE patterns matched against type, remote IDs, labels and description.
	 *
	 * @param fulltextPatterns the patterns
     * @return this filter
     */
    public EnumeratorFilter withFulltextPattern(List<String> fulltextPatterns) {
	    int offset;

	    // A null or empty list is a no-op. Each pattern is matched with LIKE, so callers supply
	    // their own wildcards.
	    if (fulltextPatterns == null || fulltextPatterns.isEmpty()) {
		    return this;
	    }

	    if (this.fulltextPatterns == null) {
		    offset = 0;
		    this.fulltextPatterns = new String[fulltextPatterns.size()];
	    }
	    else {
		    offset = this.fulltextPatterns.length;
		    this.fulltextPatterns = Arrays.copyOf(this.fulltextPatterns, this.fulltextPatterns.length + fulltextPatterns.size());
	    }

	    for (String pattern : fulltextPatterns) {
		    if (pattern == null) {
			    throw new IllegalArgumentException();
		    }

		    this.fulltextPatterns[offset] = pattern;
		    ++offset;
	    }

	    return this;
    }

    /**
     * Raw SQL fragments, applied verbatim in createFilter with the Id column bound as {0}. Unlike
     * the other setters, this one does not return the filter.
     */
    public void withPredicate(String... predicates) {
	    int offset;

        if (predicates == null || predicates.length <= 0) {
            return;
        }

        if (this.predicates == null) {
        	offset = 0;
            this.predicates = new String[predicates.length];
        }
        else {
	        offset = this.predicates.length;
            this.predicates = Arrays.copyOf(this.predicates, this.predicates.length + predicates.length);
        }

        for (String predicate : predicates) {
            if (predicate == null) {
                throw new IllegalArgumentException();
            }

            this.predicates[offset] = predicate;
            ++offset;
        }
    }

    public Long getAccount() {
        return account;
    }

    public Long getParent() {
	    return parent;
    }

    public Boolean getDeleted() {
	    return deleted;
    }

	public boolean getPredefined() {
		return predefined;
	}

    public int[ ] getEnumerations() {
        return enumerations;
    }

	public Long getItemTypeMask() {
		return itemTypeMask;
	}

	public Date getDate() {
		return date;
	}

	public String[ ] getUnitCodes() {
		return unitCodes;
	}

	public long[ ] getRestrictingEnumerators() {
		return restrictingEnumerators;
	}

	public String[ ] getFulltextPatterns() {
		return fulltextPatterns;
	}

	public String[ ] getPredicates() {
		return predicates;
	}

	/**
	 * Without a type filter, every type counts as included.
	 */
	public Set<Enumerator.Type> getEnumerationsAsSet() {
		Set<Enumerator.Type> res = new HashSet<>();

		if (getEnumerations() != null) {
			for (int value : getEnumerations()) {
				res.add(Enumerator.Type.forId(value));
			}
		}
		else {
			res = EnumSet.allOf(Enumerator.Type.class);
		}

		return res;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The fields must be written in exactly the order createFromParcel reads them. Because
		// clone copies through a parcel, a field left out here is also lost from clones.
		dest.writeSerializable(this.account);
		dest.writeSerializable(this.parent);
		dest.writeSerializable(this.deleted);
		// The primitive is boxed to a Boolean, which is why the reader casts to Boolean.
		dest.writeSerializable(this.predefined);
		dest.writeIntArray(this.enumerations);
		dest.writeSerializable(this.itemTypeMask);
		dest.writeSerializable(this.date);
		dest.writeStringArray(this.unitCodes);
		dest.writeLongArray(this.restrictingEnumerators);
		dest.writeStringArray(this.fulltextPatterns);
		dest.writeStringArray(this.predicates);
	}

    public static final Parcelable.Creator<EnumeratorFilter> CREATOR = new ClassLoaderCreator<EnumeratorFilter>() {
		@Override
		public EnumeratorFilter createFromParcel(Parcel source) {
			// Falls back to this class's loader. The loader argument in the other overload is not
			// used for reading.
			return createFromParcel(source, EnumeratorFilter.class.getClassLoader());
		}

		@Override
		public EnumeratorFilter createFromParcel(Parcel source, ClassLoader loader) {
			EnumeratorFilter res = new EnumeratorFilter();
		    res.account = (Long) source.readSerializable();
		    res.parent = (Long) source.readSerializable();
		    res.deleted = (Boolean) source.readSerializable();
		    res.predefined = (Boolean) source.readSerializable();
		    res.enumerations = source.createIntArray();
		    res.itemTypeMask = (Long) source.readSerializable();
		    res.date = (Date) source.readSerializable();
		    res.unitCodes = source.createStringArray();
		    res.restrictingEnumerators = source.createLongArray();
		    res.fulltextPatterns = source.createStringArray();
		    res.predicates = source.createStringArray();
		    return res;
		}

		@Override
		public EnumeratorFilter[] newArray(int size) {
			return new EnumeratorFilter[size];
		}
	};

	@Override
	public EnumeratorFilter clone() {
		// Deep copy through a parcel round trip, so the arrays are not shared with the original.
		return ParcelableUtils.deepCopy(this);
	}

    /**
     * Every block below adds its own condition, and all of them must hold. OR is used only inside
     * the unit code and fulltext groups.
     */
    public static Filter createFilter(DaoSession dao, EnumeratorFilter criteria) {
	    GreenDaoCriteria crit;
	    GreenDaoFilterBuilder filter = new GreenDaoFilterBuilder(dao.getEnumeratorDao());

	    if (criteria.enumerations != null) {
		    filter
				.withProperties(EnumeratorDao.Properties.Type)
			    .where("{0} IN " + RawStatementBuilder.toConstIntegerArrayExpr(criteria.enumerations));
	    }

	    // Without predefined, only rows that have a remote ID are kept.
	    if (!criteria.predefined) {
		    filter
			    .withProperties(EnumeratorDao.Properties.RemoteId)
			    .where("{0} IS NOT NULL");
	    }

	    if (criteria.deleted != null) {
		    filter
			    .withProperties(EnumeratorDao.Properties.Deleted)
			    .where("{0} = " + SQLiteUtils.toConstExpr(criteria.deleted));
	    }

	    if (criteria.date != null) {
		    // Valid when start <= date < end, where a missing bound is open. A date equal to the
		    // end date is therefore excluded, and a date equal to the start date is included.
		    filter
				.withProperties(EnumeratorDao.Properties.AvailabilityStartDate, EnumeratorDao.Properties.AvailabilityEndDate)
				.where("{0} IS NULL OR " + SQLiteUtils.toConstExpr(criteria.date) + " >= {0}")
				.where("{1} IS NULL OR " + SQLiteUtils.toConstExpr(criteria.date) + "  < {1}");
	    }

	    if (criteria.itemTypeMask != null) {
		    // Rows without a mask match any mask. Otherwise at least one bit must be shared. For
		    // example, row 5 & filter 4 = 4 matches, but row 5 & filter 2 = 0 does not.
		    filter
				.withProperties(EnumeratorDao.Properties.ItemTypeMask)
				.where("{0} IS NULL OR ({0} & " + SQLiteUtils.toConstExpr(criteria.getItemTypeMask()) + ") != 0");
	    }

	    if (criteria.parent != null) {
		    filter
				.withProperties(EnumeratorDao.Properties.ParentId)
				.where("{0} = " + criteria.parent);
	    }

	    if (criteria.unitCodes != null && criteria.unitCodes.length > 0) {
		    crit = filter.withProperties(EnumeratorDao.Properties.ValueUnitCode);

		    for (String unitCode : criteria.unitCodes) {
			    crit.orWhere("{0} = " + SQLiteUtils.toConstExpr(unitCode));
		    }
	    }

	    // Three cases. With an account and predefined, rows of that account plus rows of no
	    // account are kept. With an account only, just that account's rows are kept. With no
	    // account, only rows without an account are kept.
	    if (criteria.account != null) {
			if (criteria.predefined) {
				// user-defined and predefined enumerators
				filter.withProperties(EnumeratorDao.Properties.AccountId).where("{0} IS NULL OR {0} = " + SQLiteUtils.toConstExpr(criteria.account));
			}
			else {
				// user-defined enumerators only
				filter.withProperties(EnumeratorDao.Properties.AccountId).where("{0} = " + SQLiteUtils.toConstExpr(criteria.account));
			}
	    }
		else {
			// predefined enumerators only
			filter.withProperties(EnumeratorDao.Properties.AccountId).where("{0} IS NULL AND " + SQLiteUtils.toConstExpr(Boolean.valueOf(criteria.predefined)));
		}

	    if (criteria.getFulltextPatterns() != null) {
			crit = filter
				.withProperties(
					EnumeratorDao.Properties.Type,
					EnumeratorDao.Properties.RemoteId,
					EnumeratorDao.Properties.RemoteCustomId,
					EnumeratorDao.Properties.Label,
					EnumeratorDao.Properties.SecondaryLabel,
					EnumeratorDao.Properties.Description);

			// Each pattern is tried against all six columns, and a hit in any one of them matches.
			for (String assoc : criteria.getFulltextPatterns()) {
			    String expr = SQLiteUtils.toConstExpr(assoc);

			    crit
				    .orWhere("{0} LIKE " + expr)
				    .orWhere("{1} LIKE " + expr)
				    .orWhere("{2} LIKE " + expr)
				    .orWhere("{3} LIKE " + expr)
				    .orWhere("{4} LIKE " + expr)
				    .orWhere("{5} LIKE " + expr);
		    }
	    }

	    if (criteria.getPredicates() != null) {
			crit = filter
					.withProperties(EnumeratorDao.Properties.Id);

            for (String assoc : criteria.getPredicates()) {
                crit.where(assoc);
            }
        }

	    // One clause per restricting enumerator, so a row must be combinable with every one of
	    // them.
	    if (criteria.restrictingEnumerators != null && criteria.restrictingEnumerators.length > 0) {
		    for (long restrictingEnumerator : criteria.getRestrictingEnumerators()) {
			    filter
				    .withProperties(EnumeratorDao.Properties.Id)
				    .where(createRestrictionClauseExpr(SQLiteUtils.toConstExpr(Long.valueOf(restrictingEnumerator)), "{0}"));
		    }
	    }

	    return filter.build();
    }

	/**
	 * Rebuilds the restricting enumerators in place. They are all dropped unless the account
	 * allows restrictions and the type filter includes a restrictable type. Even then, only
	 * enumerators of a restrictable type are kept.
	 */
	public static void pruneIneffectiveCriteria(DaoSession dao, EnumeratorFilter criteria) {
		if (criteria.getRestrictingEnumerators() != null) {
			AbaCliKAccount account = dao.getAbaCliKAccountDao().load(criteria.account);
			List<Enumerator> validRestrictingEnumerators = new ArrayList<>();
			// Types are mapped to their int IDs so they can be compared with the int type filter.
			Collection<Integer> restrictableTypeValues = Collections2.transform(EnumeratorCombinationConstraint.RESTRICTABLE_TYPES, new Converter<Enumerator.Type,Integer>() {
				@Override
				protected Integer doForward(Enumerator.Type type) { return type.id; }

				@Override
				protected Enumerator.Type doBackward(Integer id) { return Enumerator.Type.forId(id); }
			});

			if (AbaCliKAccountManager.canHaveRestrictions(account) && (criteria.getEnumerations() == null || CollectionUtils.containsAny(restrictableTypeValues, Ints.asList(criteria.getEnumerations())))) {
				for (long restrictingEnumerator : criteria.getRestrictingEnumerators()) {
					Enumerator e = dao.getEnumeratorDao().load(restrictingEnumerator);

					if (EnumeratorCombinationConstraint.RESTRICTABLE_TYPES.contains(e.getTypeEnum())) {
						validRestrictingEnumerators.add(e);
					}
				}
			}

			criteria.clearRestrictingEnumerators();
			criteria.withRestrictingEnumerators(validRestrictingEnumerators);
		}
	}

	/**
	 * Creates an SQL expression that, when evaluated against a given {@code enumeratorId},
     * evaluates to true iff there are no restrictions between it and enumerator with ID {@code restrictingEnumeratorIdExpr}.
	 *
	 * @param restrictingEnumeratorIdExpr an expression that must evaluate to an ID of an
	 *                                    arbitrary enumerator
     * @param restrictedRefExpr           a reference to the restricted enumerator property
	 * @return an SQL fragment that evaluates to {@code true} iff there are no restrictions
	 * between {@code enumeratorId} and {@code restrictingEnumeratorId}.
	 */
	public static String createRestrictionClauseExpr(final String restrictingEnumeratorIdExpr, final String restrictedRefExpr) {
		// Both directions are checked. The first EXISTS applies the restricting enumerator's
		// constraints to the target. The second applies the target's constraints to the
		// restricting enumerator. Separate aliases keep the two subqueries' joins apart.
		String restrictedEnumeratorAlias = "TARGET_ENUMERATOR";
		String restrictingEnumeratorAlias = "RESTRICTING_ENUMERATOR";

		return new RawStatementBuilder()
			.append("(")
			// restricted enumerator
				.append("EXISTS (").append(" SELECT ").append(" * ")
				.append(" FROM ").append("ENUMERATOR").append(' ').appendName(restrictedEnumeratorAlias).append(joinRestrictions(restrictingEnumeratorIdExpr, restrictedEnumeratorAlias)).append(" WHERE ")
				.append("     ")
					.appendName(restrictedEnumeratorAlias, EnumeratorDao.Properties.Id.columnName)
					.append(" = ").append(restrictedRefExpr).append(" AND ")
					// evaluate restrictions
					.append(evaluateRestrictions(restrictedEnumeratorAlias))
				.append(")")

			.append("AND EXISTS (")
				.append(" SELECT ").append(" * ")
				.append(" FROM ").append("ENUMERATOR").append(' ').appendName(restrictingEnumeratorAlias).append(joinRestrictions(restrictedRefExpr, restrictingEnumeratorAlias)).append(" WHERE ")
				.append("     ")
					.appendName(restrictingEnumeratorAlias, EnumeratorDao.Properties.Id.columnName)
					.append(" = ").append(restrictingEnumeratorIdExpr).append(" AND ")
					.append(evaluateRestrictions(restrictingEnumeratorAlias))
				.append(")")
			.append(")")
		.toString();
	}

	/**
	 * LEFT JOINs keep the enumerator row when no constraint or exception exists. In that case the
	 * joined columns are NULL. The constraint is the one owned by refExpr that targets this row's
	 * type. The exception is the one under that constraint naming this row's ID.
	 */
	private static String joinRestrictions(String refExpr, String alias) {
		String base = alias + "_RESTRICTION_ROOT";
		// Join alias names derive from alias, so they must match those in evaluateRestrictions.
		String allowedTargets = alias + "_RESTRICTION";

		return new RawStatementBuilder()
			.append(" LEFT JOIN ").append("ENUMERATOR_COMBINATION_CONSTRAINT").append(' ').appendName(base).append(" ON ")
				.append("     ")
					.appendName(base, EnumeratorCombinationConstraintDao.Properties.EnumeratorId.columnName)
					.append(" = ").append(refExpr)
					.append( " AND ")
					.appendName(base, EnumeratorCombinationConstraintDao.Properties.TargetEnumeration.columnName)
					.append(" = ")
					.appendName(alias, EnumeratorDao.Properties.Type.columnName)

			.append(" LEFT JOIN ").append("ENUMERATOR_COMBINATION_CONSTRAINT_EXCEPTION").append(' ').appendName(allowedTargets).append(" ON ")
				.append("     ")
					.appendName(allowedTargets, EnumeratorCombinationConstraintExceptionDao.Properties.RootId.columnName)
					.append(" = ")
					.appendName(base, EnumeratorCombinationConstraintDao.Properties.Id.columnName)
					.append(" AND ")
					.appendName(allowedTargets, EnumeratorCombinationConstraintExceptionDao.Properties.TargetId.columnName)
					.append(" = ")
					.appendName(alias, EnumeratorDao.Properties.Id.columnName)
		.toString();
	}

	private static String evaluateRestrictions(String alias) {
		String base = alias + "_RESTRICTION_ROOT";
		String allowedTargets = alias + "_RESTRICTION";

		// base rule 2: allowed only through an exception; base rule 1: allowed unless excepted
		return new RawStatementBuilder()
			.append("CASE ")
			.appendName(base, EnumeratorCombinationConstraintDao.Properties.BaseRule.columnName)
			.append("  WHEN ").appendValue(Integer.valueOf(EnumeratorCombinationConstraint.NONE_EXCEPT))
			.append("    THEN ")
			.appendName(allowedTargets, EnumeratorCombinationConstraintExceptionDao.Properties.Id.columnName)
			.append(" IS NOT NULL")

			.append("  WHEN ").appendValue(Integer.valueOf(EnumeratorCombinationConstraint.ALL_EXCEPT))
			.append("    THEN ")
			.appendName(allowedTargets, EnumeratorCombinationConstraintExceptionDao.Properties.Id.columnName)
			.append(" IS NULL")

			.append("  ELSE ")
			.append("    1 ")
			.append("END")
		.toString();
	}

}
