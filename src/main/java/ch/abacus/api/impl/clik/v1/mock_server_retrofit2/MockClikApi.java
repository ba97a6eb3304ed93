package ch.abacus.api.impl.clik.v1.mock_server_retrofit2;

import ch.abacus.api.gen.clik.v1.client.retrofit2.api.ClikApi;
import ch.abacus.api.gen.clik.v1.client.retrofit2.handler.JSON;
import ch.abacus.api.gen.clik.v1.client.retrofit2.model.Activity;
import ch.abacus.api.gen.clik.v1.client.retrofit2.model.ConstraintViolation;
import ch.abacus.api.gen.clik.v1.client.retrofit2.model.Entry;
import ch.abacus.api.gen.clik.v1.client.retrofit2.model.EntryStatus;
import ch.abacus.api.gen.clik.v1.client.retrofit2.model.EnumerationType;
import ch.abacus.api.gen.clik.v1.client.retrofit2.model.Enumerator;
import ch.abacus.api.gen.clik.v1.client.retrofit2.model.EnumeratorConstraints;
import ch.abacus.api.gen.clik.v1.client.retrofit2.model.Expense;
import ch.abacus.api.gen.clik.v1.client.retrofit2.model.FormattedString;
import ch.abacus.api.gen.clik.v1.client.retrofit2.model.JSONSchema;
import ch.abacus.api.gen.clik.v1.client.retrofit2.model.ProblemDetails;
import ch.abacus.api.gen.clik.v1.client.retrofit2.model.UserFieldDefinition;
import ch.abacus.api.gen.clik.v1.client.retrofit2.model.WorkPackage;
import ch.abacus.api.impl.clik.v1.client_retrofit2.util.ApiUtils;
import ch.abacus.api.impl.clik.v1.mock_server_retrofit2.datastore.DataStore;
import ch.abacus.api.impl.clik.v1.mock_server_retrofit2.datastore.HeapDataStore;
import ch.abacus.api.impl.clik.v1.mock_server_retrofit2.testdata.Mandant;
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
 * Implements Closeable so that closing the mock closes every mandant's DataStore, as done in
 * close().
 */
public class MockClikApi implements ClikApi, Closeable {

    /**
     * Page size used by respondOKWithPagedObjectList when a startKey is given but no pageSize.
     */
    public static final int DEFAULT_PAGE_SIZE = 1;
    /**
     * Name of the table that holds entries in each mandant's DataStore; every find, findAll,
     * replace and remove on entries in this class uses it.
     */
    public static final String TABLE_ENTRY = "entry";
    public static final DateTimeConverter DATE_FORMAT = new RFC3339Converter(RFC3339Converter.Format.DATE);
    /**
     * Used by listEntries to compare creation dates by their parsed value rather than by their
     * text, so two spellings of the same instant still match.
     */
    public static final DateTimeConverter DATE_TIME_FORMAT = new RFC3339Converter(RFC3339Converter.Format.DATE_TIME);
    /**
     * Processing duration in millis
     */
    private long processingDuration = 0;
    /**
     * Per-entry start time in epoch millis of simulated processing, keyed by entry id only. It is
     * shared by all mandants and lives only in this instance. It is set when an entry is first
     * seen as SYNCHRONIZING or PROCESSING and removed once processing finishes. A
     * ConcurrentHashMap is used so concurrent calls can update it.
     */
    private final Map<String, Long> entryProcessingStartTimestamps = new ConcurrentHashMap<>();
    /**
     * Gson configured by the generated JSON handler, so clones and serialized bodies use the same
     * field mapping as the generated client models.
     */
    private Gson gson = JSON.createGson().create();
    private Logger logger = Logger.getLogger("ch.abacus");
    /**
     * Jackson is needed alongside Gson because the schema Validator and SchemaReference work on
     * Jackson JsonNode trees, so Gson output is re-read through this mapper.
     */
    private ObjectMapper objectMapper = new ObjectMapper();
    private Validator validator = new Validator();
    /**
     * Institution id to data store. A missing key is answered by every endpoint with 404 "mandant
     * not found".
     */
    private Map<String, DataStore> mandants;
    /**
     * Whole OpenAPI document as a JSON tree, loaded once in the constructor; validateEntry
     * resolves model schemas inside it by JSON pointer.
     */
    private JsonNode openAPISpec;
    /**
     * Update rule passed to DataStore.replace for client writes. It accepts the input only when
     * ApiUtils.ALLOWED_CLIENT_STATE_TRANSITIONS permits moving from the stored status to the
     * requested one. A null current means no record exists yet. genKey supplies a random UUID
     * string whenever the store asks for a new key.
     */
    private final DataStore.UpdateOperation<DataStore, String, Entry> CREATE_OR_REPLACE_ENTRY = new DataStore.UpdateOperation<DataStore, String, Entry>() {
        @Override
        public String genKey() {
            return UUID.randomUUID().toString();
        }

        @Override
        public Entry filterRecord(DataStore table, String key, Entry current, Entry input) throws Exception {
            // determine input status
            EntryStatus inputStatus = input.getStatus();
            // determine current status if exists
            EntryStatus currentStatus = current != null ? current.getStatus() : null;
            // determine valid state transitions
            Set<EntryStatus> allowedStates = ApiUtils.ALLOWED_CLIENT_STATE_TRANSITIONS.get(currentStatus);
            // A null set means the current status, or the absence of a record, has no permitted
            // client transitions at all. A set that lacks the requested status rejects just that
            // move.
            if (allowedStates == null || !allowedStates.contains(inputStatus)) {
                // invalid state transition
                String msg = "invalid state transition from " + currentStatus + " to " + inputStatus;
                // add to input as validation error
                ConstraintViolation transitionError = new ConstraintViolation()
                        .message(new FormattedString()
                                .defaultFormatString(msg));
                // If schema validation already attached an aggregate violation, the transition
                // error joins its children. Otherwise the transition error itself becomes the
                // top-level violation. For example, an input with two schema violations ends up
                // with three children.
                if (input.getValidationError() != null) {
                    input.getValidationError().addViolationsItem(transitionError);
                } else {
                    input.setValidationError(transitionError);
                }
                // keep the current status, or mark input as failed if there is none
                input.setStatus(currentStatus == null ? EntryStatus.FAILED : currentStatus);
                logger.log(Level.SEVERE, msg);
                return null;
            } else {
                // valid state transition
                updateProcessingState(table, input);
                return input;
            }
        }

        @Override
        public Class<Entry> getValueType() {
            return Entry.class;
        }
    };
    /**
     * Delete rule for entries: removal is allowed only while the stored status is a key of the
     * client transition map, that is, a status from which the client may still change the entry.
     */
    private final DataStore.DeleteOperation<DataStore, String, Entry> DELETE_ENTRY = new DataStore.DeleteOperation<DataStore, String, Entry>() {
        @Override
        public boolean canDelete(DataStore table, String key, Entry value) {
            // can delete entries whose status allows client state transitions
            return ApiUtils.ALLOWED_CLIENT_STATE_TRANSITIONS.containsKey(value.getStatus());
        }

        @Override
        public Class<Entry> getValueType() {
            return Entry.class;
        }
    };

