/*
 * Shared constants for the clik v2.1 client: the response header carrying the next page token,
 * which ApiUtils.callWithPaging reads, the units treated as temporal, the bundled spec path and
 * date and time pattern strings.
 */
package ch.abacus.api.impl.clik.v2_1;

import ch.abacus.api.gen.clik.v2_1.client.retrofit2.model.Unit;

import java.util.EnumSet;
import java.util.Set;

public class ApiConstants {

	public static final String HEADER_NEXT_PAGE = "x-next-page";

	public static final Set<Unit.CodeEnum> TEMPORAL_UNITS = EnumSet.of(Unit.CodeEnum.D, Unit.CodeEnum.H,
			Unit.CodeEnum.MIN);

	public static final String OPEN_API_SPEC_RESOURCE_PATH = "/ch/abacus/api/spec/clik/v2_1/api.yml";

	/**
	 * XXX prints the zone as an ISO 8601 offset such as +01:00, or Z for UTC.
	 */
	public static final String DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX";

	public static final String DATE_ONLY_FORMAT = "yyyy-MM-dd";

	public static final String TIME_ONLY_FORMAT = "HH:mm:ss.SSSXXX";
}
