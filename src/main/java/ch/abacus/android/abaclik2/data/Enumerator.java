/*
 * Enumerator is a greenDAO entity that keeps many kinds of typed list entries in one table, such
 * as folders, projects, countries, currencies and absence types, told apart by the int code in
 * type. Relations to the owning account and to a parent entry are loaded lazily through an
 * attached DaoSession and cached against the foreign key they were loaded for. __setDaoSession
 * must run before the relation getters or delete, update and refresh, which otherwise throw
 * DaoException. Free-form data lives in the extras JSON string, parsed on each read, while the
 * card type and absence subtype are stored as raw values and mapped to the nested enums on access.
 */
package ch.abacus.android.abaclik2.data;

import android.util.Log;

import java.util.Comparator;

import javax.persistence.Transient;

import org.greenrobot.greendao.DaoException;
import org.json.JSONException;
import org.json.JSONObject;

public class Enumerator
{
	/**
	 * The ids have gaps (9, 13 to 19 and more are unused), so a lookup cannot index values() by id
	 * and forId scans instead.
	 */
	public enum Type
	{
		FOLDER(1),
		ACTIVITY_TYPE(2),
		COUNTRY(3),
		PROJECT(4),
		CUSTOMER(5),
		EXPENSE_TYPE(6),
		WORK_PACKAGE(7),
		TARIFF(8),
		PAYMENT_MEDIUM(10),
		ABSENCE_TYPE(11),
		TRIP_EXPENSE_TYPE(12),
		USERFIELD_DEFINITION(20),
		@Deprecated
		FLEX_TIME(30),
		CURRENCY(100);

		/**
		 * The value persisted in the entity's type column; changing one breaks every stored row of
		 * that kind.
		 */
		public final int id;

		private Type(int id)
		{
			this.id = id;
		}

		/**
		 * Linear scan of the constants; for example forId(10) gives PAYMENT_MEDIUM, while forId(9)
		 * falls through and returns null, so callers must handle null.
		 */
		public static Type forId(int id)
		{
			Type[] arr = values();
			for (int i = 0; i < arr.length; ++i)
			{
				if (arr[i].id == id)
				{
					return arr[i];
				}
			}

			return null;
		}
		
		public static Type valueOfNoThrow(String name)
		{
			// returns null instead of throwing for names that are not constants of this enum
			try
			{
				// Matching is by exact, case-sensitive constant name, not by id; a null name makes
				// valueOf throw NullPointerException, which is caught here as well.
				return valueOf(name);
			} catch (Exception e)
			{
				return null;
			}
		}
	}

	/**
	 * Each id equals the constant's declaration position, 0 to 10, which fromId depends on.
	 */
	public enum BuiltinAbsenceType
	{
		/**
		 * No absence type selected
		 */
		ABSENCE(0),
		ABSENCE_STANDARD_VACATION_TYPE(1),
		ABSENCE_STANDARD_MILITARY_TYPE(2),
		ABSENCE_STANDARD_SICKNESS_TYPE(3),
		ABSENCE_STANDARD_ACCIDENT_TYPE(4),
		ABSENCE_STANDARD_SCHOOL_TYPE(5),
		ABSENCE_VACATION_TYPE(6),
		ABSENCE_MILITARY_TYPE(7),
		ABSENCE_SICKNESS_TYPE(8),
		ABSENCE_ACCIDENT_TYPE(9),
		ABSENCE_SCHOOL_TYPE(10);
		

		public final int id;

		private BuiltinAbsenceType(int id)
		{
			this.id = id;
		}

		/**
		 * Converts an integer ID to a BuiltinAbsenceType enum.
		 */
		public static BuiltinAbsenceType fromId(int id)
		{
			// Indexes values() directly, so fromId(3) gives ABSENCE_STANDARD_SICKNESS_TYPE; this
			// holds only while ids stay equal to declaration positions, and inserting or
			// reordering constants would silently return the wrong type. Values from 11 up or
			// below 0, including the -1 from toId, give null.
			if (id >= 0 && id < values().length)
			{
				return values()[id];
			}
			else
			{
				// unknown IDs yield null instead of throwing
				return null;
			}
		}
		
