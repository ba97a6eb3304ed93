/*
 * Maps GeoObject entities to the GEO_OBJECT table through greenDAO's AbstractDao, keyed by a Long
 * row id. Each Java type has one SQLite encoding, used the same way in both directions: Strings as
 * TEXT, Doubles as REAL, Booleans as INTEGER 1 or 0, and the Date as INTEGER epoch milliseconds.
 * bindValues binds only non-null fields, so null fields land as NULL. readEntity checks isNull on
 * each column before decoding, so NULL comes back as null rather than 0, 0.0 or false. The
 * positions in Properties tie createTable, both bindValues overloads and both readEntity methods
 * together.
 */
package ch.abacus.android.abaclik2.data;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "GEO_OBJECT".
 */
public class GeoObjectDao extends AbstractDao<GeoObject, Long> {

    /**
     * Must match the quoted table name in createTable and dropTable; changing one without the
     * others points them at different tables.
     */
    public static final String TABLENAME = "GEO_OBJECT";

    /**
     * Properties of entity GeoObject.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column position, shared by all mapping methods. For example,
         * Latitude at 17 is bind parameter 18 and cursor column offset plus 17.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Uid = new Property(1, String.class, "uid", false, "UID");
        public final static Property Authority = new Property(2, String.class, "authority", false, "AUTHORITY");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Firstname = new Property(4, String.class, "firstname", false, "FIRSTNAME");
        public final static Property Surname = new Property(5, String.class, "surname", false, "SURNAME");
        public final static Property Street = new Property(6, String.class, "street", false, "STREET");
        public final static Property HouseNumber = new Property(7, String.class, "houseNumber", false, "HOUSE_NUMBER");
        public final static Property CrossStreet = new Property(8, String.class, "crossStreet", false, "CROSS_STREET");
        public final static Property Premise = new Property(9, String.class, "premise", false, "PREMISE");
        public final static Property Subpremise = new Property(10, String.class, "subpremise", false, "SUBPREMISE");
        public final static Property Postcode = new Property(11, String.class, "postcode", false, "POSTCODE");
        public final static Property City = new Property(12, String.class, "city", false, "CITY");
        public final static Property District = new Property(13, String.class, "district", false, "DISTRICT");
        public final static Property State = new Property(14, String.class, "state", false, "STATE");
        public final static Property Country = new Property(15, String.class, "country", false, "COUNTRY");
        public final static Property CountryCode = new Property(16, String.class, "countryCode", false, "COUNTRY_CODE");
        /**
         * Double properties use REAL columns and are bound with bindDouble and read with
         * getDouble.
         */
        public final static Property Latitude = new Property(17, Double.class, "latitude", false, "LATITUDE");
        public final static Property Longitude = new Property(18, Double.class, "longitude", false, "LONGITUDE");
        public final static Property Url = new Property(19, String.class, "url", false, "URL");
        public final static Property MobileUrl = new Property(20, String.class, "mobileUrl", false, "MOBILE_URL");
        /**
         * Boolean properties are kept in INTEGER columns as 1 or 0, since SQLite has no boolean
         * column type.
         */
        public final static Property Fuzzed = new Property(21, Boolean.class, "fuzzed", false, "FUZZED");
        public final static Property Verified = new Property(22, Boolean.class, "verified", false, "VERIFIED");
        /**
         * The Date property is an INTEGER column holding milliseconds since the epoch.
         */
        public final static Property CreatedAt = new Property(23, java.util.Date.class, "createdAt", false, "CREATED_AT");
    }

    public GeoObjectDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session goes only to the superclass; this DAO keeps no reference to it.
     */
    public GeoObjectDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // ifNotExists adds IF NOT EXISTS, so repeating the call on an existing table does nothing
        // instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // No column except _id carries a constraint, so any field may be stored as NULL. Adding
        // NOT NULL to a column would make inserts of entities with that field null fail.
        db.execSQL("CREATE TABLE " + constraint + "\"GEO_OBJECT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"UID\" TEXT," + // 1: uid
                "\"AUTHORITY\" TEXT," + // 2: authority
                "\"NAME\" TEXT," + // 3: name
                "\"FIRSTNAME\" TEXT," + // 4: firstname
                "\"SURNAME\" TEXT," + // 5: surname
                "\"STREET\" TEXT," + // 6: street
                "\"HOUSE_NUMBER\" TEXT," + // 7: houseNumber
                "\"CROSS_STREET\" TEXT," + // 8: crossStreet
                "\"PREMISE\" TEXT," + // 9: premise
                "\"SUBPREMISE\" TEXT," + // 10: subpremise
                "\"POSTCODE\" TEXT," + // 11: postcode
                "\"CITY\" TEXT," + // 12: city
                "\"DISTRICT\" TEXT," + // 13: district
                "\"STATE\" TEXT," + // 14: state
                "\"COUNTRY\" TEXT," + // 15: country
                "\"COUNTRY_CODE\" TEXT," + // 16: countryCode
                "\"LATITUDE\" REAL," + // 17: latitude
                "\"LONGITUDE\" REAL," + // 18: longitude
                "\"URL\" TEXT," + // 19: url
                "\"MOBILE_URL\" TEXT," + // 20: mobileUrl
                "\"FUZZED\" INTEGER," + // 21: fuzzed
                "\"VERIFIED\" INTEGER," + // 22: verified
                "\"CREATED_AT\" INTEGER);"); // 23: createdAt
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Without ifExists, dropping a table that is not there raises an SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GEO_OBJECT\"";
        db.execSQL(sql);
    }

    /**
     * Binds parameters 1 to 24 in column order, one per field. Any parameter left unbound stays
     * NULL.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, GeoObject entity) {
        // Up to 24 parameters can be skipped for null fields, so clearing prevents any of them
        // keeping a value from the previous entity bound on this statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id stays NULL so SQLite assigns the next row id; a set id is written as is,
        // targeting that row.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // The String fields from uid to countryCode bind as TEXT at parameters 2 to 17, each at
        // its ordinal plus one; a null field is skipped and stays NULL.
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(2, uid);
        }
 
        String authority = entity.getAuthority();
        if (authority != null) {
            stmt.bindString(3, authority);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        String firstname = entity.getFirstname();
        if (firstname != null) {
            stmt.bindString(5, firstname);
        }
 
        String surname = entity.getSurname();
        if (surname != null) {
            stmt.bindString(6, surname);
        }
 
        String street = entity.getStreet();
        if (street != null) {
            stmt.bindString(7, street);
        }
 
        String houseNumber = entity.getHouseNumber();
        if (houseNumber != null) {
            stmt.bindString(8, houseNumber);
        }
 
        String crossStreet = entity.getCrossStreet();
        if (crossStreet != null) {
            stmt.bindString(9, crossStreet);
        }
 
        String premise = entity.getPremise();
        if (premise != null) {
            stmt.bindString(10, premise);
        }
 
        String subpremise = entity.getSubpremise();
        if (subpremise != null) {
            stmt.bindString(11, subpremise);
        }
 
        String postcode = entity.getPostcode();
        if (postcode != null) {
            stmt.bindString(12, postcode);
        }
 
        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(13, city);
        }
 
        String district = entity.getDistrict();
        if (district != null) {
            stmt.bindString(14, district);
        }
 
        String state = entity.getState();
        if (state != null) {
            stmt.bindString(15, state);
        }
 
        String country = entity.getCountry();
        if (country != null) {
            stmt.bindString(16, country);
        }
 
        String countryCode = entity.getCountryCode();
        if (countryCode != null) {
            stmt.bindString(17, countryCode);
        }
 
        // The coordinates bind with bindDouble to match their REAL columns. A null latitude stays
        // NULL instead of 0.0, which would be a valid position.
        Double latitude = entity.getLatitude();
        if (latitude != null) {
            stmt.bindDouble(18, latitude);
        }
 
        Double longitude = entity.getLongitude();
        if (longitude != null) {
            stmt.bindDouble(19, longitude);
        }
 
        // url and mobileUrl take parameters 20 and 21, after the coordinates, so the text fields
        // do not occupy one contiguous range.
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(20, url);
        }
 
        String mobileUrl = entity.getMobileUrl();
        if (mobileUrl != null) {
            stmt.bindString(21, mobileUrl);
        }
 
        // Encodes the flag as true to 1 and false to 0; null binds nothing and stays NULL.
        // readEntity decodes it with getShort != 0.
        Boolean fuzzed = entity.getFuzzed();
        if (fuzzed != null) {
            stmt.bindLong(22, fuzzed ? 1L: 0L);
        }
 
        Boolean verified = entity.getVerified();
        if (verified != null) {
            stmt.bindLong(23, verified ? 1L: 0L);
        }
 
        // Stores epoch milliseconds from getTime; a Date 2500 ms after the epoch binds 2500.
        java.util.Date createdAt = entity.getCreatedAt();
        if (createdAt != null) {
            stmt.bindLong(24, createdAt.getTime());
        }
    }

    /**
     * Mirrors the DatabaseStatement overload for Android's SQLiteStatement. Any change to a
     * position or an encoding must be made in both.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, GeoObject entity) {
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String uid = entity.getUid();
        if (uid != null) {
            stmt.bindString(2, uid);
        }
 
        String authority = entity.getAuthority();
        if (authority != null) {
            stmt.bindString(3, authority);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        String firstname = entity.getFirstname();
        if (firstname != null) {
            stmt.bindString(5, firstname);
        }
 
        String surname = entity.getSurname();
        if (surname != null) {
            stmt.bindString(6, surname);
        }
 
        String street = entity.getStreet();
        if (street != null) {
            stmt.bindString(7, street);
        }
 
        String houseNumber = entity.getHouseNumber();
        if (houseNumber != null) {
            stmt.bindString(8, houseNumber);
        }
 
        String crossStreet = entity.getCrossStreet();
        if (crossStreet != null) {
            stmt.bindString(9, crossStreet);
        }
 
        String premise = entity.getPremise();
        if (premise != null) {
            stmt.bindString(10, premise);
        }
 
        String subpremise = entity.getSubpremise();
        if (subpremise != null) {
            stmt.bindString(11, subpremise);
        }
 
        String postcode = entity.getPostcode();
        if (postcode != null) {
            stmt.bindString(12, postcode);
        }
 
        String city = entity.getCity();
        if (city != null) {
            stmt.bindString(13, city);
        }
 
        String district = entity.getDistrict();
        if (district != null) {
            stmt.bindString(14, district);
        }
 
        String state = entity.getState();
        if (state != null) {
            stmt.bindString(15, state);
        }
 
        String country = entity.getCountry();
        if (country != null) {
            stmt.bindString(16, country);
        }
 
        String countryCode = entity.getCountryCode();
        if (countryCode != null) {
            stmt.bindString(17, countryCode);
        }
 
        Double latitude = entity.getLatitude();
        if (latitude != null) {
            stmt.bindDouble(18, latitude);
        }
 
        Double longitude = entity.getLongitude();
        if (longitude != null) {
            stmt.bindDouble(19, longitude);
        }
 
        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(20, url);
        }
 
        String mobileUrl = entity.getMobileUrl();
        if (mobileUrl != null) {
            stmt.bindString(21, mobileUrl);
        }
 
        Boolean fuzzed = entity.getFuzzed();
        // Same 1 or 0 encoding as the other overload, so rows written through either statement
        // type read back alike.
        if (fuzzed != null) {
            stmt.bindLong(22, fuzzed ? 1L: 0L);
        }
 
        Boolean verified = entity.getVerified();
        if (verified != null) {
            stmt.bindLong(23, verified ? 1L: 0L);
        }
 
        java.util.Date createdAt = entity.getCreatedAt();
        // Same millisecond encoding as the other overload; both must agree, or dates would not
        // round-trip.
        if (createdAt != null) {
            stmt.bindLong(24, createdAt.getTime());
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns null for a NULL id column, rather than getLong's 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public GeoObject readEntity(Cursor cursor, int offset) {
        // Calls the constructor positionally, in column order, reading columns offset to offset
        // plus 23. If this entity's columns start at cursor index 10, createdAt is read from index
        // 33. Each column is tested with isNull first, so a NULL keeps its field null.
        GeoObject entity = new GeoObject( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // uid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // authority
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // firstname
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // surname
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // street
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // houseNumber
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // crossStreet
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // premise
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // subpremise
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // postcode
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // city
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // district
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // state
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // country
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // countryCode
            cursor.isNull(offset + 17) ? null : cursor.getDouble(offset + 17), // latitude
            cursor.isNull(offset + 18) ? null : cursor.getDouble(offset + 18), // longitude
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // url
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // mobileUrl
            cursor.isNull(offset + 21) ? null : cursor.getShort(offset + 21) != 0, // fuzzed
            cursor.isNull(offset + 22) ? null : cursor.getShort(offset + 22) != 0, // verified
            cursor.isNull(offset + 23) ? null : new java.util.Date(cursor.getLong(offset + 23)) // createdAt
        );
        return entity;
    }
     
    /**
     * Refills an existing object with the same decoding as the constructor-based readEntity. It
     * overwrites every field, including the id, so a NULL column clears the matching field.
     */
    @Override
    public void readEntity(Cursor cursor, GeoObject entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAuthority(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setFirstname(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSurname(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setStreet(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setHouseNumber(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setCrossStreet(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setPremise(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setSubpremise(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setPostcode(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setCity(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setDistrict(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setState(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setCountry(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setCountryCode(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        // A NULL coordinate becomes null rather than the 0.0 that getDouble alone would return.
        entity.setLatitude(cursor.isNull(offset + 17) ? null : cursor.getDouble(offset + 17));
        entity.setLongitude(cursor.isNull(offset + 18) ? null : cursor.getDouble(offset + 18));
        entity.setUrl(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setMobileUrl(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        // A stored 1 gives true and 0 gives false; any other non-zero value also gives true.
        entity.setFuzzed(cursor.isNull(offset + 21) ? null : cursor.getShort(offset + 21) != 0);
        entity.setVerified(cursor.isNull(offset + 22) ? null : cursor.getShort(offset + 22) != 0);
        // Rebuilds the Date from epoch milliseconds, so a stored 0 becomes the epoch instant and
        // NULL becomes null.
        entity.setCreatedAt(cursor.isNull(offset + 23) ? null : new java.util.Date(cursor.getLong(offset + 23)));
     }
    
    @Override
    protected final Long updateKeyAfterInsert(GeoObject entity, long rowId) {
        // Copies the row id SQLite returned into the entity, so hasKey reports true from then on,
        // and returns it as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(GeoObject entity) {
        // Null-safe: a null entity yields a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(GeoObject entity) {
        // Unlike getKey, this requires a non-null entity; a null id means the entity has no key.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Tells AbstractDao the entity is mutable, which the setters called by
        // updateKeyAfterInsert and the in-place readEntity need.
        return true;
    }
    
}
