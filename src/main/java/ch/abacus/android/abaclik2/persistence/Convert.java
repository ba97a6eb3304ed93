/*
 * Static helpers translate between stored values and domain values: money amounts kept as longs
 * with three implied decimals, currency codes, geocoding DTOs into GeoObject, and milliseconds
 * into hours. getDefaultUnitConverter picks a text converter per unit type. getScaledValue and
 * getUnscaledValue use that converter's scale, and for duration converters its time unit, to move
 * between raw longs and BigDecimal values. convert rescales decimal times between hours, days and
 * minutes, and leaves non-time units unchanged.
 */
package ch.abacus.android.abaclik2.persistence;

import android.util.Log;

import ch.abacus.android.abaclik2.data.GeoObject;
import ch.abacus.android.abaclik2.geo.geocoding.dto.GeoObjectDto;
import ch.abacus.android.data.Unit;
import ch.abacus.android.lib.viewmodel.conversion.Converter;
import ch.abacus.android.lib.viewmodel.conversion.numeric.FixedPointConverter;
import ch.abacus.android.lib.viewmodel.conversion.numeric.LongFixedPointConverter;
import ch.abacus.android.lib.viewmodel.conversion.temporal.DurationConverter;
import ch.abacus.android.lib.viewmodel.validation.DomainError;

import com.google.android.gms.maps.model.LatLng;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.util.Currency;
import java.util.concurrent.TimeUnit;

/**
 * Utility functions for converting back and forth between storage backend and domain model representation.
 */
public class Convert {

	/**
	 * Log tag used when a currency code cannot be resolved.
	 */
	private static final String TAG = Convert.class.getName();

	// The maximum number of decimal places allowed for a currency amount.
	public static final int CURRENCY_AMOUNT_SCALE = 3;

	// Upper bound for unscaled currency amounts.
	public static final long CURRENCY_AMOUNT_UNSCALED_MAX = 999999999L;

	// Currency amounts are nonnegative.
	public static final long CURRENCY_AMOUNT_UNSCALED_MIN = 0L;

	/**
	 * Equals 1000, the ratio between a currency amount and its unscaled long form.
	 */
	public static final BigDecimal CURRENCY_AMOUNT_SCALE_FACTOR = BigDecimal.TEN.pow(CURRENCY_AMOUNT_SCALE);

	// Precision used for currency arithmetic.
	public static final int CURRENCY_AMOUNT_PRECISION = 21;

	/**
	 * {@link MathContext} to use when rounding {@code BigDecimal} numbers to suit our internal representation of
	 * currency amounts.
	 */
	public static final MathContext CURRENCY_MATH_CONTEXT = new MathContext(CURRENCY_AMOUNT_PRECISION, RoundingMode.HALF_UP);

	// Internal representation of quantities has the same precision as input/output.
	public static final int QUANTITY_SCALE = 2;

	/**
	 * Gives millisToHours 32 significant digits with half-up rounding when it wraps the
	 * millisecond long.
	 */
	public static final MathContext TIME_MATH_CONTEXT = new MathContext(32, RoundingMode.HALF_UP);

	public static final FixedPointConverter<CharSequence, Long> DURATION_CONVERTER_HH_MM_SS = new DurationConverter(DurationConverter.Format.HH_MM_SS);
	public static final FixedPointConverter<CharSequence, Long> DURATION_CONVERTER_HH_MM = new DurationConverter(DurationConverter.Format.HH_MM);
	/**
	 * Decimal duration converters carry a time unit, here days, that getScaledValue and
	 * getUnscaledValue read back through getTimeUnit to divide or multiply by that unit's
	 * milliseconds.
	 */
	public static final FixedPointConverter<CharSequence, Long> DURATION_CONVERTER_DEC_D_02 = new DurationConverter(DurationConverter.Format.DEC, 2, TimeUnit.DAYS);
	public static final FixedPointConverter<CharSequence, Long> DURATION_CONVERTER_DEC_H_02 = new DurationConverter(DurationConverter.Format.DEC, 2, TimeUnit.HOURS);
	public static final FixedPointConverter<CharSequence, Long> DURATION_CONVERTER_DEC_M_0 = new DurationConverter(DurationConverter.Format.DEC, 0, TimeUnit.MINUTES);

	public static final FixedPointConverter<CharSequence, Long> QUANTITY_CONVERTER = new LongFixedPointConverter(
			true, 0L, 99999999L, QUANTITY_SCALE, QUANTITY_SCALE
	);