		/**
		 * Converts a BuiltinAbsenceType enum to an ID, -1 for null.
		 */
		public static int toId(BuiltinAbsenceType type)
		{
			// The -1 for null round-trips through fromId back to null.
			return (type != null) ? type.id : -1;
		}
	}
	
	/**
	 * Key name for constraint data; public so other code can use the same key.
	 */
	public static final String EXTRAS_CONSTRAINTS = "constraints"; 
	/**
	 * Key read from the extras JSON by getBewirtung.
	 */
	private static final String EXTRAS_BEWIRTUNG = "bewirtung"; 
	
	/**
	 * Orders entries by their database id. The same reference compares as 0, including two nulls.
	 * Entries that are null or have a null id sort before all others; two such distinct entries never
	 * compare as equal.
	 */
	public static final Comparator<Enumerator> ID_COMPARATOR = new Comparator<Enumerator>() {
		
		@SuppressWarnings("null")
		@Override
		public int compare(Enumerator lhs, Enumerator rhs)
		{
			if (lhs == rhs)
			{
				return 0;
			}
			
			if (lhs == null || lhs.id == null)
			{
				// Two distinct entries without ids are ordered by identity hash code, which
				// depends on the object instances, not their contents, so their relative order is
				// arbitrary but consistent for the life of those objects.
				return (rhs == null || rhs.id == null) ? Integer.compare(System.identityHashCode(lhs), System.identityHashCode(rhs)) : -1;
			}
			if (rhs == null || rhs.id == null)
			{
				return 1;
			}
			
			// Numeric Long comparison, so id 3 sorts before id 12.
			return lhs.id.compareTo(rhs.id);
		}
	};

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient EnumeratorDao myDao;

    /**
     * Cached relation target, filled by getAccount or setAccount and not persisted itself.
     */
    private AbaCliKAccount account;
    private Enumerator parent;

    /**
     * Primary key; may be null on an entity not yet stored, which ID_COMPARATOR sorts first.
     */
    private Long id;
    /**
     * Holds a Type.id, read and written through getTypeEnum and setTypeEnum.
     */
    private int type;
    private Integer index;
    private String remoteId;
    private String remoteCustomId;
    private String barcodeId;
    private String globalId;
    private String label;
    private String secondaryLabel;
    private String description;
    private String resourcePrefix;
    private String valueFactor;
    private String valueUnitCode;
    private String valueUnitDescriptiveName;
    /**
     * JSON object text, parsed by getExtrasJson and replaced by setExtrasJson.
     */
    private String extras;
    private boolean deleted;
    private boolean readonly;
    /**
     * Foreign key behind getAccount; setAccount keeps it in step with the cached account.
     */
    private Long accountId;
    /**
     * Foreign key behind getParent, pointing to another Enumerator row.
     */
    private Long parentId;
    /**
     * For ABSENCE_TYPE entries, holds a BuiltinAbsenceType id, or -1 when set from a null enum.
     */
    private Integer subType;
    private java.util.Date availabilityStartDate;
    private java.util.Date availabilityEndDate;
    private Long itemTypeMask;
    private String categoryLabel;
    private String constraints;
    /**
     * Stores the CardType value string such as "visa", not the enum constant name.
     */
    private String cardType;
    private String cardNumber;
    private String currency;
    private Integer tripExpenseCategories;

    /**
     * The accountId the cached account was loaded for; getAccount reloads whenever accountId no
     * longer equals it.
     */
    private transient Long account__resolvedKey;

    private transient Long parent__resolvedKey;


    public Enumerator() {
    }

    public Enumerator(Long id) {
        this.id = id;
    }

