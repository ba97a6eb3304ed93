/*
 * Converts zone DTOs from a data import into Zone entities and formats zones for warning messages.
 * link copies the fields that full zone records and zone links share, and resolves the account
 * through AccountMapper and AccountLoader. map adds the descriptive fields on top, while mapLink
 * stops after the link fields.
 */
package ch.abacus.android.abaclik2.activity.transfer;

import ch.abacus.android.abaclik2.data.Zone;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ZoneMapper {
    @Inject AccountLoader accountLoader;

    @Inject AccountMapper accountMapper;

    public String describe(final DataImport.ZoneDto zone) {
        return String.format("zone '%s' (%s)", zone.name, zone.number);
    }

    public Object describe(final Zone zone) {
        return String.format("zone '%s' (%s)", zone.getName(), zone.getNumber());
    }

    private void link(final DataImport.ZoneLinkDto source, final Zone target) {
        // Without an account in the source, the target account stays unset. With one,
        // requireAccount resolves the stored account, and any exception it raises propagates out
        // of map or mapLink.
        if (source.account != null) {
            target.setAccount(accountLoader.requireAccount(accountMapper.mapLink(source.account)));
        }

        target.setDeleted(source.deleted);
        target.setNumber(source.number);
        target.setRemoteId(source.remoteId);
    }

    public Zone map(final DataImport.ZoneDto source) {
        final Zone target = new Zone();

        // Passing a ZoneDto to link compiles because ZoneDto is a ZoneLinkDto.
        link(source, target);

        target.setComment(source.comment);
        target.setEnabled(source.enabled);
        target.setEnabledLocally(source.enabledLocally);
        target.setMaxDuration(source.maxDuration);
        target.setMinDuration(source.minDuration);
        target.setName(source.name);
        target.setOrdinal(source.ordinal);

        return target;
    }

    public Zone mapLink(final DataImport.ZoneLinkDto source) {
        final Zone target = new Zone();
        link(source, target);

        return target;
    }
}