	/**
	 * Uses CURRENCY_AMOUNT_SCALE, the same three-digit scale that moneyAmountToFixed and
	 * moneyAmountFromFixed apply.
	 */
	public static final FixedPointConverter<CharSequence, Long> MONEY_AMOUNT_CONVERTER = new LongFixedPointConverter(
			true, 0L, 99999999L, CURRENCY_AMOUNT_SCALE, 2
	);

	/**
	 * Delegates on the unit's type, so any two units of the same type share one converter
	 * instance.
	 */
	public static FixedPointConverter<CharSequence, Long> getDefaultUnitConverter(Unit unit) {
		return getDefaultUnitConverter(unit.getType());
	}

	private static FixedPointConverter<CharSequence, Long> getDefaultUnitConverter(Unit.Type unitType) {
		switch (unitType) {
			case H:
				return DURATION_CONVERTER_HH_MM;
			case D:
				return DURATION_CONVERTER_DEC_D_02;
			case MIN:
				return DURATION_CONVERTER_DEC_M_0;
			case _1: // falls through
			case KM:
				return QUANTITY_CONVERTER;
			case CURRENCY:
				return MONEY_AMOUNT_CONVERTER;
		}
		// Only unit types without a case in the switch above reach this throw.
		throw new IllegalStateException("Unimplemented unit type: " + unitType);
	}

	/**
	 * Shifts the decimal point three places right, so 12.345 becomes 12345. The range check runs
	 * before longValue because longValue would otherwise drop high-order bits. Digits past the
	 * third decimal are discarded: 12.3456 gives 12345. Null maps to null.
	 */
	public static Long moneyAmountToFixed(BigDecimal value) throws DomainError {
		if (value != null) {
			BigDecimal scaled = value.movePointRight(Convert.CURRENCY_AMOUNT_SCALE);
			if (scaled.compareTo(BigDecimal.valueOf(Long.MAX_VALUE)) > 0 || scaled.compareTo(BigDecimal.valueOf(Long.MIN_VALUE)) < 0) {
				throw new DomainError("value is out of fixed point range");
			}
			return scaled.longValue();
		} else
			return null;
	}

	public static BigDecimal moneyAmountFromFixed(Long value) {
		// Inverse of moneyAmountToFixed: 12345 becomes 12.345.
		return value != null ? new BigDecimal(value).movePointLeft(CURRENCY_AMOUNT_SCALE) : null;
	}

	/**
	 * @return Currency instance with given currency code, or null if given code is null or unknown.
	 */
	public static Currency currencyFromCode(CharSequence code) {
		Currency ret = null;
		if (code != null) {
			try {
				// Currency.getInstance throws IllegalArgumentException for codes it does not know;
				// that case is logged and null is returned.
				ret = Currency.getInstance(code.toString());
			} catch (IllegalArgumentException iae) {
				Log.e(TAG, "Unknown currency code: " + code);
			}

		}
		return ret;
	}

	/**
	 * @return ISO 4217 currency code of given currency object, or null if given argument is null.
	 */
	public static String currencyToCode(Currency currency) {
		return currency != null ? currency.getCurrencyCode() : null;
	}

	public static GeoObject geoObjectFromDto(GeoObjectDto input) {
		GeoObject ret = null;
		// Null and empty DTOs both yield null rather than an empty GeoObject.
		if (input != null && !input.isEmpty()) {
			ret = new GeoObject();
			// Latitude and longitude are set only when the DTO has a coordinate; otherwise they
			// keep whatever GeoObject starts with.
			if (input.coordinate != null) {
				ret.setLatitude(input.coordinate.latitude);
				ret.setLongitude(input.coordinate.longitude);
			}
			ret.setAuthority(input.authority);
			ret.setUid(input.id);
			ret.setName(input.name);
			ret.setStreet(input.street);
			ret.setHouseNumber(input.streetNumber);
			ret.setPostcode(input.zipCode);
			ret.setCity(input.locality);
			ret.setCountry(input.country);
			ret.setCountryCode(input.countryCode);
		}
		return ret;
	}

	public static BigDecimal millisToHours(Long millis) {
		// Divides by 3,600,000 ms per hour to 32 decimal places, rounding up: 5,400,000 ms gives
		// 1.5 hours.
		return millis != null
				? new BigDecimal(millis, Convert.TIME_MATH_CONTEXT).divide(BigDecimal.valueOf(3_600_000L), 32, RoundingMode.UP)
				: null;
	}

