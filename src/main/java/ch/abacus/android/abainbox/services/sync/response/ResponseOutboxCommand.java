package ch.abacus.android.abainbox.services.sync.response;

import ch.abacus.android.abainbox.util.BaseResponse;

/**
 * Answer to an uploaded outbox command; result is "ok" when the server accepted it.
 */
public class ResponseOutboxCommand extends BaseResponse {

}
