package ch.abacus.api.gen.clik.v1.client.retrofit2.api;

import ch.abacus.api.gen.clik.v1.client.retrofit2.model.Entry;
import ch.abacus.api.gen.clik.v1.client.retrofit2.model.EntryStatus;
import ch.abacus.api.gen.clik.v1.client.retrofit2.model.EnumerationType;
import ch.abacus.api.gen.clik.v1.client.retrofit2.model.Enumerator;
import ch.abacus.api.gen.clik.v1.client.retrofit2.model.EnumeratorConstraints;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ClikApi {
    /**
     * Create or update one or more Entries
     * @param mandant The mandant of the entries
     * @param entry The Entry objects to create or update
     * @return Call&lt;List&lt;Entry&gt;&gt;
     */
    @Headers({
        "Content-Type:application/json"
    })
    @POST("mandants/{mandant}/entries")
    Call<List<Entry>> createOrUpdateEntries(
                            @Path("mandant") String mandant, @Body List<Entry> entry
    );

    /**
     * Delete an Entry by its id
     * @param mandant The mandant of the entry
     * @param id Id
     * @return Call&lt;Void&gt;
     */
    @DELETE("mandants/{mandant}/entries/{id}")
    Call<Void> deleteEntryById(
                            @Path("mandant") String mandant, @Path("id") String id
    );

    /**
     * Get a list of EnumeratorConstraints by enumeratorType
     * @param mandant The mandant
     * @param enumeratorType The enumerator type
     * @param combinationConstraints The combinationConstraints query flag
     * @return Call&lt;List&lt;EnumeratorConstraints&gt;&gt;
     */
    @GET("mandants/{mandant}/enumeratorConstraints/{enumeratorType}/")
    Call<List<EnumeratorConstraints>> getEnumerationConstraints(
                            @Path("mandant") String mandant, @Path("enumeratorType") EnumerationType enumeratorType, @Query("combinationConstraints") Boolean combinationConstraints
    );

    /**
     * Get a list of Entries by the given query parameters
     * @param mandant The mandant
     * @param status The entry statuses
     * @param creationDate Only entries created at or after this date
     * @return Call&lt;List&lt;Entry&gt;&gt;
     */
    @GET("mandants/{mandant}/entries")
    Call<List<Entry>> listEntries(
                            @Path("mandant") String mandant, @Query("status") List<EntryStatus> status, @Query("creationDate") String creationDate
    );

    /**
     * Get a list of Enumerators of the given type
     * @param mandant The mandant
     * @param type The type
     * @param parentProject The parentProject
     * @return Call&lt;List&lt;Enumerator&gt;&gt;
     */
    @GET("mandants/{mandant}/enumerators/{type}")
    Call<List<Enumerator>> listEnumerators(
                            @Path("mandant") String mandant, @Path("type") EnumerationType type, @Query("parentProject") String parentProject
    );

    /**
     * Get a single Entry by id
     * @param mandant The mandant
     * @param id Id
     * @return Call&lt;Entry&gt;
     */
    @GET("mandants/{mandant}/entries/{id}")
    Call<Entry> readEntry(
                            @Path("mandant") String mandant, @Path("id") String id
    );

    /**
     * Get a single Enumerator by id
     * @param mandant The mandant
     * @param type The type
     * @param id Id
     * @return Call&lt;Enumerator&gt;
     */
    @GET("mandants/{mandant}/enumerators/{type}/{id}")
    Call<Enumerator> readEnumeratorById(
                            @Path("mandant") String mandant, @Path("type") EnumerationType type, @Path("id") String id
    );

    /**
     * Get the EnumeratorConstraints of an enumerator given by its type and id
     * @param mandant The mandant
     * @param enumeratorType The enumerator type
     * @param enumeratorId The enumerator id
     * @param combinationConstraints The combinationConstraints query flag
     * @return Call&lt;EnumeratorConstraints&gt;
     */
    @GET("mandants/{mandant}/enumeratorConstraints/{enumeratorType}/{enumeratorId}")
    Call<EnumeratorConstraints> readEnumeratorConstraintsByEnumeratorId(
                            @Path("mandant") String mandant, @Path("enumeratorType") EnumerationType enumeratorType, @Path("enumeratorId") String enumeratorId, @Query("combinationConstraints") Boolean combinationConstraints
    );

    /**
     * Create or update an Entry by id
     * @param mandant The mandant of the entry
     * @param id Id
     * @param entry The Entry to create or update
     * @return Call&lt;Entry&gt;
     */
    @Headers({
        "Content-Type:application/json"
    })
    @PUT("mandants/{mandant}/entries/{id}")
    Call<Entry> updateOrCreateEntryById(
                            @Path("mandant") String mandant, @Path("id") String id, @Body Entry entry
    );

}
