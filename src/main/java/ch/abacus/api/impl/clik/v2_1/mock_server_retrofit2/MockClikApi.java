/*
 * Implements the ClikApi client interface in memory: each call gets a ready-made retrofit2 Call
 * instead of an HTTP exchange. Each mandant name maps to its own DataStore, and the endpoints that
 * use a store look it up first and answer 404 when it is absent. Incoming entries and entry
 * collections are deep-copied through Gson and checked against their schema from the bundled
 * OpenAPI spec plus constraint schemas. They are then stored through update operations that check
 * status transitions. Reads move a simulated processing lifecycle forward based on elapsed
 * wall-clock time, so repeated reads show an entry moving from synchronizing to processed or
 * failed.
 */
package ch.abacus.api.impl.clik.v2_1.mock_server_retrofit2;

import ch.abacus.api.gen.clik.v2_1.client.retrofit2.api.ClikApi;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.handler.JSON;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.Activity;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.ConstraintViolation;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.Entry;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.EntryCollection;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.EntryCollectionStatus;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.EntryCollectionType;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.EntryConstraints;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.EntryStatus;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.EntryType;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.EnumerationType;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.Enumerator;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.EnumeratorConstraints;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.Expense;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.FormattedString;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.JSONSchema;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.KeyValue;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.ProblemDetails;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.UserFieldDefinition;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.WorkPackage;
import ch.abacus.api.impl.clik.v2_1.client_retrofit2.util.ApiUtils;
import ch.abacus.api.impl.clik.v2_1.mock_server_retrofit2.datastore.DataStore;
import ch.abacus.api.impl.clik.v2_1.mock_server_retrofit2.datastore.HeapDataStore;
import ch.abacus.api.impl.clik.v2_1.mock_server_retrofit2.testdata.Mandant;
import ch.abacus.openapi.util.OpenAPIUtils;

import com.fasterxml.jackson.core.JsonPointer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;

import io.zerocopy.json.schema.document.SchemaReference;
import io.zerocopy.json.schema.format.DateTimeConverter;
import io.zerocopy.json.schema.format.RFC3339Converter;
import io.zerocopy.json.validator.SchemaViolation;
import io.zerocopy.json.validator.Validator;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Closeable so that closing the mock also closes each mandant's DataStore (see close()).
 */
public class MockClikApi implements ClikApi, Closeable
{
    /**
     * Page size used by respondOKWithPagedObjectList when a page start is given without a size.
     */
    public static final int DEFAULT_PAGE_SIZE = 1;

    public static final DateTimeConverter DATE_FORMAT = new RFC3339Converter(RFC3339Converter.Format.DATE);

    /**
     * Used by listEntries to parse both the stored and the requested creation date, so they are
     * compared as parsed values rather than as raw text.
     */
    public static final DateTimeConverter DATE_TIME_FORMAT = new RFC3339Converter(RFC3339Converter.Format.DATE_TIME);

    /**
     * Table names under which entries and entry collections are kept in each DataStore; writes,
     * find and findAll must use the same name to see the same records.
     */
    public final static String TABLE_ENTRY = "entry";

    public final static String TABLE_ENTRY_COLLECTION = "entryCollection";

    /**
     * Gson from the generated client's JSON handler; it serves both for the deep copies made by
     * gsonClone and for turning models into JSON text that Jackson reads back.
     */
    private Gson gson = JSON.createGson().create();


    private Logger logger = Logger.getLogger("ch.abacus");
    /**
     * Jackson turns the Gson output into JsonNode trees, which is what SchemaReference and the
     * validator take.
     */
    private ObjectMapper objectMapper = new ObjectMapper();
    /**
     * Root of the bundled OpenAPI spec as JSON; the schema pointers built in validateEntry and
     * validateEntryCollection resolve against it. Set once in the constructor.
     */
    private JsonNode openAPISpec;
    /**
     * One validator instance shared by every validation call of this object.
     */
    private Validator validator = new Validator();


    /**
     * Writes the new entry as given, with no status check; used to persist status changes made by
     * updateProcessingState during reads. genKey throws, and every caller passes the record's
     * existing id.
     */
    private static DataStore.UpdateOperation<DataStore, String, Entry> UPDATE_UNCONDITIONALLY = new DataStore.UpdateOperation<DataStore, String, Entry>()
    {
        @Override
        public String genKey()
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public Class<Entry> getValueType()
        {
            return Entry.class;
        }

        @Override
        public Entry filterRecord(DataStore store, String id, Entry oldValue, Entry newValue)
        {
            return newValue;
        }
    };


    /**
     * Instance field rather than static because filterRecord uses this instance's
     * updateProcessingState and logger.
     */
    private final DataStore.UpdateOperation<DataStore, String, Entry> CREATE_OR_REPLACE_ENTRY = new DataStore.UpdateOperation<DataStore, String, Entry>()
    {
        @Override
        public String genKey()
        {
            // A random UUID is the key whenever the store asks this operation to generate one.
            return UUID.randomUUID().toString();
        }

        @Override
        public Entry filterRecord(DataStore store, String id, Entry oldValue, Entry newValue) throws Exception
        {
            // No old value means a new record; its status is looked up as the null key in the
            // transition table.
            final EntryStatus oldStatus = oldValue != null ? oldValue.getStatus() : null;
            final EntryStatus newStatus = newValue.getStatus();

            // The set stored for the old status lists the statuses the record may move to, and
            // only a new status inside it is accepted. If the table has no set for the old status,
            // every change is rejected.
            final Set<EntryStatus> invalidTransitions = ApiUtils.ALLOWED_CLIENT_ENTRY_STATE_TRANSITIONS.get(oldStatus);
            if (invalidTransitions != null && invalidTransitions.contains(newStatus))
            {
                // Accepted records have their lifecycle advanced before storing, so an entry
                // submitted as SYNCHRONIZING is stored as PROCESSING with a start timestamp
                // already recorded.
                updateProcessingState(store, newValue);
                return newValue;
            }
            else
            {
                // invalid state transition
                final String errorMessage = "invalid state transition from " + oldStatus + " to " + newStatus;
                final ConstraintViolation transitionError = new ConstraintViolation().message(new FormattedString().defaultFormatString(errorMessage));
                // The transition error is appended to any schema violations already attached; with
                // none, it becomes the validation error itself.
                if (newValue.getValidationError() != null)
                    newValue.getValidationError().addViolationsItem(transitionError);
                else
                    newValue.setValidationError(transitionError);
                // The status goes back to the old one, or FAILED for a new record, and null is
                // returned instead of a record; createOrUpdateEntries then answers with this
                // modified object.
                newValue.setStatus(oldStatus != null ? oldStatus : EntryStatus.FAILED);
                logger.log(Level.SEVERE, errorMessage);
                return null;
            }
        }

        @Override
        public Class<Entry> getValueType()
        {
            return Entry.class;
        }
    };

