/*
 * Collects the sync work for one Android account as an insertion-ordered, duplicate-free set of
 * typed operations plus a Bundle of global extras, and turns it into JSON and back. Each builder
 * method creates an Operation whose string params encode its arguments and adds it to the set:
 * filters become hex strings, handler classes become names and handler extras become JSON. The
 * static merge methods fold requests into a map keyed by account, one request per account. Each
 * source is copied first, so the map never shares operations or extras with the caller.
 */
package ch.abacus.android.abaclik2.sync.base;

import android.accounts.Account;
import android.os.Bundle;
import android.os.Parcelable;

import ch.abacus.android.abaclik2.activity.item.filter.ItemFilter;
import ch.abacus.android.abaclik2.data.Enumerator;
import ch.abacus.android.abaclik2.sync.AbacusAccountSync;
import ch.abacus.android.abaclik2.sync.impl.legacy.handler.AbaClikDownloadGeoZoneHandler;
import ch.abacus.android.lib.util.android.BundleUtils;
import ch.abacus.android.lib.util.android.ParcelableUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.Future;

public class SyncRequest {

    /**
     * Shared by toJSON, fromJSON and addInvocation. Both adapters are hierarchy adapters, so they
     * also cover subtypes. The Parcelable one therefore handles the Account and the Bundle fields
     * of a request, not only plain Parcelable fields.
     */
    public static final Gson GSON = new GsonBuilder()
            .setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ")
            .registerTypeHierarchyAdapter(Class.class, new TypeAdapter<Class>() {
                @Override
                public void write(JsonWriter out, Class value) throws IOException {
                    // Classes are written as their fully qualified name, and a null class as a
                    // JSON null.
                    if (value != null) {
                        out.value(value.getName());
                    } else {
                        out.nullValue();
                    }
                }

                @Override
                public Class read(JsonReader in) throws IOException {
                    // The null token must be consumed so the reader moves past it before
                    // returning.
                    if (in.peek() == JsonToken.NULL) {
                        in.nextNull();
                        return null;
                    }

                    String jsonString = in.nextString();
                    try {
                        // The name must resolve to a class loadable here. A missing class is
                        // rethrown as IOException, because read may only declare that exception.
                        return Class.forName(jsonString);
                    } catch (ClassNotFoundException cnfe) {
                        throw new IOException(cnfe);
                    }
                }
            })
            .registerTypeHierarchyAdapter(Parcelable.class, new TypeAdapter<Parcelable>() {
                @Override
                public void write(JsonWriter out, Parcelable value) throws IOException {
                    if (value != null) {
                        // The value is stored as a hex string produced by ParcelableUtils, so
                        // binary Parcel data fits in a JSON string.
                        out.value(ParcelableUtils.parcelableToHexString(value));
                    } else {
                        out.nullValue();
                    }
                }

                @Override
                public Parcelable read(JsonReader in) throws IOException {
                    if (in.peek() == JsonToken.NULL) {
                        in.nextNull();
                        return null;
                    }
                    return ParcelableUtils.parcelableFromHexString(in.nextString(), null);
                }
            })
            .create();

    private Account systemAccount;
    /**
     * A LinkedHashSet keeps the order in which operations were added and drops one equal to an
     * earlier one by type and params. For example, calling syncTrips twice leaves a single
     * SYNC_ENTRY_COLLECTIONS operation.
     */
    private Set<Operation> operations = new LinkedHashSet<>();
    private Bundle globalExtras = new Bundle();
    /**
     * Being transient, this field is skipped by Gson, and deepCopy does not carry it over either.
     */
    public transient Future<Boolean> future;

    public SyncRequest(Account systemAccount) {
        this.systemAccount = systemAccount;
    }

    public boolean isEmpty() {
        return operations.isEmpty();
    }

    public Account getSystemAccount() {
        return systemAccount;
    }

    public Set<Operation> getOperations() {
        return operations;
    }

    public Bundle getGlobalExtras() {
        return globalExtras;
    }

    /**
     * Returns the new operation rather than the request, so callers can keep setting its type or
     * params.
     */
    public Operation addOperation(Operation.Type type) {
        Operation operation = new Operation(type);
        addOperation(operation);
        return operation;
    }