    /**
     * Gets the processing duration.
     *
     * @return the processing duration
     */
    public long getProcessingDuration() {
        return processingDuration;
    }

    /**
     * Set the timespan for simulating entry processing within CLIK (i.e. delay for PROCESSING to PROCESSED transition)
     *
     * @param processingDuration the processing duration
     */
    public void setProcessingDuration(long processingDuration) {
        this.processingDuration = processingDuration;
    }

    /**
     * Create mock client for given data stores
     *
     * @param mandants           the data stores by mandant institution id
     * @param processingDuration the mock duration for processing
     */
    public MockClikApi(Map<String, DataStore> mandants, long processingDuration) throws IOException {
        this.mandants = mandants;
        this.processingDuration = processingDuration;
        try (InputStream yamlIn = getClass().getResource("/ch/abacus/api/spec/clik/v1/api.yml").openStream()) {
            openAPISpec = OpenAPIUtils.jsonFromOpenApiYaml(yamlIn);
        }
    }

    /**
     * Create mock client with heap data store(s) for testing
     *
     * @param mandantInstitutionId the institution id of the mandant
     * @param processingDuration   the mock duration for processing (simulated processing of entries within CLIK)
     * @throws Exception the exception
     */
    public MockClikApi(String mandantInstitutionId, long processingDuration) throws Exception {
        // Convenience constructor for tests: a single mandant backed by a freshly populated heap
        // store.
        this(generateHeapMandantDataStore(mandantInstitutionId), processingDuration);
    }

    /**
     * A TreeMap keyed by the given id holding one HeapDataStore that is filled with test master
     * data first and then with test entries.
     */
    private static TreeMap<String, DataStore> generateHeapMandantDataStore(String mandantInstitutionId) throws Exception {
        TreeMap<String, DataStore> mandants = new TreeMap<>();
        HeapDataStore dataStore = new HeapDataStore();
        mandants.put(mandantInstitutionId, dataStore);
        Mandant.populateWithTestMasterData(dataStore);
        Mandant.populateWithTestEntries(dataStore);
        return mandants;
    }

