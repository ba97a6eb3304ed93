/*
 * Plain data holder for an import payload: top-level lists of accounts, enumerators, items,
 * payment media and zones, plus nested DTO types with public fields and no behaviour. The types
 * ending in LinkDto hold only the fields needed to refer to another object, and the full DTOs
 * extend them. Items, enumerators and zones refer to their account through an AccountLinkDto,
 * which AccountMapper.mapLink can turn into a lookup entity. Boxed fields (Long, Integer, Double,
 * Boolean) may be null, while primitive ones cannot.
 */
package ch.abacus.android.abaclik2.activity.transfer;

import java.util.List;

public class DataImport {

    /**
     * AccountSelectionHelper.make iterates this list directly, so a null list fails there with a
     * NullPointerException.
     */
    public List<AccountDto> accounts;
    public List<EnumeratorDto> enumerators;
    public List<ItemDto> items;
    public List<PaymentMediumDto> paymentMedia;
    public List<ZoneDto> zones;

    /**
     * Adds the profile fields that AccountMapper.map copies on top of the identifying link fields.
     */
    public static class AccountDto extends AccountLinkDto {

        public boolean business;
        public String description;
        public String eMail;
        public Integer mandant;
        public String url;
        public String username;
    }

    /**
     * These fields are the matching keys. type decides the kind; ABACUS accounts use remoteUserId
     * with verificationCode, and other accounts use globalId, or name when globalId is null.
     */
    public static class AccountLinkDto {

        public String globalId;
        public String name;
        public String remoteUserId;
        /**
         * Compared as an int with AbaCliKAccount.Type.ABACUS.id when deciding whether an account
         * can be connected.
         */
        public int type;
        public String verificationCode;
    }

    /**
     * AttachmentMapper turns a null remoteId into a generated one and leaves the upload date unset
     * when uploadedAt is null.
     */
    public static class AttachmentDto {

        /**
         * Milliseconds since the epoch, passed straight to a Date.
         */
        public long addedAt;
        public String documentId;
        public String file;
        public String label;
        public String mimeType;
        public String remoteId;
        public int type;
        public String uploadUrl;
        public Long uploadedAt;
        public String uploadedId;
        public int version;
    }

    /**
     * Adds no fields, so a full enumerator carries the same data as a link to one.
     */
    public static class EnumeratorDto extends EnumeratorLinkDto {

    }

    public static class EnumeratorLinkDto {

        public AccountLinkDto account;
        public boolean deleted;
        public String globalId;
        public String label;
        public Integer subType;
        public int type;
        public int valueFormatFlags;
        public String valueUnit;
    }

    public static class GeoObjectDto {

        public String authority;
        public String city;
        public String country;
        public String countryCode;
        public Long createdAt;
        public String crossStreet;
        public String district;
        public String firstname;
        public Boolean fuzzed;
        public String houseNumber;
        public Double latitude;
        public Double longitude;
        public String mobileUrl;
        public String name;
        public String postcode;
        public String premise;
        public String state;
        public String street;
        public String subpremise;
        public String surname;
        public String uid;
        public String url;
        public Boolean verified;
    }

    /**
     * Refers to its account, zone and enumerator-like values (activity type, category, folder,
     * payment medium, project, work package) only through link DTOs.
     */
    public static class ItemDto {

        public AccountLinkDto account;
        public EnumeratorLinkDto activityType;
        public Long amount;
        public List<AttachmentDto> attachments;
        public String barcodeId;
        public EnumeratorLinkDto category;
        public String comment;
        public String currency;
        public long date;
        public String externalText;
        public EnumeratorLinkDto folder;
        public Long hourlyRate;
        public String internalText;
        public GeoObjectDto location;
        public EnumeratorLinkDto paymentMedium;
        public Double posLat;
        public Double posLon;
        public Long posTime;
        public EnumeratorLinkDto project;
        public Long quantity;
        public int quantityType;
        public String remoteId;
        public String remoteStatus;
        public Long remoteStatusDate;
        public String remoteStatusText;
        public int status;
        public Long statusDate;
        public String taxIdentifier;
        public int type;
        public EnumeratorLinkDto workPackage;
        public ZoneLinkDto zone;
    }

    public static class PaymentMediumDto {

        public String bank;
        public String cardNumber;
        public String comment;
        public String defaultCurrency;
        public EnumeratorLinkDto enumerator;
        public Long expirationDate;
    }

    /**
     * Extends the zone link fields with settings and triggers.
     */
    public static class ZoneDto extends ZoneLinkDto {

        public String comment;
        public boolean enabled;
        public Boolean enabledLocally;
        public Long maxDuration;
        public Long minDuration;
        public String name;
        public Integer ordinal;
        public List<ZoneTriggerDto> triggers;
    }

    public static class ZoneLinkDto {

        public AccountLinkDto account;
        public boolean deleted;
        public String number;
        public String remoteId;
    }

    public static class ZoneTriggerDto {

        public int action;
        public String barcodeId;
        public boolean deleted;
        public boolean enabled;
        public Boolean enabledLocally;
        public Double geofenceLatitude;
        public Double geofenceLongitude;
        public Integer geofenceRadius;
        public String name;
        public String nfcId;
        public String remoteId;
        public int type;
    }
}