    /**
     * Used to rebuild a row with every column; it leaves the relation caches unset, so the first
     * getAccount or getParent goes to the database.
     */
    public Enumerator(Long id, int type, Integer index, String remoteId, String remoteCustomId, String barcodeId, String globalId, String label, String secondaryLabel, String description, String resourcePrefix, String valueFactor, String valueUnitCode, String valueUnitDescriptiveName, String extras, boolean deleted, boolean readonly, Long accountId, Long parentId, Integer subType, java.util.Date availabilityStartDate, java.util.Date availabilityEndDate, Long itemTypeMask, String categoryLabel, String constraints, String cardType, String cardNumber, String currency, Integer tripExpenseCategories) {
        this.id = id;
        this.type = type;
        this.index = index;
        this.remoteId = remoteId;
        this.remoteCustomId = remoteCustomId;
        this.barcodeId = barcodeId;
        this.globalId = globalId;
        this.label = label;
        this.secondaryLabel = secondaryLabel;
        this.description = description;
        this.resourcePrefix = resourcePrefix;
        this.valueFactor = valueFactor;
        this.valueUnitCode = valueUnitCode;
        this.valueUnitDescriptiveName = valueUnitDescriptiveName;
        this.extras = extras;
        this.deleted = deleted;
        this.readonly = readonly;
        this.accountId = accountId;
        this.parentId = parentId;
        this.subType = subType;
        this.availabilityStartDate = availabilityStartDate;
        this.availabilityEndDate = availabilityEndDate;
        this.itemTypeMask = itemTypeMask;
        this.categoryLabel = categoryLabel;
        this.constraints = constraints;
        this.cardType = cardType;
        this.cardNumber = cardNumber;
        this.currency = currency;
        this.tripExpenseCategories = tripExpenseCategories;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, detaching the entity so active operations throw.
        myDao = daoSession != null ? daoSession.getEnumeratorDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Integer getIndex() {
        return index;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public String getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(String remoteId) {
        this.remoteId = remoteId;
    }

    public String getRemoteCustomId() {
        return remoteCustomId;
    }

    public void setRemoteCustomId(String remoteCustomId) {
        this.remoteCustomId = remoteCustomId;
    }

    public String getBarcodeId() {
        return barcodeId;
    }

    public void setBarcodeId(String barcodeId) {
        this.barcodeId = barcodeId;
    }

    public String getGlobalId() {
        return globalId;
    }

    public void setGlobalId(String globalId) {
        this.globalId = globalId;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getSecondaryLabel() {
        return secondaryLabel;
    }

    public void setSecondaryLabel(String secondaryLabel) {
        this.secondaryLabel = secondaryLabel;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getResourcePrefix() {
        return resourcePrefix;
    }

    public void setResourcePrefix(String resourcePrefix) {
        this.resourcePrefix = resourcePrefix;
    }

    public String getValueFactor() {
        return valueFactor;
    }

    public void setValueFactor(String valueFactor) {
        this.valueFactor = valueFactor;
    }

    public String getValueUnitCode() {
        return valueUnitCode;
    }

    public void setValueUnitCode(String valueUnitCode) {
        this.valueUnitCode = valueUnitCode;
    }

    public String getValueUnitDescriptiveName() {
        return valueUnitDescriptiveName;
    }

    public void setValueUnitDescriptiveName(String valueUnitDescriptiveName) {
        this.valueUnitDescriptiveName = valueUnitDescriptiveName;
    }

    public String getExtras() {
        return extras;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }

    public boolean getDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public boolean getReadonly() {
        return readonly;
    }

    public void setReadonly(boolean readonly) {
        this.readonly = readonly;
    }

    public Long getAccountId() {
        return accountId;
    }

    public void setAccountId(Long accountId) {
        this.accountId = accountId;
    }

    public Long getParentId() {
        return parentId;
    }

    public void setParentId(Long parentId) {
        this.parentId = parentId;
    }

    public Integer getSubType() {
        return subType;
    }

    public void setSubType(Integer subType) {
        this.subType = subType;
    }

    public java.util.Date getAvailabilityStartDate() {
        return availabilityStartDate;
    }

    public void setAvailabilityStartDate(java.util.Date availabilityStartDate) {
        this.availabilityStartDate = availabilityStartDate;
    }

    public java.util.Date getAvailabilityEndDate() {
        return availabilityEndDate;
    }

    public void setAvailabilityEndDate(java.util.Date availabilityEndDate) {
        this.availabilityEndDate = availabilityEndDate;
    }

    public Long getItemTypeMask() {
        return itemTypeMask;
    }

    public void setItemTypeMask(Long itemTypeMask) {
        this.itemTypeMask = itemTypeMask;
    }

    public String getCategoryLabel() {
        return categoryLabel;
    }

    public void setCategoryLabel(String categoryLabel) {
        this.categoryLabel = categoryLabel;
    }

    public String getConstraints() {
        return constraints;
    }

    public void setConstraints(String constraints) {
        this.constraints = constraints;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getCardNumber() {
        return cardNumber;
    }

    public void setCardNumber(String cardNumber) {
        this.cardNumber = cardNumber;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public Integer getTripExpenseCategories() {
        return tripExpenseCategories;
    }

    public void setTripExpenseCategories(Integer tripExpenseCategories) {
        this.tripExpenseCategories = tripExpenseCategories;
    }

    /** To-one relationship, resolved on first access. */
    public AbaCliKAccount getAccount() {
        // The key is read once so the check, the load and the recorded key all use the same value.
        Long __key = this.accountId;
        // Loads when nothing has been resolved yet or accountId has changed since the last load.
        if (account__resolvedKey == null || !account__resolvedKey.equals(__key)) {
            // Throws DaoException if no session was attached.
            __throwIfDetached();
            AbaCliKAccountDao targetDao = daoSession.getAbaCliKAccountDao();
            AbaCliKAccount accountNew = targetDao.load(__key);
            // Only the two assignments are locked; the database load runs outside the lock.
            synchronized (this) {
                account = accountNew;
            	account__resolvedKey = __key;
            }
        }
        return account;
    }

    public void setAccount(AbaCliKAccount account) {
        synchronized (this) {
            this.account = account;
            // The id is taken from the account object, so an account that has no id yet leaves
            // accountId null.
            accountId = account == null ? null : account.getId();
            // Marks the cache as current so the next getAccount does not reload.
            account__resolvedKey = accountId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Enumerator getParent() {
        // Same lazy scheme as getAccount, keyed on parentId and parent__resolvedKey.
        Long __key = this.parentId;
        if (parent__resolvedKey == null || !parent__resolvedKey.equals(__key)) {
            __throwIfDetached();
            EnumeratorDao targetDao = daoSession.getEnumeratorDao();
            Enumerator parentNew = targetDao.load(__key);
            synchronized (this) {
                parent = parentNew;
            	parent__resolvedKey = __key;
            }
        }
        return parent;
    }

    public void setParent(Enumerator parent) {
        synchronized (this) {
            this.parent = parent;
            // An unsaved parent without an id leaves parentId null.
            parentId = parent == null ? null : parent.getId();
            parent__resolvedKey = parentId;
        }
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // Needs an attached session; otherwise DaoException is thrown before myDao is touched.
        __throwIfDetached();
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        __throwIfDetached();
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        __throwIfDetached();
        myDao.refresh(this);
    }

    private void __throwIfDetached() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
    }

	// KEEP METHODS - put your custom methods here
	/**
	 * Gets the entry's type, transforms the internal ID to the Type enum.
	 */
	@Transient
	public Type getTypeEnum()
	{
		// Returns null when the stored code matches no Type constant.
		return Type.forId(type);
	}

	/**
	 * Sets the entry's type, converts the Type enum to an integer ID and sets
	 * the type's ID.
	 */
	public void setTypeEnum(Type type)
	{
		// Passing null throws NullPointerException here.
		this.type = type.id;
	}
	
	/**
	 * Gets the entry's absence type, transforms the internal ID to the {@link BuiltinAbsenceType}
	 * enum. 
	 */
	@Transient
	public BuiltinAbsenceType getAbsenceTypeEnum()
	{
		// A null subType reads as ABSENCE, while a stored -1 (from setting null) reads as null
		// through fromId; for example subType 6 gives ABSENCE_VACATION_TYPE.
		return (subType != null) ? BuiltinAbsenceType.fromId(subType.intValue()) : BuiltinAbsenceType.ABSENCE;
	}

	/**
	 * Sets the absence type, converts the {@link BuiltinAbsenceType} enum to an integer ID and sets
	 * the type's ID. Only allowed for entries of type {@link Type#ABSENCE_TYPE}.
	 */
	public void setAbsenceTypeEnum(BuiltinAbsenceType type)
	{
		// Requires type to be ABSENCE_TYPE (11) already, so setTypeEnum must be called before this
		// on a new entry.
		if (Type.ABSENCE_TYPE.id != this.type)
		{
			throw new IllegalArgumentException();
		}
		
		// A null argument is stored as -1, not as a null column.
		this.subType = BuiltinAbsenceType.toId(type);
	}

	/**
	 * Gets the enumerator's "extras" as a {@link JSONObject}.
	 * 
	 * @return the enumerator's extras
	 * @throws JSONException
	 */
	@Transient
	public JSONObject getExtrasJson() throws JSONException
	{
		String str = getExtras();
		// Missing extras give an empty object, so callers can use opt getters without a null
		// check; malformed text throws JSONException.
		return str != null ? new JSONObject(str) : new JSONObject();
	}
	
	/**
	 * Sets the enumerator's "extras".
	 * @throws JSONException
	 */
	public void setExtrasJson(JSONObject json) throws JSONException
	{
		// A null object clears extras to null.
		setExtras(json != null ? json.toString(0) : null);
	} 

	/**
	 * Gets the enumerator's value of "bewirtung".
	 * @return the value of "bewirtung"
	 */
	@SuppressWarnings("TryFinallyCanBeTryWithResources")
	public boolean getBewirtung()
	{
		try
		{
			// optBoolean yields false when the key is absent or its value is not boolean-like.
			return getExtrasJson().optBoolean(EXTRAS_BEWIRTUNG); 
		}
		catch (JSONException e)
		{
			// Unparsable extras are logged and read as false rather than propagating the
			// exception.
			Log.e(Enumerator.class.getName(), "Failed to parse extras", e);
			return false;
		}
	}
	
	/**
	 * Gets the allowed enum values for the card type.
	 */
	public enum CardType
	{
		/**
		 * fromValue compares against these strings exactly and case-sensitively, and they differ
		 * from the constant names.
		 */
		MASTERCARD("matercard"), VISA("visa"), DINER("diner"), AMERICANEXPRESS("americanExpress");

		private String value;

		private CardType(String value)
		{
			this.value = value;
		}

		public String getValue() { return this.value; }

		@Override
		public String toString() { return String.valueOf(this.value); }

		/**
		 * Gets the enum value by string.
		 * @return null if no matching value is found
		 */
		public static CardType fromValue(String v)
		{
			for (CardType type : CardType.values())
			{
				// A null argument never equals a value string, so fromValue(null) returns null.
				if (String.valueOf(type.value).equals(v))
				{
					return type;
				}
			}
			return null;
		}

	}
		
	/**
	 * Gets the cardtype as CardType enum.
	 */
	@Transient
	public CardType getCardTypeEnum()
	{
		// A stored string matching no CardType value also gives null.
		return (this.cardType != null ? CardType.fromValue(cardType) : null);
	}
	
	/**
	 * Sets the cardtype as CardType enum.
	 */
	public void setCardTypeEnum(CardType cardTypeEnum)
	{
		// Stores the value string, so a later getCardTypeEnum returns the same constant.
		cardType = ( (cardTypeEnum != null) ? cardTypeEnum.getValue() : null);
	}

	// KEEP METHODS END

}