    /**
     * Handles each payload item on its own. Each one is cloned so the caller's objects are never
     * mutated, schema-validated, has its validationError overwritten by that result (null clears
     * any client-sent error), and is then written through CREATE_OR_REPLACE_ENTRY under its own
     * id. A rejected item does not fail the call: it is returned alongside the accepted ones,
     * carrying its error. Any exception aborts the whole batch with a single error response.
     */
    @Override
    public Call<List<Entry>> createOrUpdateEntries(final String mandantInstitutionId, List<Entry> payload) {
        try {
            final DataStore table = mandants.get(mandantInstitutionId);
            if (table != null) {
                final List<Entry> result = new ArrayList<>();
                for (Entry input : payload) {
                    input = gsonClone(input);
                    ConstraintViolation validationError = validateEntry(mandantInstitutionId, input);
                    input.setValidationError(validationError);

                    // A null id is passed on as the key, and the store may then ask genKey for a
                    // fresh UUID.
                    String id = input.getId();
                    // create or replace entry depending on current state (if the call's state transition is invalid, it will add a validation error to the input)
                    Entry entry = table.replace(table, TABLE_ENTRY, id, input, CREATE_OR_REPLACE_ENTRY);
                    if (entry != null) {
                        input = entry;
                    } else if (input.getValidationError() == null) {
                        // A null replace result with no error attached cannot be explained to the
                        // client, so it is turned into a 500 through the catch below.
                        throw new IllegalStateException("missing error information");
                    }
                    // The object added is the store's return value when the write succeeded,
                    // otherwise the rejected input with its error attached.
                    result.add(input);
                    // check whether schema validation failed
                    if (validationError != null) {
                        // a failed precondition
                        input.setStatus(EntryStatus.FAILED);
                    }
                }
                return respondOKWithObjectList(result);
            } else {
                // no such mandant
                return respondWithError(404, "mandant not found");
            }
        } catch (Exception e) {
            // BadRequestException, for example from gsonClone, maps to 400, and anything else maps
            // to 500 with the stack trace as detail.
            return respondWithError(e);
        }
    }

    /**
     * Collects the schemas an entry must satisfy and returns their violations as one
     * ConstraintViolation with a child per violation, or null when there are none. The model
     * schema is found by the runtime class name: an Activity instance resolves
     * "#/components/schemas/Activity", and dropping the leading '#' gives the JSON pointer
     * "/components/schemas/Activity". A missing model schema throws IllegalStateException, which
     * callers report as 500.
     */
    private ConstraintViolation validateEntry(String mandantInstitutionId, Entry entry) throws IOException {

        List<SchemaReference> validationSchemas = new ArrayList<>();

        // register entry schema
        String entrySchemaName = "#/components/schemas/" + entry.getClass().getSimpleName();
        SchemaReference entryReference = new SchemaReference(openAPISpec, JsonPointer.compile(entrySchemaName.substring(1)));
        if (entryReference.getSchema() != null) {
            validationSchemas.add(entryReference);
        } else {
            throw new IllegalStateException("no such schema: " + entrySchemaName);
        }

        // register all remote constraint schemas
        List<JSONSchema> jsonSchemas = new ArrayList<>();
        try {
            // ApiUtils decides which enumerator constraints and user field definitions the entry
            // needs; this callback serves them from the same mandant through this mock's own read
            // endpoints, so no network is involved.
            ApiUtils.loadJsonSchemas(jsonSchemas, entry, new ApiUtils.ConstraintLoadCallback() {
                @Override
                public EnumeratorConstraints loadConstraints(EnumerationType enumerationType, String enumeratorId) throws IOException {
                    // Asks for reading constraints only, and MockCall.execute returns the prepared
                    // response at once. An id without constraints comes back as a successful null
                    // body, not an error.
                    Call<EnumeratorConstraints> call = readEnumeratorConstraintsByEnumeratorId(mandantInstitutionId, enumerationType, enumeratorId, true);
                    Response<EnumeratorConstraints> response = call.execute();
                    if (response.isSuccessful()) {
                        return response.body();
                    } else {
                        // Any non-2xx response becomes an IOException, which the catch below
                        // rethrows unchecked, ending up as a 500 in the calling endpoint.
                        throw new IOException("HTTP " + response.code());
                    }
                }

                @Override
                public UserFieldDefinition loadUserFieldDefinition(String fieldId) throws IOException {
                    Call<Enumerator> call = readEnumeratorById(mandantInstitutionId, EnumerationType.USERFIELD_DEFINITION, fieldId);
                    Response<Enumerator> response = call.execute();
                    if (response.isSuccessful()) {
                        // Assumes enumerators stored under USERFIELD_DEFINITION are
                        // UserFieldDefinition instances; any other type throws ClassCastException.
                        return (UserFieldDefinition) response.body();
                    } else {
                        throw new IOException("HTTP " + response.code());
                    }
                }
            });
            for (JSONSchema jsonSchema : jsonSchemas) {
                // Each generated JSONSchema model is converted through Gson text into a Jackson
                // tree, because SchemaReference takes a JsonNode.
                JsonNode jsonSchemaNode = objectMapper.readTree(gson.toJson(jsonSchema));
                validationSchemas.add(new SchemaReference(jsonSchemaNode));
            }
        } catch (IOException io) {
            // convert to runtime exception indicating an error with the mock client (which runs offline)
            throw new RuntimeException(io);
        }

        // validate each schema and aggregate schema violations
        List<SchemaViolation> violations = new ArrayList<>();
        // The entry is serialized once and checked against every collected schema, and all
        // violations go into one list so the client sees every problem at once.
        JsonNode entrySerialization = objectMapper.readTree(gson.toJson(entry));
        for (SchemaReference ref : validationSchemas) {
            validator.validate(violations, ref, entrySerialization);
        }

        // generate constraint violations to be returned to the client
        ConstraintViolation constraintViolation = null;
        for (SchemaViolation violation : violations) {
            // The parent is created lazily, so a null return reliably means no schema reported a
            // violation.
            if (constraintViolation == null) {
                constraintViolation = new ConstraintViolation();
            }
            constraintViolation.addViolationsItem(new ConstraintViolation()
                    .property(violation.getProperty())
                    .message(new FormattedString()
                            .defaultFormatString(violation.getMessage())));
        }
        return constraintViolation;
    }

