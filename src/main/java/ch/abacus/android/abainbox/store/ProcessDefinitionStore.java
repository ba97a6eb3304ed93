/*
 * Mirrors the account's process definitions from the server and reads them back by account, by
 * server id or by system process. saveServerItems runs in one transaction: it indexes the stored
 * rows by server id, takes each matched row out of that map while applying a server item, and
 * deletes whatever is left. A definition that stays on the server therefore keeps its row id
 * across syncs. The nested variables, operations and data record are turned into JSON strings with
 * the injected Gson before they are stored.
 */
package ch.abacus.android.abainbox.store;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abainbox.data.ProcessDefinition;
import ch.abacus.android.abainbox.data.ProcessDefinitionDao;
import ch.abacus.android.abainbox.services.peng.data.ProcessDefinitionItem;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The processes an account may start, as last downloaded from the server. Variables, operations
 * and the data record are kept as JSON.
 */
@Singleton
public class ProcessDefinitionStore {

    private final DaoSession daoSession;
    /**
     * Serializes the nested server structures into the JSON text columns in saveServerItems.
     */
    private final Gson gson;

    @Inject
    public ProcessDefinitionStore(DaoSession daoSession, Gson gson) {
        this.daoSession = daoSession;
        this.gson = gson;
    }

    /** The account's definitions, ordered by name. */
    public List<ProcessDefinition> loadAll(AbaCliKAccount account) {
        return daoSession.getProcessDefinitionDao().queryBuilder()
                .where(ProcessDefinitionDao.Properties.AccountId.eq(account.getId()))
                .orderAsc(ProcessDefinitionDao.Properties.Name)
                .list();
    }

    /** The definition with the given server id, or null. */
    public ProcessDefinition loadByServerId(AbaCliKAccount account, String idOnServer) {
        // unique() expects at most one row per account and server id.
        return daoSession.getProcessDefinitionDao().queryBuilder()
                .where(ProcessDefinitionDao.Properties.AccountId.eq(account.getId()),
                        ProcessDefinitionDao.Properties.IdOnServer.eq(idOnServer))
                .unique();
    }

    /** The definition that implements the given system process, or null. */
    public ProcessDefinition loadSystemProcess(AbaCliKAccount account, String systemProcess) {
        // limit(1) takes one match when several definitions name the same system process; the list
        // is empty, never null, when none does.
        List<ProcessDefinition> definitions = daoSession.getProcessDefinitionDao().queryBuilder()
                .where(ProcessDefinitionDao.Properties.AccountId.eq(account.getId()),
                        ProcessDefinitionDao.Properties.SystemProcess.eq(systemProcess))
                .limit(1)
                .list();
        return definitions.isEmpty() ? null : definitions.get(0);
    }

    /**
     * Replaces the account's definitions with the ones from the server, keeping the row (and id)
     * of a definition that is still there. A null list leaves the stored definitions unchanged.
     */
    public void saveServerItems(final AbaCliKAccount account, final List<ProcessDefinitionItem> items) {
        // An empty list is different from null: every stored entry is left in the map and deleted,
        // so the account ends up with no definitions.
        if (items == null) {
            return;
        }
        daoSession.runInTx(new Runnable() {
            @Override
            public void run() {
                ProcessDefinitionDao dao = daoSession.getProcessDefinitionDao();
                // Keyed by server id, so each server item can claim at most one stored row.
                Map<String, ProcessDefinition> existing = new HashMap<>();
                for (ProcessDefinition definition : loadAll(account)) {
                    existing.put(definition.getIdOnServer(), definition);
                }
                for (ProcessDefinitionItem item : items) {
                    // remove both finds the stored row and marks it as kept. For example, with A
                    // and B stored and A and C sent, A is updated, C is inserted and B is left in
                    // the map for deletion.
                    ProcessDefinition definition = existing.remove(item.id);
                    if (definition == null) {
                        definition = new ProcessDefinition();
                        definition.setAccountId(account.getId());
                        definition.setIdOnServer(item.id);
                    }
                    definition.setMandant(item.mandant);
                    definition.setName(item.name);
                    definition.setDescription(item.description);
                    definition.setSystemProcess(item.systemProcess);
                    definition.setContext(item.context);
                    // A missing value stays null in the column rather than becoming the JSON text
                    // for null.
                    definition.setVariables(item.variables != null ? gson.toJson(item.variables) : null);
                    definition.setOperations(item.operations != null ? gson.toJson(item.operations) : null);
                    definition.setDatarecord(item.datarecord != null ? gson.toJson(item.datarecord) : null);
                    // A new definition has no id yet and is inserted with a fresh one; a matched
                    // one keeps its id and its row is replaced in place.
                    dao.insertOrReplace(definition);
                }
                // Only definitions the server no longer lists are left here.
                for (ProcessDefinition removed : existing.values()) {
                    dao.delete(removed);
                }
            }
        });
    }
}