    /**
     * Collection counterpart of UPDATE_UNCONDITIONALLY: persists status changes made during reads,
     * with the caller always supplying the collection's id.
     */
    private static DataStore.UpdateOperation<DataStore, String, EntryCollection> UPDATE_ENTRY_COLLECTION_UNCONDITIONALLY = new DataStore.UpdateOperation<DataStore, String, EntryCollection>()
    {
        @Override
        public String genKey()
        {
            throw new UnsupportedOperationException();
        }

        @Override
        public Class<EntryCollection> getValueType()
        {
            return EntryCollection.class;
        }

        @Override
        public EntryCollection filterRecord(DataStore store, String id, EntryCollection oldValue, EntryCollection newValue)
        {
            return newValue;
        }
    };

    /**
     * Same transition check as CREATE_OR_REPLACE_ENTRY but with the entry-collection table. An
     * accepted collection arriving with status NONE is stored as APPROVAL_PENDING.
     */
    private final DataStore.UpdateOperation<DataStore, String, EntryCollection> CREATE_OR_REPLACE_ENTRY_COLLECTION = new DataStore.UpdateOperation<DataStore, String, EntryCollection>()
    {
        @Override
        public String genKey()
        {
            return UUID.randomUUID().toString();
        }

        @Override
        public EntryCollection filterRecord(DataStore store, String id, EntryCollection oldValue, EntryCollection newValue) throws Exception
        {
            final EntryCollectionStatus oldStatus = oldValue != null ? oldValue.getStatus() : null;
            final EntryCollectionStatus newStatus = newValue.getStatus();

            final Set<EntryCollectionStatus> invalidTransitions = ApiUtils.ALLOWED_CLIENT_ENTRY_COLLECTION_STATE_TRANSITIONS.get(oldStatus);
            if (invalidTransitions != null && invalidTransitions.contains(newStatus))
            {
                updateProcessingState(store, newValue);
                return newValue;
            }
            else
            {
                // invalid state transition
                final String errorMessage = "invalid state transition from " + oldStatus + " to " + newStatus;
                // On rejection only the status is reset, to the old one or NONE. Unlike entries,
                // no error is attached, so the caller's result shows just the reverted status.
                newValue.setStatus(oldStatus != null ? oldStatus : EntryCollectionStatus.NONE);
                logger.log(Level.SEVERE, errorMessage);
                return null;
            }
        }

        @Override
        public Class<EntryCollection> getValueType()
        {
            return EntryCollection.class;
        }
    };

    /**
     * Allows deletion only for entries whose current status is a key of the client entry
     * transition table.
     */
    private final DataStore.DeleteOperation<DataStore, String, Entry> DELETE_ENTRY = new DataStore.DeleteOperation<DataStore, String, Entry>()
    {
        @Override
        public boolean canDelete(DataStore store, String id, Entry value)
        {
            return ApiUtils.ALLOWED_CLIENT_ENTRY_STATE_TRANSITIONS.containsKey(value.getStatus());
        }

        @Override
        public Class<Entry> getValueType()
        {
            return Entry.class;
        }
    };

    /**
     * Mandant name to its DataStore. close() closes every store in this map, so stores passed in
     * are closed along with this object.
     */
    private Map<String, DataStore> mandants;


    /**
     * Loads the OpenAPI YAML from the classpath and converts it to a JSON tree; the stream is
     * closed in finally even if conversion fails. processingDuration is in milliseconds, as
     * updateProcessingState compares it with differences of System.currentTimeMillis.
     */
    public MockClikApi(Map<String, DataStore> mandants, long processingDuration) throws IOException
    {
        this.mandants = mandants;
        this.processingDuration = processingDuration;

        {
            final InputStream yaml = getClass().getResource("/ch/abacus/api/spec/clik/v2_1/api.yml").openStream();
            try
            {
                this.openAPISpec = OpenAPIUtils.jsonFromOpenApiYaml(yaml);
            }
            finally
            {
                if(yaml != null) yaml.close();
            }

        }
    }


    public MockClikApi(String mandant, long processingDuration) throws Exception
    {
        // Builds a single-mandant map backed by a HeapDataStore filled with test master data and
        // test entries.
        this(generateHeapMandantDataStore(mandant), processingDuration);
    }


    private static TreeMap<String, DataStore> generateHeapMandantDataStore(String mandant) throws Exception
    {
        final TreeMap<String, DataStore> mandants = new TreeMap<>();

        DataStore store = new HeapDataStore();
        mandants.put(mandant, store);

        Mandant.populateWithTestMasterData(store);
        Mandant.populateWithTestEntries(store);

        return mandants;
    }


    /**
     * Milliseconds an entry stays PROCESSING before a read completes it; with 0 the first read
     * that finds it PROCESSING completes it. It is read on every check, so changing it affects
     * entries already in flight.
     */
    private long processingDuration = 0L;

