package ch.abacus.android.abainbox.store;

import ch.abacus.android.abaclik2.data.AbaCliKAccount;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abainbox.data.Address;
import ch.abacus.android.abainbox.data.AddressDao;
import ch.abacus.android.abainbox.services.sync.data.AddressItem;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The address book of an account: the addresses without an owner. Addresses owned by a message or
 * task (its sender and recipients) are kept by MessageStore and TaskStore.
 */
@Singleton
public class AddressStore {

    private final DaoSession daoSession;

    @Inject
    public AddressStore(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    public Address load(long id) {
        return daoSession.getAddressDao().load(id);
    }

    /** The address book entries of the account with the given guid. */
    public List<Address> load(AbaCliKAccount account, String guid) {
        return daoSession.getAddressDao().queryBuilder()
                .where(AddressDao.Properties.AccountId.eq(account.getId()),
                        AddressDao.Properties.OwnerId.isNull(),
                        AddressDao.Properties.Guid.eq(guid))
                .list();
    }

    /** The address book of the account, ordered by full name. */
    public List<Address> loadAddressBook(AbaCliKAccount account) {
        return daoSession.getAddressDao().queryBuilder()
                .where(AddressDao.Properties.AccountId.eq(account.getId()),
                        AddressDao.Properties.OwnerId.isNull())
                .orderAsc(AddressDao.Properties.FullName)
                .list();
    }

    /**
     * Replaces the address book of the account with the addresses from the server. A null list
     * leaves the stored address book as it is.
     */
    public void saveServerItems(final AbaCliKAccount account, final List<AddressItem> items) {
        if (items == null) {
            return;
        }
        daoSession.runInTx(new Runnable() {
            @Override
            public void run() {
                AddressDao dao = daoSession.getAddressDao();
                dao.queryBuilder()
                        .where(AddressDao.Properties.AccountId.eq(account.getId()),
                                AddressDao.Properties.OwnerId.isNull())
                        .buildDelete()
                        .executeDeleteWithoutDetachingEntities();
                for (AddressItem item : items) {
                    Address address = new Address();
                    address.setAccountId(account.getId());
                    address.setGuid(item.guid);
                    address.setName(item.name);
                    address.setFullName(item.fullName);
                    address.setAddressNumber(item.addressNumber);
                    dao.insert(address);
                }
            }
        });
    }
}