    public SyncRequest addOperation(Operation operation) {
        operations.add(operation);
        return this;
    }

    /**
     * The filter is hex-encoded because operation params hold only strings.
     */
    public SyncRequest syncEntries(ItemFilter filter) {
        addOperation(new Operation(Operation.Type.SYNC_ENTRIES)
                .putParam(Operation.EXTRA_ITEM_FILTER, ParcelableUtils.parcelableToHexString(filter)));
        return this;
    }

    public SyncRequest syncTrips() {
        addOperation(new Operation(Operation.Type.SYNC_ENTRY_COLLECTIONS)
                .putParam(Operation.EXTRA_ENTRY_COLLECTION_TYPE, Operation.EntryCollectionType.TRIP.name()));
        return this;
    }

    /**
     * With a null parent, no EXTRA_PARENT_PROJECT param is set.
     */
    public Operation fetchEnumeration(Enumerator.Type enumeration) {
        return fetchEnumerationOfParent(enumeration, null);
    }

    /**
     * The parent contributes only its remote id. Unlike most builders here, this returns the
     * Operation rather than the request.
     */
    public Operation fetchEnumerationOfParent(Enumerator.Type enumeration, Enumerator parent) {
        Operation operation = new Operation(Operation.Type.FETCH_ENUMERATION);
        operation.putParam(Operation.EXTRA_ENUMERATION, enumeration.name());
        if (parent != null) {
            operation.putParam(Operation.EXTRA_PARENT_PROJECT, parent.getRemoteId());
        }
        addOperation(operation);
        return operation;
    }

    public SyncRequest fetchConstraintsOf(Enumerator.Type enumerationType, String enumeratorId) {
        final Operation operation = new Operation(Operation.Type.FETCH_ENUMERATOR_CONSTRAINTS);
        operation.putParam(Operation.EXTRA_ENUMERATION, enumerationType.name());
        operation.putParam(Operation.EXTRA_ENUMERATOR_ID, enumeratorId);
        addOperation(operation);
        return this;
    }

    public SyncRequest fetchConstraintsOf(Enumerator enumerator) {
        fetchConstraintsOf(enumerator.getTypeEnum(), enumerator.getRemoteId());
        return this;
    }

    /**
     * The extras map is stored as a JSON string. A null map is serialized by Gson as the text
     * "null".
     */
    public SyncRequest addInvocation(Class<? extends SyncHandler> handlerClass, Map<String, String> extras) {
        Operation operation = new Operation(Operation.Type.INVOKE_HANDLER_DIRECTLY);
        operation.putParam(Operation.EXTRA_HANDLER_CLASS, handlerClass.getName());
        operation.putParam(Operation.EXTRA_HANDLER_EXTRAS, GSON.toJson(extras));
        addOperation(operation);
        return this;
    }

    public SyncRequest addInvocation(Class<? extends SyncHandler> handlerClass) {
        return addInvocation(handlerClass, null);
    }

    /**
     * Each class adds one invocation with no extras. Repeated classes therefore collapse into one
     * operation.
     */
    public SyncRequest addInvocations(Iterable<Class<? extends SyncHandler>> handlerClasses) {
        for (Class<? extends SyncHandler> handlerClass : handlerClasses) {
            addInvocation(handlerClass, null);
        }
        return this;
    }

    /**
     * A second put with the same key overwrites the first value.
     */
    public SyncRequest putGlobalExtra(String key, String value) {
        globalExtras.putString(key, value);
        return this;
    }

    public SyncRequest putGlobalExtra(String key, boolean value) {
        globalExtras.putBoolean(key, value);
        return this;
    }

    public static String toJSON(SyncRequest request) {
        return GSON.toJson(request);
    }

    public static SyncRequest fromJSON(String json) {
        return GSON.fromJson(json, SyncRequest.class);
    }

    /**
     * Builds a fresh map. Android Account equality compares name and type, so requests for equal
     * accounts end up in one entry.
     */
    public static Map<Account, SyncRequest> merge(Iterable<SyncRequest> syncRequests) {
        Map<Account, SyncRequest> result = new HashMap<>();
        merge(result, syncRequests);
        return result;
    }

