package ch.abacus.android.abainbox.services.sync.response;

import ch.abacus.android.abainbox.util.BaseResponse;

import java.util.Map;

/**
 * Answer to "init". result is "granted" on success; session then holds the new session id.
 */
public class ResponseInit extends BaseResponse {

    public String userid;

    /**
     * Server features by name, for example feature flags and version numbers.
     */
    public Map<String, Object> features;

    /**
     * Self-service functions the user may use.
     */
    public Map<String, String> selfService;
}