    /**
     * Removes an entry only if DELETE_ENTRY allows it for the stored status. A null result from
     * remove is answered with 400 "entry not found", and success with 200 and no body.
     */
    @Override
    public Call<Void> deleteEntryById(String mandantInstitutionId, String id) {
        try {
            final DataStore table = mandants.get(mandantInstitutionId);
            if (table != null) {
                Entry deleted = table.remove(table, TABLE_ENTRY, id, DELETE_ENTRY);
                if (deleted != null) {
                    return respondOKWithObject(null);
                } else {
                    return respondWithError(400, "entry not found");
                }
            } else {
                // no such mandant
                return respondWithError(404, "mandant not found");
            }
        } catch (Exception e) {
            return respondWithError(e);
        }
    }

    /**
     * Returns all constraint sets of one enumeration type as a list in the map's value order. A
     * type without a constraint map yields 200 with a null body instead of an empty list.
     */
    @Override
    public Call<List<EnumeratorConstraints>> getEnumerationConstraints(String mandantInstitutionId, EnumerationType enumeratorType, Boolean onlyReadingConstraints) {
        try {
            final DataStore table = mandants.get(mandantInstitutionId);
            if (table != null) {
                Map<String, EnumeratorConstraints> enumConstraints = table.getEnumeratorConstraints(enumeratorType);
                if (enumConstraints != null) {
                    // return constraints
                    return respondOKWithPagedObjectList(enumConstraints, null, null);
                } else {
                    // return empty result (null body)
                    return respondOKWithObject(null);
                }
            } else {
                // return error mandant not found
                return respondWithError(404, "mandant not found");
            }
        } catch (Exception e) {
            return respondWithError(e);
        }
    }

    /**
     * Walks every stored entry of the mandant and first advances its simulated processing state,
     * writing the change back, before applying the filters. So a listing advances even entries it
     * does not return. A null status list means any status, while an empty list matches nothing. A
     * null creationDate disables the date filter.
     */
    @Override
    public Call<List<Entry>> listEntries(String mandantInstitutionId, List<EntryStatus> status, final String creationDate) {
        TreeMap<String, Entry> result = new TreeMap<>();
        // check state transitions
        try {
            DataStore table = mandants.get(mandantInstitutionId);
            if (table != null) {
                // fetch all Entries from datastore
                try (DataStore.Query query = table.findAll(TABLE_ENTRY, Entry.class)) {
                    // The query is iterated as key/record pairs and closed by try-with-resources
                    // after the loop.
                    for (Map.Entry<String, Entry> record : (Iterable<Map.Entry<String, Entry>>) query) {
                        // filter Entries by state and creationDate
                        final Entry entry = record.getValue();
                        // update state
                        if (updateProcessingState(table, entry)) {
                            // A status change made while reading is persisted with
                            // UPDATE_UNCONDITIONALLY, because the system-driven move to
                            // PROCESSING, PROCESSED or FAILED is not a client transition and would
                            // fail CREATE_OR_REPLACE_ENTRY's checks.
                            table.replace(table, TABLE_ENTRY, entry.getId(), entry, UPDATE_UNCONDITIONALLY);
                        }
                        // check status
                        if (status != null && !status.contains(entry.getStatus())) {
                            // no match
                            continue;
                        }
                        // check creationDate
                        if (creationDate != null) {
                            DateTimeConverter dateTimeFormat = DATE_TIME_FORMAT;
                            // Both sides are parsed with the same converter, so a malformed date
                            // on either side throws and the whole listing fails with a 500 through
                            // the catch below.
                            if (!dateTimeFormat.parse(entry.getCreationDate()).equals(dateTimeFormat.parse(creationDate))) {
                                // no match
                                continue;
                            }
                        }
                        // match
                        result.put(record.getKey(), entry);
                    }
                }
                // Matches are gathered in a TreeMap, so the list is ordered by store key no matter
                // how the query iterates.
                return respondOKWithPagedObjectList(result, null, null);
            } else {
                // return error mandant not found
                return respondWithError(404, "mandant not found");
            }
        } catch (Throwable e) {
            return respondWithError(e);
        }
    }

    /**
     * Write rule for server-side state changes: filterRecord accepts the input as it is with no
     * transition check. genKey throws, so it must only be used with the id of a record that
     * already exists, as readEntry and listEntries do.
     */
    private static DataStore.UpdateOperation<DataStore, String, Entry> UPDATE_UNCONDITIONALLY = new DataStore.UpdateOperation<DataStore, String, Entry>() {
        @Override
        public String genKey() {
            throw new UnsupportedOperationException();
        }

        @Override
        public Entry filterRecord(DataStore table, String key, Entry current, Entry input) {
            return input;
        }

        @Override
        public Class<Entry> getValueType() {
            return Entry.class;
        }
    };