    /**
     * @return true if the input contained data not in target
     */
    public static boolean merge(Map<Account, SyncRequest> target, Iterable<SyncRequest> syncRequests) {
        // The non-short-circuit |= ensures that every request is merged, even after an earlier one
        // already changed the target.
        boolean mutated = false;
        for (SyncRequest syncRequest : syncRequests) {
            mutated |= merge(target, syncRequest);
        }
        return mutated;
    }

    /**
     * @return true if the input contained data not in target
     */
    public static boolean merge(Map<Account, SyncRequest> target, SyncRequest source) {
        // Copying first means the map holds its own operations, extras and Account object,
        // independent of the source.
        SyncRequest copy = source.deepCopy();
        SyncRequest existing = target.get(copy.getSystemAccount());
        if (existing == null) {
            target.put(copy.getSystemAccount(), copy);
            return true;
        } else {
            // addAll is true only if at least one source operation was not already present.
            boolean mutated = existing.operations.addAll(copy.operations);
            for (String key : copy.globalExtras.keySet()) {
                // A key that is missing in the existing request reads as null, so it counts as a
                // difference. On the first difference, every source extra is copied over,
                // overwriting equal keys. Example: existing {a=1,b=2} and source {a=1,b=3} differ
                // at b; after putAll the result is {a=1,b=3} and mutated is true. Keys that exist
                // only in the target stay.
                if (!Objects.equals(copy.globalExtras.get(key), existing.globalExtras.get(key))) {
                    existing.globalExtras.putAll(copy.globalExtras);
                    mutated = true;
                    break;
                }
            }
            return mutated;
        }
    }

    /**
     * @return deep copy of this SyncRequest
     */
    public SyncRequest deepCopy() {
        // A new Account is built from name and type. A null systemAccount makes this throw a
        // NullPointerException.
        SyncRequest result = new SyncRequest(new Account(systemAccount.name, systemAccount.type));
        for (Operation operation : operations) {
            result.operations.add(operation.deepCopy());
        }
        // If the extras are null, the copy keeps the empty Bundle its constructor created.
        if (globalExtras != null) {
            result.globalExtras = BundleUtils.deepCopy(globalExtras);
        }
        return result;
    }

    /**
     * The id is resolved through Enumerator.Type.forId. A null enumerator means the operation gets
     * no parent param.
     */
    public static SyncRequest createEnumerationSyncRequest(Account account, int enumTypeId, Enumerator enumerator) {
        if (account == null) {
            throw new IllegalArgumentException();
        }
        SyncRequest request = new SyncRequest(account);
        request.fetchEnumerationOfParent(Enumerator.Type.forId(enumTypeId), enumerator);
        return request;
    }

    /**
     * A null forceUpdate adds no EXTRA_FORCE_UPDATE extra. A null enumerator yields a request
     * without operations, so isEmpty is true.
     */
    public static SyncRequest createEnumeratorConstraintSyncRequest(Account account, Enumerator enumerator, Boolean forceUpdate) {
        if (account == null) {
            throw new IllegalArgumentException();
        }

        // An enumerator without a remote id yields null instead of a request, so callers must
        // check for null.
        if (enumerator != null && enumerator.getRemoteId() == null) {
            return null;
        }

        SyncRequest request = new SyncRequest(account);
        if (forceUpdate != null) {
            request.putGlobalExtra(AbacusAccountSync.EXTRA_FORCE_UPDATE, forceUpdate.booleanValue());
        }

        if (enumerator != null) {
            request.fetchConstraintsOf(enumerator);
        }
        return request;
    }

    /**
     * The request holds a single INVOKE_HANDLER_DIRECTLY operation with null handler extras.
     */
    public static SyncRequest createZoneSyncRequest(final Account account) {
        if (account == null) {
            throw new IllegalArgumentException();
        }
        SyncRequest request = new SyncRequest(account);
        request.addInvocation(AbaClikDownloadGeoZoneHandler.class);
        return request;
    }

