package ch.abacus.api.impl.clik.v1;

import ch.abacus.api.gen.clik.v1.client.retrofit2.model.Unit;

import java.util.EnumSet;
import java.util.Set;

/**
 * Various constants describing the API
 */
public class ApiConstants {

	/**
	 * Name of the header to use for providing the next page in call results.
	 */
	public static final String HEADER_NEXT_PAGE = "x-next-page";

	/** String format for deserializing date-time values. */
	public static final String DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX";

	/** String format for deserializing time-only values. */
	public static final String TIME_ONLY_FORMAT = "HH:mm:ss.SSSXXX";

	/** String format for deserializing date-only values. */
	public static final String DATE_ONLY_FORMAT = "yyyy-MM-dd";

	/** Path to the API specification resource. */
	public static final String OPEN_API_SPEC_RESOURCE_PATH = "/ch/abacus/api/spec/clik/v1/api.yml";

	/**
	 * The set of time units.
	 */
	public static final Set<Unit.CodeEnum> TEMPORAL_UNITS = EnumSet.of( //
			Unit.CodeEnum.D, //
			Unit.CodeEnum.H, //
			Unit.CodeEnum.MIN);

}