    /**
     * Lists enumerators of one type, or of all types when enumerationType is null. A given type
     * the store does not know yields 404. With project set, only WORK_PACKAGE enumerators whose
     * project equals it are kept and every other type is dropped. For example, project "P1" with
     * no type returns just P1's work packages. Results from all types share one TreeMap, so when
     * two types use the same key, the type later in EnumSet order wins.
     */
    @Override
    public Call<List<Enumerator>> listEnumerators(String mandantInstitutionId, EnumerationType enumerationType, String project) {
        try {
            final DataStore table = mandants.get(mandantInstitutionId);
            if (table != null) {
                TreeMap<String, Enumerator> result = new TreeMap();
                EnumSet<EnumerationType> enumTypes = null;
                if (enumerationType != null) {
                    if (table.getEnumerations().containsKey(enumerationType)) {
                        enumTypes = EnumSet.of(enumerationType);
                    } else {
                        // return error enumeration type not found
                        return respondWithError(404, "enumeration not found");
                    }
                } else {
                    enumTypes = EnumSet.allOf(EnumerationType.class);
                }
                for (EnumerationType enumType : enumTypes) {
                    Map<String, Enumerator> enumeration = table.getEnumeration(enumType);
                    // With all types requested, a type the store has no map for is simply skipped.
                    if (enumeration != null) {
                        for (Map.Entry<String, Enumerator> enumEntry : enumeration.entrySet()) {
                            Enumerator enumerator = enumEntry.getValue();
                            boolean match = true;
                            if (project != null) {
                                if (enumerator.getType() == EnumerationType.WORK_PACKAGE) {
                                    match &= project.equals(((WorkPackage) enumerator).getProject());
                                } else {
                                    match = false;
                                }
                            }
                            if (match) {
                                result.put(enumEntry.getKey(), enumEntry.getValue());
                            }
                        }
                    }
                }
                return respondOKWithPagedObjectList(result, null, null);
            } else {
                // return error mandant not found
                return respondWithError(404, "mandant not found");
            }
        } catch (Throwable throwable) {
            return respondWithError(throwable);
        }
    }

    /**
     * Returns one entry by id after advancing its processing state, persisting any change exactly
     * as listEntries does. A null id gives 400, and an unknown id gives 404.
     */
    @Override
    public Call<Entry> readEntry(String mandantInstitutionId, String id) {
        try {
            final DataStore table = mandants.get(mandantInstitutionId);
            if (table != null) {
                if (id != null) {
                    Entry result = table.find(TABLE_ENTRY, id, Entry.class);
                    if (result != null) {
                        // update state
                        if (updateProcessingState(table, result)) {
                            table.replace(table, TABLE_ENTRY, result.getId(), result, UPDATE_UNCONDITIONALLY);
                        }
                        return respondOKWithObject(result);
                    } else {
                        // return error entry not found
                        return respondWithError(404, "entry not found");
                    }
                } else {
                    // return error id not specified
                    return respondWithError(400, "id is not specified");
                }
            } else {
                // return error mandant not found
                return respondWithError(404, "mandant not found");
            }
        } catch (Throwable throwable) {
            return respondWithError(throwable);
        }
    }

    @Override
    public Call<Enumerator> readEnumeratorById(String mandantInstitutionId, EnumerationType enumerationType, String id) {
        try {
            final DataStore table = mandants.get(mandantInstitutionId);
            if (table != null) {
                if (enumerationType != null) {
                    if (id != null) {
                        // An unknown type and an unknown id inside a known type both lead to the
                        // same 404 below.
                        Enumerator result = table.getEnumerations().containsKey(enumerationType) ? table.getEnumerations().get(enumerationType).get(id) : null;
                        if (result != null) {
                            return respondOKWithObject(result);
                        } else {
                            // return error enumerator not found
                            return respondWithError(404, "enumerator not found");
                        }
                    } else {
                        // return error id not specified
                        return respondWithError(400, "id is not specified");
                    }
                } else {
                    // return error enumeration type is not specified
                    return respondWithError(400, "enumeration is not specified");
                }
            } else {
                // return error mandant not found
                return respondWithError(404, "mandant not found");
            }
        } catch (Throwable throwable) {
            return respondWithError(throwable);
        }
    }

    /**
     * Fetches one enumerator's constraint set. A missing type map or a missing id both give 200
     * with a null body, which loadConstraints in validateEntry depends on to treat "no
     * constraints" as a normal result.
     */
    @Override
    public Call<EnumeratorConstraints> readEnumeratorConstraintsByEnumeratorId(String mandantInstitutionId, EnumerationType enumeratorType, String enumeratorId, Boolean onlyReadingConstraints) {
        try {
            final DataStore table = mandants.get(mandantInstitutionId);
            if (table != null) {
                if (enumeratorType != null) {
                    if (enumeratorId != null) {
                        Map<String, EnumeratorConstraints> enumConstraints = table.getEnumeratorConstraints(enumeratorType);
                        if (enumConstraints != null) {
                            return respondOKWithObject(enumConstraints.get(enumeratorId));
                        } else {
                            return respondOKWithObject(null);
                        }
                    } else {
                        // return error enumeratorId is null
                        return respondWithError(400, "enumeratorId is null");
                    }
                } else {
                    // return error enumeratorType is null
                    return respondWithError(400, "enumeratorType is null");
                }
            } else {
                // return error mandant not found
                return respondWithError(404, "mandant not found");
            }
        } catch (Throwable throwable) {
            return respondWithError(throwable);
        }
    }