    public long getProcessingDuration()
    {
        return processingDuration;
    }

    public void setProcessingDuration(long processingDuration)
    {
        this.processingDuration = processingDuration;
    }


    /**
     * Processing start time per entry id, recorded when an entry is first seen SYNCHRONIZING or
     * PROCESSING and removed when its processing completes. Concurrent maps let calls from several
     * threads share them.
     */
    private final Map<String, Long> entryProcessingStartTimestamps = new ConcurrentHashMap<>();
    /**
     * Start time per collection id, recorded when a collection is seen with status NONE.
     */
    private final Map<String, Long> entryCollectionProcessingStartTimestamps = new ConcurrentHashMap<>();


    /**
     * Each entry is handled on its own: a rejected transition or a schema error marks that entry
     * in the result without stopping the others. Only an exception fails the whole call, as 400 or
     * 500.
     */
    @Override
    public Call<List<Entry>> createOrUpdateEntries(String mandant, List<Entry> body)
    {
        try
        {
            DataStore store = mandants.get(mandant);
            if (store == null)
                return respondWithError(404, "mandant not found");

            List<Entry> result = new ArrayList<>();

            for (Entry entry : body)
            {
                // Deep copy, so stored records and later status changes do not touch the caller's
                // objects; a Gson conversion failure here surfaces as BadRequestException, that is
                // HTTP 400.
                Entry entryToInsert = gsonClone(entry);

                // validate before insert
                ConstraintViolation violation = validateEntry(mandant, entryToInsert);
                // The violation is attached before replace so the stored record carries it, and
                // updateProcessingState later ends the entry as FAILED rather than PROCESSED.
                entryToInsert.setValidationError(violation);

                // The entry's own id is the key; the filter compares the new status with that of
                // the stored version, if any.
                Entry inserted = store.replace(store, TABLE_ENTRY, entryToInsert.getId(), entryToInsert, CREATE_OR_REPLACE_ENTRY);

                // When CREATE_OR_REPLACE_ENTRY rejects a record it always attaches an error, so a
                // null result without error information is treated as an internal failure (500).
                if (inserted == null)
                    if (entryToInsert.getValidationError() == null)
                        throw new IllegalStateException("missing error information");
                    else
                        inserted = entryToInsert;

                result.add(inserted);

                // Schema violations mark the returned entry FAILED whatever status the filter
                // produced.
                if (violation != null)
                    inserted.setStatus(EntryStatus.FAILED);
            }

            return respondOKWithObjectList(result);
        }
        catch(Exception x)
        {
            return respondWithError(x);
        }
    }

    /**
     * Unlike entries, a collection with schema violations is never passed to the store; it is
     * returned as FAILED with its violation, and the loop continues with the next one.
     */
    @Override
    public Call<List<EntryCollection>> createOrUpdateEntryCollections(String mandant, List<EntryCollection> body)
    {
        try
        {
            DataStore store = mandants.get(mandant);
            if (store == null)
                return respondWithError(404, "mandant not found");

            List<EntryCollection> result = new ArrayList<>();

            for (EntryCollection entryCollection : body)
            {
                EntryCollection entryCollectionToInsert = gsonClone(entryCollection);

                // validate before insert
                ConstraintViolation violation = validateEntryCollection(mandant, entryCollectionToInsert);
                if (violation != null)
                {
                    result.add(entryCollectionToInsert.validationError(violation).status(EntryCollectionStatus.FAILED));
                    continue;
                }

                EntryCollection inserted = store.replace(store, TABLE_ENTRY_COLLECTION, entryCollectionToInsert.getId(), entryCollectionToInsert, CREATE_OR_REPLACE_ENTRY_COLLECTION);

                // A rejected transition yields null; the copy carrying its reverted status is
                // returned in its place.
                if (inserted == null)
                    inserted = entryCollectionToInsert;

                result.add(inserted);
            }

            return respondOKWithObjectList(result);
        }
        catch(Exception x)
        {
            return respondWithError(x);
        }
    }

