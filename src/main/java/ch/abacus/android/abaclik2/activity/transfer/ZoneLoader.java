/*
 * Looks up the stored Zone that corresponds to an imported or linked zone. findZone narrows the
 * database by the deleted flag and the number with a greenDAO query, then lets ZoneMatcher compare
 * account and remote id. requireZone builds on findZone for callers that need a hit. Failures
 * surface as thrown Warning objects carrying a message resource and the zone name.
 */
package ch.abacus.android.abaclik2.activity.transfer;

import ch.abacus.android.abaclik2.R;
import ch.abacus.android.abaclik2.data.DaoSession;
import ch.abacus.android.abaclik2.data.Zone;
import ch.abacus.android.abaclik2.data.ZoneDao;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

import org.greenrobot.greendao.query.Query;
import org.greenrobot.greendao.query.QueryBuilder;

@Singleton
public class ZoneLoader {
    @Inject DaoSession daoSession;

    @Inject ZoneMapper zoneMapper;

    @Inject ZoneMatcher zoneMatcher;

    public Zone findZone(final Zone zone) {
        final QueryBuilder<Zone> zoneQueryBuilder = daoSession.getZoneDao().queryBuilder();
        zoneQueryBuilder.where(ZoneDao.Properties.Deleted.eq(zone.getDeleted()));
        zoneQueryBuilder.where(ZoneDao.Properties.Number.eq(zone.getNumber()));

        final Query<Zone> query = zoneQueryBuilder.build();

        final List<Zone> matchingZones = new ArrayList<>();

        // The query only pre-filters; a candidate counts only if ZoneMatcher also accepts it.
        for (final Zone candidate : query.list()) {
            if (zoneMatcher.match(candidate, zone)) {
                matchingZones.add(candidate);
            }
        }

        // Two or more matches are an error, and none is picked: with two matches for zone 'Yard'
        // (4), the Warning message reads Found 2 candidates for zone 'Yard' (4).
        if (matchingZones.size() > 1) {
            throw warnAmbiguous(zone, String.format("Found %d candidates for %s", matchingZones.size(), zoneMapper.describe(zone)));
        }

        // No match gives null here; requireZone turns that into a thrown Warning.
        return matchingZones.isEmpty() ? null : matchingZones.get(0);
    }

    public Zone requireZone(final Zone zone) {
        final Zone existing = findZone(zone);
        if (existing == null) {
            throw warnMissing(zone, "Missing " + zoneMapper.describe(zone));
        }

        return existing;
    }

    private Warning warnAmbiguous(final Zone zone, final String message) {
        return new Warning(message, R.string.warning_message_ambiguous_account, zone.getName());
    }

    private Warning warnMissing(final Zone zone, final String message) {
        return new Warning(message, R.string.warning_message_missing_account, zone.getName());
    }
}
