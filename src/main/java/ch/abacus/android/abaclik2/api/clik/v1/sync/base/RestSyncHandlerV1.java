package ch.abacus.android.abaclik2.api.clik.v1.sync.base;

import ch.abacus.android.abaclik2.api.RestSyncHandler;
import ch.abacus.android.abaclik2.api.clik.ApiHelper;
import ch.abacus.android.abaclik2.api.clik.v1.ApiHelperV1;
import ch.abacus.android.abaclik2.sync.base.ExecutionContext;
import ch.abacus.api.gen.clik.v1.client.retrofit2.api.ClikApi;

import com.google.gson.Gson;

/**
 * Base of the sync handlers of the clik API version 1.
 */
public abstract class RestSyncHandlerV1 extends RestSyncHandler {

    /**
     * Gson of the API's models, for storing them as JSON.
     */
    protected final Gson apiGson = ApiHelperV1.API_GSON;

    /**
     * The account's clik API 1.x client, built from the account's URL, API entry and tokens.
     */
    protected ClikApi getClikApi(final ExecutionContext executionContext, final Params params) throws Exception {
        return ApiHelper.getInstance().getAPIClient(params.abaclikAccount, ClikApi.class);
    }
}