    /**
     * Single-entry variant of createOrUpdateEntries. The path id is the store key, and
     * entry.getId() only has to be non-null; it is not compared with the path id. Success returns
     * 200 with no body. A rejected transition returns 400 with a generic message, so the
     * transition error recorded on the entry is not sent back.
     */
    @Override
    public Call<Entry> updateOrCreateEntryById(String mandantInstitutionId, String id, Entry entry) {
        try {
            final DataStore table = mandants.get(mandantInstitutionId);
            if (table != null) {
                if (id != null) {
                    if (entry != null) {
                        if (entry.getId() != null) {
                            // As in createOrUpdateEntries, a copy is validated and stored.
                            entry = gsonClone(entry);
                            entry.setValidationError(validateEntry(mandantInstitutionId, entry));
                            Entry entryReplaced = table.replace(table, TABLE_ENTRY, id, entry, CREATE_OR_REPLACE_ENTRY);
                            if (entryReplaced != null) {
                                return respondOKWithObject(null);
                            } else {
                                // return error failed to create/update entry
                                return respondWithError(400, "failed to create/update entry");
                            }
                        } else {
                            // return error entry.id is not specified
                            return respondWithError(400, "entry.id is not specified");
                        }
                    } else {
                        // return error entry is not specified
                        return respondWithError(400, "entry is not specified");
                    }
                } else {
                    // return error id is not specified
                    return respondWithError(400, "id is not specified");
                }
            } else {
                // return error mandant not found
                return respondWithError(404, "mandant not found");
            }
        } catch (Throwable throwable) {
            return respondWithError(throwable);
        }
    }

    /**
     * Updates the processing state of the given entry. The entry's state is changed to
     * {@link EntryStatus#PROCESSING} if its current state is {@link EntryStatus#SYNCHRONIZING}. And the
     * entry's state is changed to {@link EntryStatus#PROCESSED} (or {@link EntryStatus#FAILED} on validation errors)
     * if its current state is {@link EntryStatus#PROCESSING} and the processing duration has elapsed
     * (i.e. sufficient time elapsed since it switched to {@link EntryStatus#PROCESSING}).
     *
     * @return whether the entry's state was changed
     * @throws Exception the exception
     */
    private boolean updateProcessingState(DataStore table, Entry entry) throws Exception {
        long now = System.currentTimeMillis();
        switch (entry.getStatus()) {
            case SYNCHRONIZING:
                // An existing start time is kept, so re-submitting an entry does not restart its
                // processing clock.
                if (entryProcessingStartTimestamps.get(entry.getId()) == null) {
                    entryProcessingStartTimestamps.put(entry.getId(), now);
                }
                entry.setStatus(EntryStatus.PROCESSING);
                return true;
            case PROCESSING:
                Long processingStarted = entryProcessingStartTimestamps.get(entry.getId());
                // An entry already in PROCESSING with no recorded start, such as preloaded test
                // data, starts its clock at this first observation.
                if (processingStarted == null) {
                    processingStarted = now;
                    entryProcessingStartTimestamps.put(entry.getId(), processingStarted);
                }
                if (now - processingStarted >= processingDuration) {
                    // The timestamp is dropped once processing finishes, so the map holds only
                    // entries still being processed.
                    entryProcessingStartTimestamps.remove(entry.getId());
                    // validate enumerator ids
                    if (entry instanceof Activity) {
                        Activity activity = (Activity) entry;
                        // Referenced ids must exist as keys in the mandant's enumerations. These
                        // lookups need getEnumeration to return a map for PROJECT, WORK_PACKAGE
                        // and SERVICE_CODE, otherwise they throw NullPointerException.
                        if (activity.getProject() != null && !table.getEnumeration(EnumerationType.PROJECT).containsKey(activity.getProject())) {
                            addPropertyError(activity, new ConstraintViolation()
                                    .property("project")
                                    .message(new FormattedString()
                                            .defaultFormatString("invalid id")));
                        }
                        if (activity.getWorkPackage() != null && !table.getEnumeration(EnumerationType.WORK_PACKAGE).containsKey(activity.getWorkPackage())) {
                            addPropertyError(activity, new ConstraintViolation()
                                    .property("workPackage")
                                    .message(new FormattedString()
                                            .defaultFormatString("invalid id")));
                        }
                        if (activity.getActivityType() != null && !table.getEnumeration(EnumerationType.SERVICE_CODE).containsKey(activity.getActivityType())) {
                            addPropertyError(activity, new ConstraintViolation()
                                    .property("activityType")
                                    .message(new FormattedString()
                                            .defaultFormatString("invalid id")));
                        }
                    } else if (entry instanceof Expense) {
                        Expense expense = (Expense) entry;
                        // Same reference check for expenses, using EXPENSE_TYPE instead of
                        // SERVICE_CODE for the type field.
                        if (expense.getProject() != null && !table.getEnumeration(EnumerationType.PROJECT).containsKey(expense.getProject())) {
                            addPropertyError(expense, new ConstraintViolation()
                                    .property("project")
                                    .message(new FormattedString()
                                            .defaultFormatString("invalid id")));
                        }
                        if (expense.getWorkPackage() != null && !table.getEnumeration(EnumerationType.WORK_PACKAGE).containsKey(expense.getWorkPackage())) {
                            addPropertyError(expense, new ConstraintViolation()
                                    .property("workPackage")
                                    .message(new FormattedString()
                                            .defaultFormatString("invalid id")));
                        }
                        if (expense.getExpenseType() != null && !table.getEnumeration(EnumerationType.EXPENSE_TYPE).containsKey(expense.getExpenseType())) {
                            addPropertyError(expense, new ConstraintViolation()
                                    .property("expenseType")
                                    .message(new FormattedString()
                                            .defaultFormatString("invalid id")));
                        }
                    }
                    // The outcome depends on any validation error on the entry, including schema
                    // errors stored when it was written, not only the id checks above. So an entry
                    // accepted with schema errors always ends as FAILED.
                    entry.setStatus(entry.getValidationError() == null ? EntryStatus.PROCESSED : EntryStatus.FAILED);
                    return true;
                }
        }
        return false;
    }

