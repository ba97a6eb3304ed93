package ch.abacus.android.abainbox.services.sync.response;

import ch.abacus.android.abainbox.util.BaseResponse;

/**
 * Answer to "close"; only the BaseResponse fields are sent.
 */
public class ResponseClose extends BaseResponse {

}
