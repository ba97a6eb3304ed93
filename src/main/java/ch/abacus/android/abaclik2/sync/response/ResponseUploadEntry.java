package ch.abacus.android.abaclik2.sync.response;

import ch.abacus.android.abaclik2.sync.data.PaymentState;
import ch.abacus.android.abainbox.util.BaseResponse;

import java.util.List;

/**
 * Response of an entry upload request.
 */
public class ResponseUploadEntry extends BaseResponse {
    /**
     * States reported back by the server for the uploaded entry.
     */
    public List<PaymentState> states;
}