	/**
	 * Reads raw as an unscaled value at the converter's scale. For duration converters it then
	 * divides by one time unit in milliseconds, to 7 decimals, rounding up. With scale 0 and
	 * hours, raw 5,400,000 becomes 1.5000000.
	 */
	public static BigDecimal getScaledValue(Converter<CharSequence, Long> converter, Long raw) {
		if (raw == null) return null;

		int scale;

		BigDecimal ret;

		BigDecimal conversion = null;
		// DurationConverter is tested first because it is also a FixedPointConverter and would
		// otherwise take the plain branch.
		if (converter instanceof DurationConverter) {
			TimeUnit timeUnit = ((DurationConverter) converter).getTimeUnit();
			scale = ((FixedPointConverter<?, ?>) converter).getScale();

			conversion = BigDecimal.valueOf(timeUnit.toMillis(1));
		} else if (converter instanceof FixedPointConverter) {
			scale = ((FixedPointConverter<?, ?>) converter).getScale();
		} else {
			// Converters of any other type cannot supply a scale, so they are rejected.
			throw new IllegalStateException("Workaround does not hold anymore");
		}

		ret = BigDecimal.valueOf(raw, scale);
		if (conversion != null) ret = ret.divide(conversion, 7, RoundingMode.UP);
		return ret;
	}

	/**
	 * Inverse of getScaledValue: it moves the point right by the converter's scale, then
	 * multiplies by the time unit's milliseconds for durations. With scale 0 and hours, 1.5
	 * becomes 5,400,000.
	 */
	public static Long getUnscaledValue(Converter<CharSequence, Long> converter, BigDecimal scaled) {
		if (scaled == null) return null;

		BigDecimal ret;
		int scale;

		BigDecimal conversion = null;
		if (converter instanceof DurationConverter) {
			TimeUnit timeUnit = ((DurationConverter) converter).getTimeUnit();
			scale = ((FixedPointConverter<?, ?>) converter).getScale();

			conversion = BigDecimal.valueOf(timeUnit.toMillis(1));
		} else if (converter instanceof FixedPointConverter) {
			scale = ((FixedPointConverter<?, ?>) converter).getScale();
		} else {
			throw new IllegalStateException("Workaround does not hold anymore");
		}

		ret = scaled.movePointRight(scale);
		if (conversion != null) ret = ret.multiply(conversion);
		// longValue discards any fraction left after scaling.
		return ret.longValue();
	}

	/**
	 * Null stays null. If the source type is not a time unit, the value is returned before the
	 * target is looked at, and the same happens for a non-time target. Example: 1.50 H to MIN
	 * gives 1.50 × 3,600,000 / 60,000 = 90.00.
	 */
	public static BigDecimal convert(BigDecimal unscaled, Unit.Type from, Unit.Type to) {
		if (unscaled == null) return null;

		TimeUnit fromTimeUnit;
		switch (from) {
			case H:
				fromTimeUnit = TimeUnit.HOURS;
				break;
			case D:
				fromTimeUnit = TimeUnit.DAYS;
				break;
			case MIN:
				fromTimeUnit = TimeUnit.MINUTES;
				break;
			case _1: // falls through
			case KM: // falls through
			case CURRENCY:
				return unscaled;
			default:
				// Reached only by unit types missing from this switch.
				throw new IllegalStateException();
		}

		TimeUnit toTimeUnit;
		switch (to) {
			case H:
				toTimeUnit = TimeUnit.HOURS;
				break;
			case D:
				toTimeUnit = TimeUnit.DAYS;
				break;
			case MIN:
				toTimeUnit = TimeUnit.MINUTES;
				break;
			case _1: // falls through
			case KM: // falls through
			case CURRENCY:
				return unscaled;
			default:
				throw new IllegalStateException();
		}

		// The result keeps the input's own scale, so precision is neither gained nor lost in
		// digits.
		return convertDecimalTime(unscaled, fromTimeUnit, toTimeUnit, unscaled.scale());
	}

	/**
	 * Truncates the input to outputPrecision and converts through milliseconds. The final divide
	 * keeps the scale of the product, which equals outputPrecision, and truncates. Example: 10 MIN
	 * at scale 0 becomes 600,000 / 3,600,000, which gives 0 hours, while 10.00 MIN gives 0.16.
	 */
	private static BigDecimal convertDecimalTime(BigDecimal hoursDecimal, TimeUnit from, TimeUnit to, int outputPrecision) {
		return hoursDecimal
				.setScale(outputPrecision, RoundingMode.DOWN) // rounding of input
				.multiply(BigDecimal.valueOf(from.toMillis(1)))
				.divide(BigDecimal.valueOf(to.toMillis(1)), RoundingMode.DOWN); // rounding of output
	}

}
