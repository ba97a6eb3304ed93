package ch.abacus.android.abainbox.services.sync.response;

import ch.abacus.android.abainbox.services.sync.data.ConfigurationProperties;
import ch.abacus.android.abainbox.util.BaseResponse;

/**
 * Answer to "list-categories". Stays null when the server sends no configuration properties.
 */
public class ResponseListCategories extends BaseResponse {

    public ConfigurationProperties configurationProperties;
}