    /**
     * Adds the given property error to the given entry's validationError
     *
     * @param entry        the entry
     * @param errorDetails the error details
     */
    private static void addPropertyError(Entry entry, ConstraintViolation errorDetails) {
        // The parent violation is created lazily on first use, so entries without problems keep a
        // null validationError and count as PROCESSED.
        ConstraintViolation failure = entry.getValidationError();
        if (failure == null) {
            failure = new ConstraintViolation();
            entry.setValidationError(failure);
        }
        failure.addViolationsItem(errorDetails);
    }

    private <T> Call<T> respondOKWithObject(T body) {
        // Only single objects or null may pass. Collections and arrays are refused because the
        // list helpers clone each element instead of the container.
        if (body == null || (!(body instanceof Collection) && !body.getClass().isArray())) {
            // return success with suitable status code including headers and body
            return respond(Response.success(gsonClone(body)));
        } else {
            throw new IllegalArgumentException("use respondOKWith*ObjectList() for collections and arrays");
        }
    }

    /**
     * Responds the values of the given map using OK status 200.
     * A paged variant is chosen when one of startKey/pageSize is non-null.
     * As a convenience, this method creates a clone of the given response body.
     */
    private <T> Call<List<T>> respondOKWithPagedObjectList(Map<String, T> body, String startKey, Integer pageSize) {
        // Headers stay null for unpaged output, and the response is then built without them.
        Headers headers = null;

        List<T> values = null;
        // should we generate paged output?
        if (startKey != null || pageSize != null) {
            // yes, we generate paged output
            if (pageSize == null) {
                pageSize = DEFAULT_PAGE_SIZE;
            }
            values = new ArrayList();
            // a negative position means the page has not started yet
            int position = -1;
            // key of the first entry that did not fit into the page
            String nextKey = null;
            // The position is reset to 0 on every entry whose key compares less than or equal to
            // startKey, and on every entry when startKey is null. Entries are copied while the
            // position is below pageSize, and the first entry reached at a full page becomes
            // nextKey.
            for (Iterator<Map.Entry<String, T>> i = body.entrySet().iterator(); i.hasNext(); ) {
                Map.Entry<String, T> entry = i.next();
                if (startKey == null || startKey.compareTo(entry.getKey()) >= 0) {
                    position = 0;
                }
                if (position < 0) {
                    continue;
                }
                if (position < pageSize) {
                    values.add(gsonClone(entry.getValue()));
                    position++;
                } else {
                    // reached page size
                    nextKey = entry.getKey();
                    break;
                }
            }
            // only generate header when there are more pages to come
            if (nextKey != null) {
                headers = new Headers.Builder()
                        .add("x-next-page", nextKey)
                        .build();
            }
        } else {
            // non-paged output
            values = gsonCloneToList(body.values());
        }
        // return success with suitable status code including headers and body
        return respond(headers != null && headers.size() > 0 ? Response.success(values, headers) : Response.success(values));
    }

    private <T> Call<List<T>> respondOKWithObjectList(Collection<T> body) {
        // return success with suitable status code including headers and body
        return respond(Response.success(gsonCloneToList(body)));
    }

