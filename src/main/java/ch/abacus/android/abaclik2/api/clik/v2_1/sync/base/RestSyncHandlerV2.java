package ch.abacus.android.abaclik2.api.clik.v2_1.sync.base;

import ch.abacus.android.abaclik2.api.RestSyncHandler;
import ch.abacus.android.abaclik2.api.clik.ApiHelper;
import ch.abacus.android.abaclik2.api.clik.v2_1.ApiHelperV2;
import ch.abacus.android.abaclik2.sync.base.ExecutionContext;
import ch.abacus.api.gen.clik.v2_1.client.retrofit2.api.ClikApi;

import com.google.gson.Gson;

/**
 * Base of the sync handlers of the clik API version 2.1.
 */
public abstract class RestSyncHandlerV2 extends RestSyncHandler {

    /**
     * Gson of the API's models, for storing them as JSON.
     */
    protected final Gson apiGson = ApiHelperV2.API_GSON;

    /**
     * The account's clik API 2.1 client, built from the account's URL, API entry and tokens.
     */
    protected ClikApi getClikApi(final ExecutionContext executionContext, final Params params) throws Exception {
        return ApiHelper.getInstance().getAPIClient(params.abaclikAccount, ClikApi.class);
    }
}
