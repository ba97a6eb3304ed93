/*
 * Holds what is known about one account in public mutable fields, such as its URLs, user,
 * supported APIs and directory entry.
 */
package ch.abacus.android.abaclik2.activity.account;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.client.dto.directory.DirectoryClientResponse;
import ch.abacus.api.gen.discovery.v1.client.retrofit2.model.APIEntry;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.net.URI;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AccountInfo {

    public String url;

    public String amid;

    public URI apiUrl;

    public Integer mandant;

    /**
     * Starts as an empty set, so callers can add auth types without a null check, while the other
     * fields start null.
     */
    public Set<AbaCliKAccount.AuthType> authMethods = new HashSet<>();

    public String userId;

    public Map<String, Object> features;

    public Map<String, String> selfService;

    public List<APIEntry> supportedAPIs;

    public DirectoryClientResponse directoryEntry;

    public String description;

    public ObjectNode userInfo;
}
