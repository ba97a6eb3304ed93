package ch.abacus.android.abainbox.services.sync.response;

import ch.abacus.android.abainbox.services.sync.data.MessagingItem;
import ch.abacus.android.abainbox.util.BaseResponse;

import java.util.List;

/**
 * Messages or tasks of the inbox, depending on the requested kind.
 */
public class ResponseReceiveMessageList extends BaseResponse {

    public List<MessagingItem> items;
}
