/*
 * Response to continue-process, adding no fields to those of BaseResponse.
 */
package ch.abacus.android.abainbox.services.peng.response;

import ch.abacus.android.abainbox.util.BaseResponse;

public class ResponseContinueProcess extends BaseResponse {

}