    /**
     * Checks an entry against its OpenAPI component schema and any schemas ApiUtils derives for
     * it, and returns one ConstraintViolation holding every schema violation as an item, or null
     * if there are none.
     */
    private ConstraintViolation validateEntry(String mandant, Entry entry) throws IOException
    {
        List<SchemaReference> jsons = new ArrayList<>();
        // The runtime class picks the schema: an Activity is checked against
        // "#/components/schemas/Activity", and substring(1) drops the "#" so the pointer is
        // "/components/schemas/Activity".
        String entrySchemaPointerFragment = "#/components/schemas/" + entry.getClass().getSimpleName();

        JsonPointer pointer = JsonPointer.compile(entrySchemaPointerFragment.substring(1));

        SchemaReference baseSchema = new SchemaReference(openAPISpec, pointer);
        // A model class without a schema in the spec is an internal error, which callers answer
        // with 500, not a validation result.
        if (baseSchema.getSchema() == null)
            throw new IllegalStateException("no such schema: " + entrySchemaPointerFragment);
        jsons.add(baseSchema);

        List<JSONSchema> enumeratorConstraints = new ArrayList<>();
        try
        {
            // ApiUtils fetches constraints through this callback, which calls this mock's own read
            // endpoints and executes their MockCall synchronously; any non-success answer becomes
            // an IOException.
            ApiUtils.loadJsonSchemas(enumeratorConstraints, entry, new ApiUtils.ConstraintLoadCallback()
            {
                @Override
                public EnumeratorConstraints loadConstraints(EnumerationType enumeratorType, String enumeratorId) throws IOException
                {
                    Response<EnumeratorConstraints> r = MockClikApi.this.readEnumeratorConstraintsByEnumeratorId(mandant, enumeratorType, enumeratorId, true).execute();
                    if (!r.isSuccessful())
                        throw new IOException("HTTP " + r.code());

                    // May be null: the read endpoint answers 200 with an empty body when the
                    // mandant has no constraints for that type or id.
                    return r.body();
                }

                @Override
                public UserFieldDefinition loadUserFieldDefinition(String userFieldDefinitionId) throws IOException
                {
                    Response<Enumerator> r = MockClikApi.this.readEnumeratorById(mandant, EnumerationType.USERFIELD_DEFINITION, userFieldDefinitionId).execute();
                    if (!r.isSuccessful())
                        throw new IOException("HTTP " + r.code());

                    // User field definitions live in the USERFIELD_DEFINITION enumeration; the
                    // cast relies on the stored enumerator being of that subtype.
                    return (UserFieldDefinition) r.body();
                }
            });
            {
                for (JSONSchema json : enumeratorConstraints)
                {
                    // Gson writes the generated model, and Jackson reads it back as a tree the
                    // validator accepts.
                    final JsonNode schemaNode = objectMapper.readTree(this.gson.toJson(json));
                    jsons.add(new SchemaReference(schemaNode));
                }
            }
        }
        catch (IOException e)
        {
            // Load failures are rethrown unchecked and reach the endpoint's catch block, which
            // answers 500.
            throw new RuntimeException(e);
        }

        List<io.zerocopy.json.validator.SchemaViolation> errors = new ArrayList<>();

        // Every schema is applied to the same JSON tree of the entry, and all errors accumulate in
        // one list.
        JsonNode entryNode = this.objectMapper.readTree(gson.toJson(entry));
        for (SchemaReference json : jsons)
        {
            validator.validate(errors, json, entryNode);
        }

        // The outer violation is created only on the first error, so an entry without errors
        // yields null, which callers take as valid.
        ConstraintViolation v = null;
        for (io.zerocopy.json.validator.SchemaViolation error : errors)
        {
            if (v == null)
                v = new ConstraintViolation();

            v.addViolationsItem(new ConstraintViolation()
                .property(error.getProperty())
                .message(new FormattedString().defaultFormatString(error.getMessage())));
        }

        return v;
    }

    /**
     * Same procedure as validateEntry for entry collections, except that ApiUtils loads the extra
     * schemas without a callback, so no enumerator endpoint is called.
     */
    private ConstraintViolation validateEntryCollection(String mandant, EntryCollection entryCollection) throws IOException
    {
        List<SchemaReference> jsons = new ArrayList<>();
        String entryCollectionSchemaPointerFragment = "#/components/schemas/" + entryCollection.getClass().getSimpleName();

        JsonPointer pointer = JsonPointer.compile(entryCollectionSchemaPointerFragment.substring(1));

        SchemaReference baseSchema = new SchemaReference(openAPISpec, pointer);
        if (baseSchema.getSchema() == null)
            throw new IllegalStateException("no such schema: " + entryCollectionSchemaPointerFragment);
        jsons.add(baseSchema);

        List<JSONSchema> enumeratorConstraints = new ArrayList<>();
        try
        {
            ApiUtils.loadJsonSchemas(enumeratorConstraints, entryCollection);
            {
                for (JSONSchema json : enumeratorConstraints)
                {
                    final JsonNode schemaNode = objectMapper.readTree(this.gson.toJson(json));
                    jsons.add(new SchemaReference(schemaNode));
                }
            }
        }
        catch (IOException e)
        {
            throw new RuntimeException(e);
        }

        List<SchemaViolation> errors = new ArrayList<>();

        JsonNode entryCollectionNode = this.objectMapper.readTree(gson.toJson(entryCollection));
        for (SchemaReference json : jsons)
        {
            validator.validate(errors, json, entryCollectionNode);
        }

        ConstraintViolation v = null;
        for (SchemaViolation error : errors)
        {
            if (v == null)
                v = new ConstraintViolation();

            v.addViolationsItem(new ConstraintViolation()
                .property(error.getProperty())
                .message(new FormattedString().defaultFormatString(error.getMessage())));
        }

        return v;
    }


    /**
     * Removal goes through DELETE_ENTRY, whose status check decides whether the entry may go. A
     * null result from remove is answered with 400; a removed entry gets 200 with no body.
     */
    @Override
    public Call<Void> deleteEntryById(String mandant, String id)
    {
        try
        {
            DataStore store = mandants.get(mandant);
            if (store == null)
                return respondWithError(404, "mandant not found");

            boolean deleted = store.remove(store, TABLE_ENTRY, id, DELETE_ENTRY) != null;
            return deleted ? respondOKWithObject(null) : respondWithError(400, "entry not found");
        }
        catch(Exception x)
        {
            return respondWithError(x);
        }
    }

    /**
     * A mandant with no constraints for the type gets 200 with an empty body rather than an empty
     * list.
     */
    @Override
    public Call<List<EnumeratorConstraints>> getEnumerationConstraints(String mandant, EnumerationType enumeratorType, Boolean enabled)
    {
        try
        {
            DataStore store = mandants.get(mandant);
            if (store == null)
                return respondWithError(404, "mandant not found");

            Map<String, EnumeratorConstraints> constraints = store.getEnumeratorConstraints(enumeratorType);
            if (constraints == null)
                return respondOKWithObject(null);

            return respondOKWithPagedObjectList(constraints, null, null);
        }
        catch(Exception x)
        {
            return respondWithError(x);
        }
    }