    /**
     * Turns a status and message into an error Response carrying a ProblemDetails JSON body, with
     * a null message sent as an empty detail. The status group is statusCode / 100, so 404 gives 4
     * and 500 gives 5; any code outside 400..599 throws AssertionError. 5xx is logged as SEVERE
     * and 4xx as WARNING.
     */
    private <T> Call<T> respondWithError(int statusCode, String errorMessage) {
        int errorGroup = statusCode / 100;
        if (errorGroup != 4 && errorGroup != 5) {
            throw new AssertionError("The status code for errors must be 400 - 599");
        }
        ProblemDetails errorBody = new ProblemDetails().detail(errorMessage != null ? errorMessage : "");
        logger.log(errorGroup == 5 ? Level.SEVERE : Level.WARNING, "HTTP " + statusCode + "\n" + errorMessage);
        return respond(Response.error(statusCode, ResponseBody.create(MediaType.parse("application/json"), gson.toJson(errorBody))));
    }

    /**
     * Uses the full stack trace text of the throwable as the problem detail, which lets test
     * failures show where the mock broke.
     */
    private <T> Call<T> respondWithError(int statusCode, Throwable e) {
        if (e != null) {
            StringWriter sw = new StringWriter();
            try (PrintWriter out = new PrintWriter(sw)) {
                e.printStackTrace(out);
            }
            return respondWithError(statusCode, sw.toString());
        } else {
            return respondWithError(statusCode, (String) null);
        }
    }

    private <T> Call<T> respondWithError(Throwable e) {
        // BadRequestException, raised when a body cannot be round-tripped through Gson, is the
        // only throwable reported as a client error. Everything else is a 500.
        if (e instanceof BadRequestException) {
            return respondWithError(400, e);
        } else {
            return respondWithError(500, e);
        }
    }

    /**
     * Creates a call that will return the given response in its <tt>execute()</tt> method,
     * and the given callback will be delivered synchronously when the corresponding <tt>enqueue()</tt> method
     * is called.
     *
     * @param <T>      the generic type
     * @param response the response to be returned when calling <tt>execute()</tt>.
     * @return the mock call
     */
    private <T> Call<T> respond(Response<T> response) {
        return new MockCall<>(response);
    }

    /**
     * Call that wraps one prepared Response. execute returns it on every call, and enqueue calls
     * back synchronously on the calling thread. No request is ever sent, so cancel does nothing,
     * and clones share the same Response object.
     */
    private static class MockCall<T> implements Call<T> {
        private final Response<T> response;

        public MockCall(Response<T> response) {
            this.response = response;
        }

        @Override
        public Response<T> execute() throws IOException {
            return response;
        }

        @Override
        public void enqueue(Callback<T> responseCallback) {
            responseCallback.onResponse(MockCall.this, response);
        }

        @Override
        public void cancel() {
            // ignore call cancellation
        }

        @Override
        public boolean isExecuted() {
            // Reports executed whenever a response is present, which holds for every MockCall
            // built by respond, even before execute is called.
            return response != null;
        }

        @Override
        public Call<T> clone() {
            return new MockCall<T>(response);
        }

        @Override
        public boolean isCanceled() {
            return false;
        }

        @Override
        public Request request() {
            // a request needs a url, so a unique dummy url is generated
            Request.Builder builder = new Request.Builder();
            // Objects.hashCode(this) is the identity hash here, since MockCall does not override
            // hashCode, so distinct calls usually get distinct URLs.
            builder.url("https://mock.test/call" + Objects.hashCode(this));
            return builder.build();
        }
    }

    /**
     * Deep copy made by serializing to JSON and parsing back into the runtime class, so subclasses
     * such as Activity keep their own fields. Gson's IllegalArgumentException is rethrown as
     * BadRequestException, which respondWithError maps to 400. Null passes through as null.
     */
    private <T> T gsonClone(T object) {
        if (object == null) {
            return null;
        } else {
            try {
                return gson.fromJson(gson.toJson(object), (Class<? extends T>) object.getClass());
            } catch (IllegalArgumentException e) {
                throw new BadRequestException(e);
            }
        }
    }

    /**
     * Copies each element through gsonClone into a new ArrayList. An empty iterable gives an empty
     * list, not null.
     */
    private <T> List<T> gsonCloneToList(Iterable<T> values) {
        ArrayList result = new ArrayList();
        gsonAddAllCloned(result, values);
        return result;
    }

    /**
     * Stops at the first element whose clone throws. The boolean result is always true.
     */
    private <T> boolean gsonAddAllCloned(Collection<T> result, Iterable<T> values) {
        for (T value : values) {
            result.add(gsonClone(value));
        }
        return true;
    }

    /**
     * Attempts to close every store even after earlier ones fail, collecting each failure. It then
     * throws one IOException with every failure attached as suppressed, so no store is left open
     * because an earlier one failed.
     */
    @Override
    public void close() throws IOException {
        List<Throwable> errors = new ArrayList<>();
        for (DataStore store : mandants.values()) {
            // close all data stores
            try {
                store.close();
            } catch (Throwable t) {
                errors.add(t);
            }
        }
        if (errors.size() > 0) {
            IOException io = new IOException();
            for (Throwable t : errors) {
                io.addSuppressed(t);
            }
            throw io;
        }
    }
}