    /**
     * One unit of sync work: a type plus string params whose keys depend on the type, as listed on
     * each Type constant. Equality covers both fields, which is what lets the enclosing set drop
     * duplicates.
     */
    public static class Operation {

        public enum Type {

            /**
             * params:
             * <ul>
             * <li>{@link #EXTRA_ITEM_FILTER} the item filter</li>
             * </ul>
             */
            SYNC_ENTRIES,

            /**
             * params:
             * <ul>
             * <li>{@link #EXTRA_ENUMERATION} the type of the enumeration to fetch (the enumeration type)</li>
             * <li>{@link #EXTRA_PARENT_PROJECT} optional remote ID of the parent</li>
             * </ul>
             */
            FETCH_ENUMERATION,

            /**
             * params:
             * <ul>
             * <li>{@link #EXTRA_ENUMERATION} the enumeration type</li>
             * <li>{@link #EXTRA_ENUMERATOR_ID} the ID of the enumerator</li>
             * </ul>
             */
            FETCH_ENUMERATOR_CONSTRAINTS,

            /**
             * params:
             * <ul>
             * <li>{@link #EXTRA_ENTRY_COLLECTION_TYPE} the type of the entry collection</li>
             * </ul>
             */
            SYNC_ENTRY_COLLECTIONS,

            /**
             * params:
             * <ul>
             * <li>{@link #EXTRA_HANDLER_CLASS} the class of the SyncHandler to invoke</li>
             * <li>{@link #EXTRA_HANDLER_EXTRAS} the handler extras as JSON</li>
             * </ul>
             */
            INVOKE_HANDLER_DIRECTLY
        }

        public enum EntryCollectionType {TRIP}

        public static final String EXTRA_ITEM_FILTER = "itemFilter";
        public static final String EXTRA_ENUMERATION = "enumeration";
        public static final String EXTRA_ENUMERATOR_ID = "enumeratorId";
        public static final String EXTRA_ENTRY_COLLECTION_TYPE = "entryCollectionType";
        public static final String EXTRA_HANDLER_EXTRAS = "handlerExtras";
        public static final String EXTRA_HANDLER_CLASS = "handlerClass";
        public static final String EXTRA_PARENT_PROJECT = "parentProject";

        private Type type;
        /**
         * A TreeMap keeps the keys sorted, so toString and JSON output list params in a stable
         * order.
         */
        private TreeMap<String, String> params = new TreeMap<>();

        /**
         * Leaves type null and params as an empty map until Gson fills the fields.
         */
        public Operation() {
            /* used by Gson */
        }

        public Operation(Type type) {
            this.type = type;
        }

        /**
         * The given map is stored as it is, so later changes to it by the caller show up in this
         * operation.
         */
        public Operation(Type type, TreeMap<String, String> params) {
            this.type = type;
            this.params = params;
        }

        public void setType(Type type) {
            this.type = type;
        }

        public Type getType() {
            return type;
        }

        public TreeMap<String, String> getParams() {
            return params;
        }

        public Operation putParam(String key, String value) {
            // params can be null after this constructor was given a null map, or after deepCopy
            // copied a null one.
            if (params == null) {
                params = new TreeMap<>();
            }
            params.put(key, value);
            return this;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) { return true; }
            if (o == null || getClass() != o.getClass()) { return false; }

            Operation that = (Operation) o;

            // Both fields go through Objects.equals, so two operations with null params are equal.
            if (!Objects.equals(type, that.type)) { return false; }
            return Objects.equals(params, that.params);
        }

        @Override
        public int hashCode() {
            // Hashes the same two fields that equals compares, so equal operations land in the
            // same hash bucket of the set.
            return Objects.hash(type, params);
        }

        /**
         * @return deep copy of this Operation
         */
        public Operation deepCopy() {
            Operation result = new Operation();
            result.type = this.type;
            // The new TreeMap gets its own entries. Since the keys and values are immutable
            // strings, the copy is fully independent.
            result.params = params != null ? new TreeMap<>(params) : null;
            return result;
        }

        @Override
        public String toString() {
            return "Operation{name=" +
                    this.type +
                    ", params=" +
                    this.params +
                    '}';
        }
    }

}