    /**
     * Listing also advances each collection's lifecycle and writes the change back before the
     * status filter applies; the TreeMap returns collections in key order.
     */
    @Override
    public Call<List<EntryCollection>> listEntryCollections(String mandant, List<EntryCollectionType> type, List<EntryCollectionStatus> status)
    {
        try
        {
            DataStore store = mandants.get(mandant);
            if (store == null)
                return respondWithError(404, "mandant not found");

            Map<String, EntryCollection> result = new TreeMap<>();

            DataStore.Query entries = store.findAll(TABLE_ENTRY_COLLECTION, EntryCollection.class);
            try
            {
                for (Map.Entry<String, EntryCollection> e : (Iterable<Map.Entry<String, EntryCollection>>) entries)
                {
                    final EntryCollection ec = e.getValue();

                    if (updateProcessingState(store, ec))
                    {
                        // The status changed by updateProcessingState is stored, so later reads
                        // start from it.
                        store.replace(store, TABLE_ENTRY_COLLECTION, ec.getId(), ec, UPDATE_ENTRY_COLLECTION_UNCONDITIONALLY);
                    }

                    // A null status list means no filtering; an empty list filters out every
                    // collection.
                    if(status != null)
                        if(!status.contains(ec.getStatus()))
                            continue;

                    result.put(e.getKey(), ec);
                }
            }
            finally
            {
                // The query is closed even when iteration or a replace throws.
                if(entries != null)
                    entries.close();
            }

            return respondOKWithPagedObjectList(result, null, null);
        }
        catch(Throwable x)
        {
            return respondWithError(x);
        }
    }

    /**
     * Same pattern as listEntryCollections: each entry's processing state is advanced and
     * persisted first, then the entry is filtered by status and creation date.
     */
    @Override
    public Call<List<Entry>> listEntries(String mandant, String key, List<EntryType> type, List<EntryStatus> status, String creationDate)
    {
        try
        {
            DataStore store = mandants.get(mandant);
            if (store == null)
                return respondWithError(404, "mandant not found");

            Map<String, Entry> result = new TreeMap<>();

            DataStore.Query entries = store.findAll(TABLE_ENTRY, Entry.class);
            try
            {
                for (Map.Entry<String, Entry> e : (Iterable<Map.Entry<String, Entry>>) entries)
                {
                    final Entry entry = e.getValue();

                    if (updateProcessingState(store, entry))
                    {
                        store.replace(store, TABLE_ENTRY, entry.getId(), entry, UPDATE_UNCONDITIONALLY);
                    }

                    if(status != null)
                        if(!status.contains(entry.getStatus()))
                            continue;

                    if(creationDate != null)
                    {
                        // Both dates are parsed with DATE_TIME_FORMAT and compared as parsed
                        // values; a value that fails to parse ends the whole call with an error
                        // response.
                        if (!DATE_TIME_FORMAT.parse(entry.getCreationDate()).equals(DATE_TIME_FORMAT.parse(creationDate)))
                            continue;

                    }

                    result.put(e.getKey(), entry);
                }
            }
            finally
            {
                if(entries != null)
                    entries.close();
            }

            return respondOKWithPagedObjectList(result, null, null);
        }
        catch(Throwable x)
        {
            return respondWithError(x);
        }
    }

    /**
     * Collects enumerators from one enumeration, or from every EnumerationType when type is null,
     * optionally keeping only the work packages of one project.
     */
    @Override
    public Call<List<Enumerator>> listEnumerators(String mandant, EnumerationType type, String workPackageProjectId)
    {
        try
        {
            DataStore store = mandants.get(mandant);
            if (store == null)
                return respondWithError(404, "mandant not found");

            TreeMap<String, Enumerator> result = new TreeMap<>();

            EnumSet<EnumerationType> enumerationsToQuery;
            if(type != null)
            {
                // An explicitly requested type must exist in the store; when no type is given,
                // enumerations absent from the store are skipped by the null check below.
                if(!store.getEnumerations().containsKey(type))
                    return respondWithError(404, "enumeration not found");

                enumerationsToQuery = EnumSet.of(type);
            }
            else
            {
                enumerationsToQuery = EnumSet.allOf(EnumerationType.class);
            }

            // for each enumeration...
            Iterator<EnumerationType> enumeration = enumerationsToQuery.iterator();
            while (enumeration.hasNext())
            {
                Map<String, Enumerator> e = store.getEnumeration(enumeration.next());
                if(e != null)
                {
                    Map.Entry<String, Enumerator> i;
                    Iterator<Map.Entry<String, Enumerator>> entries = e.entrySet().iterator();
                    while (entries.hasNext())
                    {
                        i = entries.next();
                        Enumerator enumerator = i.getValue();

                        boolean matchesQuery = true; // true until proven otherwise
                        // With a project filter every enumerator that is not a work package is
                        // dropped, so combining it with a type other than WORK_PACKAGE yields an
                        // empty list.
                        if (workPackageProjectId != null)
                        {
                            if (enumerator.getType() != EnumerationType.WORK_PACKAGE)
                                matchesQuery = false;
                            else
                            {
                                WorkPackage wp = (WorkPackage) enumerator;
                                if (!workPackageProjectId.equals(wp.getProject()))
                                    matchesQuery = false;
                            }
                        }
                        if ((matchesQuery))
                            result.put(i.getKey(), i.getValue());
                    }
                }
            }

            return respondOKWithPagedObjectList(result, null, null);
        }
        catch(Throwable x)
        {
            return respondWithError(x);
        }
    }

    /**
     * A read can change the entry: updateProcessingState advances it, and the change is persisted
     * before the entry is returned.
     */
    @Override
    public Call<Entry> readEntry(String mandant, String id)
    {
        try
        {
            DataStore store = mandants.get(mandant);
            if (store == null)
                return respondWithError(404, "mandant not found");

            if (id == null)
                return respondWithError(400, "id is not specified");

            Entry entry = store.find(TABLE_ENTRY, id, Entry.class);
            if(entry != null)
            {
                if(updateProcessingState(store, entry))
                {
                    store.replace(store, TABLE_ENTRY, entry.getId(), entry, UPDATE_UNCONDITIONALLY);
                }

                return respondOKWithObject(entry);
            }

            return respondWithError(404, "entry not found");
        }
        catch(Throwable x)
        {
            return respondWithError(x);
        }
    }

