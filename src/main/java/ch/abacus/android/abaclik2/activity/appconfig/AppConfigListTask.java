package ch.abacus.android.abaclik2.activity.appconfig;

import android.content.Context;

import ch.abacus.android.abaclik2.activity.account.AccountInfo;
import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.manager.AbaCliKAccountManager;
import ch.abacus.android.abainbox.util.CommunicationUtil;
import ch.abacus.android.client.dto.AccountConfig;
import ch.abacus.android.lib.util.StringUtils;
import ch.abacus.android.lib.util.concurrent.BaseTask;
import ch.abacus.android.lib.util.concurrent.TaskCallbacks;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.inject.Inject;

/**
 * Loads the app configurations of an account. For an account of a server with a customer number
 * (AMID) the configurations are first downloaded afresh from the directory and stored with the
 * account, keeping the account's choice of the current configuration; any other account lists what
 * it has stored. The result holds one item per configuration whose description contains the query,
 * sorted by description.
 */
public class AppConfigListTask extends BaseTask<List<AppConfigItem>> {

    @Inject
    AbaCliKAccountManager accountManager;

    @Inject
    CommunicationUtil communicationUtil;

    @Inject
    DaoSession daoSession;

    private final AbaCliKAccount account;

    private final String query;

    /**
     * @param query filter of the descriptions (case insensitive), may be null
     */
    public AppConfigListTask(Context context, AbaCliKAccount account, String query) {
        super(context);
        this.account = account;
        this.query = query;
    }

    @Override
    public List<AppConfigItem> execute(TaskCallbacks callbacks) throws Exception {
        AccountConfig configuration = accountManager.getConfiguration(account);

        final String amid = account.getVerificationCode();
        if (account.getTypeEnum() == AbaCliKAccount.Type.ABACUS && !StringUtils.isNullOrBlank(amid)) {
            final AccountInfo accountInfo = new AccountInfo();
            accountInfo.amid = amid;
            accountInfo.directoryEntry = communicationUtil.getClientEntry(getContext(), amid);

            final AccountConfig downloaded = accountManager.downloadAccountConfigurations(configuration, accountInfo, communicationUtil);
            if (downloaded != null) {
                configuration = downloaded;
                final AccountConfig stored = downloaded;
                // only the configuration of the account changes
                daoSession.runInTx(new Runnable() {
                    @Override
                    public void run() {
                        daoSession.refresh(account);
                        if (accountManager.setConfiguration(account, stored)) {
                            accountManager.update(account);
                        }
                    }
                });
            }
        }

        final List<AppConfigItem> items = new ArrayList<>();
        if (configuration.configurations == null) {
            return items;
        }
        final String pattern = query != null ? query.trim().toLowerCase(Locale.getDefault()) : "";
        for (Map.Entry<String, JsonObject> entry : configuration.configurations.entrySet()) {
            final JsonElement description = entry.getValue() != null ? entry.getValue().get("description") : null;
            final AppConfigItem item = new AppConfigItem();
            item.id = entry.getKey();
            item.description = description != null && !description.isJsonNull() ? description.getAsString() : entry.getKey();
            if (pattern.isEmpty() || item.description.toLowerCase(Locale.getDefault()).contains(pattern)) {
                items.add(item);
            }
        }
        Collections.sort(items, new Comparator<AppConfigItem>() {
            @Override
            public int compare(AppConfigItem item1, AppConfigItem item2) {
                return item1.description.compareToIgnoreCase(item2.description);
            }
        });
        return items;
    }
}
