package ch.abacus.api.gen.proj.v1.client.retrofit2.api;

import ch.abacus.api.gen.proj.v1.client.retrofit2.model.Balances;
import ch.abacus.api.gen.proj.v1.client.retrofit2.model.TimePeriod;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ProjEmployeeApi {
    /**
     * Get the balances of an employee
     * @param mandant The mandant
     * @param employeeNr The employee number
     * @param date The day the balances are computed for (yyyy-MM-dd); null for today
     * @return Call&lt;Balances&gt;
     */
    @GET("mandants/{mandant}/employees/{employeeNr}/balances")
    Call<Balances> balances(
                            @Path("mandant") String mandant, @Path("employeeNr") Integer employeeNr, @Query("date") String date
    );

    /**
     * Get the presence time periods of an employee
     * @param mandant The mandant
     * @param employeeNr The employee number
     * @param from Only periods starting at or after this time (RFC 3339)
     * @param to Only periods starting before this time (RFC 3339)
     * @param modifiedSince Only periods changed at or after this time (RFC 3339)
     * @param includeDeleted Whether deleted periods are listed as well
     * @return Call&lt;List&lt;TimePeriod&gt;&gt;
     */
    @GET("mandants/{mandant}/employees/{employeeNr}/entries")
    Call<List<TimePeriod>> entries(
                            @Path("mandant") String mandant, @Path("employeeNr") String employeeNr, @Query("from") String from, @Query("to") String to, @Query("modifiedSince") String modifiedSince, @Query("includeDeleted") Boolean includeDeleted
    );

    /**
     * Get the time report of an employee as PDF
     * @param mandant The mandant
     * @param employeeNr The employee number
     * @param from First day of the report (yyyy-MM-dd)
     * @param to Last day of the report (yyyy-MM-dd)
     * @return Call&lt;byte[]&gt;
     */
    @Headers({
        "Accept:application/pdf"
    })
    @GET("mandants/{mandant}/employees/{employeeNr}/reports")
    Call<byte[]> reports(
                            @Path("mandant") String mandant, @Path("employeeNr") Integer employeeNr, @Query("from") String from, @Query("to") String to
    );

}