    /**
     * Same as readEntry for collections; a collection in status NONE is returned, and stored, as
     * APPROVAL_PENDING.
     */
    @Override
    public Call<EntryCollection> readEntryCollection(String mandant, String id)
    {
        try
        {
            DataStore store = mandants.get(mandant);
            if (store == null)
                return respondWithError(404, "mandant not found");

            if (id == null)
                return respondWithError(400, "id is not specified");

            EntryCollection entryCollection = store.find(TABLE_ENTRY_COLLECTION, id, EntryCollection.class);
            if(entryCollection != null)
            {
                if(updateProcessingState(store, entryCollection))
                {
                    store.replace(store, TABLE_ENTRY_COLLECTION, entryCollection.getId(), entryCollection, UPDATE_ENTRY_COLLECTION_UNCONDITIONALLY);
                }

                return respondOKWithObject(entryCollection);
            }

            return respondWithError(404, "entry not found");
        }
        catch(Throwable x)
        {
            return respondWithError(x);
        }
    }

    /**
     * Arguments are checked in the order mandant, type, id, so the first missing one decides the
     * error.
     */
    @Override
    public Call<Enumerator> readEnumeratorById(String mandant, EnumerationType enumeratorType, String id)
    {
        try
        {
            DataStore store = mandants.get(mandant);
            if (store == null)
                return respondWithError(404, "mandant not found");

            if (enumeratorType == null)
                return respondWithError(400, "enumeration is not specified");

            if (id == null)
                return respondWithError(400, "id is not specified");

            final Enumerator enumerator = store.getEnumeration(enumeratorType).get(id);
            if(enumerator != null)
                return respondOKWithObject(enumerator);

            return respondWithError(404, "enumerator not found");
        }
        catch(Throwable x)
        {
            return respondWithError(x);
        }
    }

    /**
     * Missing constraints, for the whole type or just this id, give 200 with a null body;
     * validateEntry's callback passes that null on to ApiUtils.
     */
    @Override
    public Call<EnumeratorConstraints> readEnumeratorConstraintsByEnumeratorId(String mandant, EnumerationType enumeratorType, String enumeratorId, Boolean enabled)
    {
        try
        {
            DataStore store = mandants.get(mandant);
            if (store == null)
                return respondWithError(404, "mandant not found");

            if (enumeratorType == null)
                return respondWithError(400, "enumeratorType is null");

            if (enumeratorId == null)
                return respondWithError(400, "enumeratorId is null");

            Map<String, EnumeratorConstraints> enumeration = store.getEnumeratorConstraints(enumeratorType);
            if(enumeration == null)
                return respondOKWithObject(null);

            return respondOKWithObject(enumeration.get(enumeratorId));
        }
        catch(Throwable x)
        {
            return respondWithError(x);
        }
    }

    @Override
    public Call<KeyValue> readSettings(String mandant)
    {
        try
        {
            DataStore store = mandants.get(mandant);
            if (store == null)
                return respondWithError(404, "mandant not found");

            return null;
        }
        catch(Throwable x)
        {
            return respondWithError(x);
        }
    }

    /**
     * The path id, not body.id, is the store key, although body.id must still be present. Schema
     * violations are attached but do not stop the write; success answers 200 with no body, and a
     * transition rejected by CREATE_OR_REPLACE_ENTRY answers 400.
     */
    @Override
    public Call<Entry> updateOrCreateEntryById(String mandant, String id, Entry body)
    {
        try
        {
            DataStore store = mandants.get(mandant);
            if (store == null)
                return respondWithError(404, "mandant not found");

            if (id == null)
                return respondWithError(400, "id is not specified");

            if (body == null)
                return respondWithError(400, "entry is not specified");

            if (body.getId() == null)
                return respondWithError(400, "entry.id is not specified");

            Entry entryToInsert = gsonClone(body);
            ConstraintViolation violation = validateEntry(mandant, entryToInsert);
            entryToInsert.setValidationError(violation);

            Entry entry = store.replace(store, TABLE_ENTRY, id, entryToInsert, CREATE_OR_REPLACE_ENTRY);
            return (entry != null) ? respondOKWithObject(null) : respondWithError(400, "failed to create/update entry");
        }
        catch(Throwable x)
        {
            return respondWithError(x);
        }
    }

    @Override
    public Call<EntryCollection> updateOrCreateEntryCollectionById(String mandant, String id, EntryCollection body)
    {
        return null;
    }

    /**
     * Advances the simulated lifecycle one step and returns whether the status changed, so callers
     * know to persist it. SYNCHRONIZING always becomes PROCESSING, and PROCESSING completes once
     * processingDuration ms have passed since the recorded start. Example with processingDuration
     * 5000 and a start of 1000: a read at 4000 sees 3000 ms and returns false, and a read at 6000
     * sees 5000 ms and completes.
     */
    private boolean updateProcessingState(DataStore store, Entry entry) throws Exception
    {
        final Long t = System.currentTimeMillis();
        Long t0;
        switch(entry.getStatus())
        {
            case SYNCHRONIZING:
                t0 = entryProcessingStartTimestamps.get(entry.getId());
                // The start time is recorded only once per id, so the clock runs from the first
                // read that finds the entry synchronizing.
                if(t0 == null)
                    entryProcessingStartTimestamps.put(entry.getId(), t0 = t);

                entry.setStatus(EntryStatus.PROCESSING);
                return true;

            case PROCESSING:
                t0 = entryProcessingStartTimestamps.get(entry.getId());
                // An entry stored as PROCESSING with no recorded start gets its start on this
                // read; with processingDuration 0 the difference is 0, so it completes on the same
                // read.
                if(t0 == null)
                    entryProcessingStartTimestamps.put(entry.getId(), t0 = t);

                if(t - t0 >= processingDuration)
                {
                    // The timestamp is removed as soon as processing completes.
                    entryProcessingStartTimestamps.remove(entry.getId());

                    // Referenced ids are checked against the store's enumerations only at
                    // completion, so an unknown project, work package or activity type turns the
                    // entry FAILED after the processing delay, not at submission.
                    if(entry instanceof Activity)
                    {
                        final Activity a = (Activity)entry;

                        if(a.getProject() != null)
                            if (!store.getEnumeration(EnumerationType.PROJECT).containsKey(a.getProject()))
                                addPropertyError(a, new ConstraintViolation().property("project").message(new FormattedString().defaultFormatString("invalid id")));

                        if(a.getWorkPackage() != null)
                            if (!store.getEnumeration(EnumerationType.WORK_PACKAGE).containsKey(a.getWorkPackage()))
                                addPropertyError(a, new ConstraintViolation().property("workPackage").message(new FormattedString().defaultFormatString("invalid id")));

                        if(a.getActivityType() != null)
                            if(!store.getEnumeration(EnumerationType.SERVICE_CODE).containsKey(a.getActivityType()))
                                addPropertyError(a, new ConstraintViolation().property("activityType").message(new FormattedString().defaultFormatString("invalid id")));
                    }
                    else if(entry instanceof Expense)
                    {
                        final Expense e = (Expense)entry;

                        if(e.getProject() != null)
                            if(!store.getEnumeration(EnumerationType.PROJECT).containsKey(e.getProject()))
                                addPropertyError(e, new ConstraintViolation().property("project").message(new FormattedString().defaultFormatString("invalid id")));

                        if(e.getWorkPackage() != null)
                            if(!store.getEnumeration(EnumerationType.WORK_PACKAGE).containsKey(e.getWorkPackage()))
                                addPropertyError(e, new ConstraintViolation().property("workPackage").message(new FormattedString().defaultFormatString("invalid id")));

                        if(e.getExpenseType() != null)
                            if(!store.getEnumeration(EnumerationType.EXPENSE_TYPE).containsKey(e.getExpenseType()))
                                addPropertyError(e, new ConstraintViolation().property("expenseType").message(new FormattedString().defaultFormatString("invalid id")));
                    }

                    // Any validation error, whether from the schema check at submission or from
                    // the reference checks above, makes the final status FAILED.
                    entry.setStatus(entry.getValidationError() == null ? EntryStatus.PROCESSED : EntryStatus.FAILED);
                    return true;
                }
            // A PROCESSING entry whose time is not up falls through to here and stays unchanged.
            default:
                // nothing to do
        }

        return false;
    }

    /**
     * Collections have a single simulated step: NONE becomes APPROVAL_PENDING at once, with the
     * start time recorded, and every other status is left alone with false returned.
     */
    private boolean updateProcessingState(DataStore store, EntryCollection entryCollection) throws Exception
    {
        final Long t = System.currentTimeMillis();
        Long t0;
        switch(entryCollection.getStatus())
        {
            case NONE:
                t0 = entryCollectionProcessingStartTimestamps.get(entryCollection.getId());
                if(t0 == null)
                    entryCollectionProcessingStartTimestamps.put(entryCollection.getId(), t0 = t);

                entryCollection.setStatus(EntryCollectionStatus.APPROVAL_PENDING);
                return true;
            default:
                // nothing to do
        }

        return false;
    }

    /**
     * Appends a property error below the entry's validation error, creating the container
     * violation when the entry has none yet.
     */
    private static void addPropertyError(Entry entry, ConstraintViolation e)
    {
        ConstraintViolation v = entry.getValidationError();
        if(v == null)
            entry.setValidationError(v = new ConstraintViolation());

        v.addViolationsItem(e);
    }

    /**
     * The body is a Gson copy, so a client changing the response does not alter the object the
     * store returned; a null body gives 200 with no body. Collections and arrays are refused in
     * favour of the list helpers, which copy element by element.
     */
    private <T> Call<T> respondOKWithObject(T body)
    {
        if(body != null)
            if(body instanceof Collection || body.getClass().isArray())
                throw new IllegalArgumentException("use respondOKWith*ObjectList() for collections and arrays");

        return respond(Response.success(gsonClone(body)));
    }

    /**
     * Sends OK response with paginated list contents according to pagination instructions.
     *
     * @param list a map containing items to send in the body of response.
     * @param pageStart   start key (or {@code null} for the first entry)
     * @param pageSize    number of maximum results being returned (or {@code null} for the default page size)
     */
    private <T> Call<List<T>> respondOKWithPagedObjectList(Map<String, T> list, String pageStart, Integer pageSize)
    {
        // Every caller in this class passes null for both paging arguments, so the else branch
        // copies all the map's values in map order, which for the TreeMaps passed here is key
        // order.
        Headers headers = null;
        List<T> body;

        if(pageStart != null || pageSize != null)
        {
            String nextPage = null;

            // apply default page size if not specified
            if(pageSize == null)
                pageSize = DEFAULT_PAGE_SIZE;

            // apply paging instructions
            body = new ArrayList<>();
            // Walks the map in iteration order, copying entries until pageSize is reached; the key
            // of the first entry that no longer fits is returned in the x-next-page header.
            Iterator<Map.Entry<String, T>> entries = list.entrySet().iterator();
            Map.Entry<String, T> e;
            int offset = -1;
            while(entries.hasNext())
            {
                e = entries.next();

                // apply start index
                if(pageStart == null || pageStart.compareTo(e.getKey()) >= 0)
                    offset = 0;

                if(offset < 0) // are we in page at all?
                    continue;

                if(offset < pageSize)
                {
                    body.add(gsonClone(e.getValue()));
                    offset++;
                }
                else
                {
                    // remember the key one past the last entry in page for
                    // generating the nextPage link
                    nextPage = e.getKey();
                    break;
                }
            }

            // store first excess key to return link to next page
            if(nextPage != null)
                headers = new Headers.Builder().add("x-next-page", nextPage).build();
        }
        else
        {
            body = gsonCloneToList(list.values());
        }

        // Headers are attached only when a next-page key was found.
        return respond(headers != null && headers.size() > 0 ? Response.success(body, headers) : Response.success(body));
    }

    private <T> Call<List<T>> respondOKWithObjectList(Iterable<T> body)
    {
        // Each element is copied, so neither the response list nor its items are shared with the
        // caller's list.
        return respond(Response.success(gsonCloneToList(body)));
    }

    /**
     * HTTP error response.
     *
     * @param code HTTP error code.
     * @param error  the response body text.
     */
    private <T> Call<T> respondWithError(int code, String error)
    {
        // Example: 404 / 100 is 4 and 503 / 100 is 5; anything else, such as 200 or 302, throws
        // instead of producing a response.
        final int codeClass = code / 100;

        if(!(codeClass == 4 || codeClass == 5))
            throw new AssertionError("The status code for errors must be 400 - 599");

        // A null message becomes an empty detail; the body is ProblemDetails JSON, and 5xx is
        // logged as SEVERE, 4xx as WARNING.
        final ProblemDetails errorObj = new ProblemDetails().detail(error != null ? error : "");
        logger.log(codeClass == 5 ? Level.SEVERE : Level.WARNING, "HTTP " + code + "\n" + error);

        return respond(Response.error(code, ResponseBody.create(MediaType.parse("application/json"), gson.toJson(errorObj))));
    }

    /**
     * HTTP error response.
     *
     * @param code HTTP error code.
     * @param error  the error whose stack trace becomes the response body text.
     */
    private <T> Call<T> respondWithError(int code, final Throwable error)
    {
        if(error == null)
            return respondWithError(code, (String)null);

        // The full stack trace, not only the message, becomes the detail text of the response.
        StringWriter out = new StringWriter();
        try(PrintWriter w = new PrintWriter(out))
        {
            error.printStackTrace(w);
        }
        return respondWithError(code, out.toString());
    }

    /**
     * HTTP error response.
     *
     * @param res the error to report.
     */
    private <T> Call<T> respondWithError(final Throwable res)
    {
        // BadRequestException, which gsonClone throws when Gson cannot convert an object, maps to
        // 400; every other throwable, including failures while setting up validation, maps to 500.
        if(res instanceof BadRequestException)
            return respondWithError(400, res);
        else
            return respondWithError(500, res);
    }

    private <T> Call<T> respond(Response<T> response)
    {
        // The Response is already final here; executing the returned Call only hands it back.
        return new MockCall<T>(response);
    }

    @SuppressWarnings("unchecked")
    private <T> T gsonClone(T obj)
    {
        if(obj == null)
            return null;

        try
        {
            // Round trip through JSON using the runtime class, so subclasses such as Activity keep
            // their type and the copy does not share the original's mutable objects.
            return gson.fromJson(gson.toJson(obj), (Class<T>) obj.getClass());
        }
        catch(IllegalArgumentException e)
        {
            // Gson's IllegalArgumentException becomes BadRequestException, so respondWithError
            // answers 400.
            throw new BadRequestException(e);
        }
    }

    private <T> List<T> gsonCloneToList(Iterable<T> list)
    {
        List<T> result = new ArrayList<>();
        gsonAddAllCloned(result, list);
        return result;
    }

    private <T> boolean gsonAddAllCloned(Collection<T> to, Iterable<T> src)
    {
        // Copies elements in source order through gsonClone, so a null element stays null in the
        // target.
        Iterator<T> i = src.iterator();
        while(i.hasNext())
        {
            final T v = i.next();
            to.add(gsonClone(v));
        }

        return true;
    }

    @Override
    public void close() throws IOException
    {
        // Closes every store even if an earlier one fails, collecting the failures.
        final Iterator<DataStore> i = mandants.values().iterator();
        final List<Throwable> errors = new ArrayList<>();
        while (i.hasNext())
        {
            final DataStore store = i.next();
            try
            {
                store.close();
            }
            catch (Throwable e)
            {
                errors.add(e);
            }
        }

        if(errors.size() > 0)
        {
            // All failures are attached as suppressed exceptions to one IOException thrown at the
            // end.
            final IOException suppressedErrors = new IOException();
            for (Throwable e : errors)
                suppressedErrors.addSuppressed(e);
            throw suppressedErrors;
        }
    }

    @Override
    public Call<Void> deleteEntryCollectionById(String mandant, String id)
    {
        return null;
    }

    @Override
    public Call<List<EntryConstraints>> listEntryConstraints(String mandant)
    {
        return null;
    }

    /**
     * Call that wraps a ready Response: execute returns it every time it is called, and enqueue
     * hands it to the callback at once on the calling thread.
     */
    private static class MockCall<T> implements Call<T>
    {
        private final Response<T> response;

        public MockCall(Response<T> response)
        {
            this.response = response;
        }

        @Override
        public Response<T> execute() throws IOException
        {
            return response;
        }

        @Override
        public void enqueue(Callback<T> callback)
        {
            callback.onResponse(this, response);
        }

        @Override
        public boolean isExecuted()
        {
            // Reports executed whenever a response is held, which for calls built by respond means
            // from creation on.
            return response != null;
        }

        @Override
        public void cancel()
        {
            // Cancelling has no effect, since the response already exists.
            ;
        }

        @Override
        public boolean isCanceled()
        {
            return false;
        }

        @Override
        public Call<T> clone()
        {
            // The clone shares the same Response object and body.
            return new MockCall<>(response);
        }

        @Override
        public Request request()
        {
            final Request.Builder r = new Request.Builder();
            // The request is synthetic; its URL differs only by this object's hash code, which
            // usually tells separate calls apart.
            r.url("https://mock.test/call" + Objects.hashCode(this));
            return r.build();
        }
    }
}
