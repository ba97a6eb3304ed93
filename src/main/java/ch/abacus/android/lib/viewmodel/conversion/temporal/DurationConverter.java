/*
 * Converts duration text typed by a user into a count of milliseconds, and formats milliseconds
 * back into text. The layout is fixed at construction: clock-style hours and minutes with optional
 * seconds and milliseconds, or a decimal number of a chosen time unit. The constructor picks the
 * regex and records which capture groups hold each field; convert matches the text and sums the
 * parts, and convertBack splits the milliseconds again. Null or empty text maps to null with no
 * error, and text that does not match adds an error to the supplied set.
 */
package ch.abacus.android.lib.viewmodel.conversion.temporal;

import android.text.InputFilter;

import ch.abacus.android.lib.util.Objects;
import ch.abacus.android.lib.util.StringUtils;
import ch.abacus.android.lib.viewmodel.conversion.Converter;
import ch.abacus.android.lib.viewmodel.conversion.ConverterType;
import ch.abacus.android.lib.viewmodel.conversion.numeric.FixedPointConverter;
import ch.abacus.android.lib.viewmodel.validation.ValidationError;

import com.google.common.math.IntMath;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DurationConverter implements FixedPointConverter<CharSequence, Long> {
    public static final int DEC_MAX_FRACTION_DIGITS = 4;

    /**
     * Minutes and seconds are one digit, or two digits starting 0-5, so 60 cannot match, and a
     * single "5" means five. Milliseconds need a dot and exactly three digits. Hours take up to
     * four digits, and any part may be empty, so "::" matches but yields null.
     */
    private static final Pattern FORMAT_HH_MM_SS_SSS = Pattern
	    .compile("([0-9]{0,4})(:([0-5][0-9]?|[0-9])?(:([0-5][0-9]?|[0-9])?(\\.([0-9]{3})?)?)?)?");
    private static final Pattern FORMAT_HH_MM_SS = Pattern.compile("([0-9]{0,4})(:([0-5][0-9]?|[0-9])?(:([0-5][0-9]?|[0-9])?)?)?");
    private static final Pattern FORMAT_HH_MM = Pattern.compile("([0-9]{0,4})(:([0-5][0-9]?|[0-9])?)?");
    /**
     * Group 2 is null when no dot is typed, and empty when the dot has no digits after it.
     */
    private static final Pattern FORMAT_DEC = Pattern.compile("([0-9]{0,4})(?:\\.([0-9]{0,4}))?");

    private final Format format;
    private Pattern pattern;
    /**
     * Capture group indexes for the chosen pattern; -1 marks a field the format lacks, and convert
     * reads a group only when its index is at least 0.
     */
    private int hourGroup = -1;
    private int minuteGroup = -1;
    private int secondGroup = -1;
    private int millisecondGroup = -1;

    /**
     * These fields are used only by DEC; the clock formats keep -1 and a null unit.
     */
    private int decIntegerGroup = -1;
    private int decFractGroup = -1;
    private TimeUnit decTimeUnit;
    private int decFractDigits = -1;

    public DurationConverter(Format format) {
	this(format, null, null);
    }

    /**
     * The digit count and the unit may be given only for DEC; for other formats they must be null
     * or IllegalArgumentException is thrown. For DEC they default to 2 digits and hours.
     */
    public DurationConverter(Format format, Integer decFractDigits, TimeUnit decTimeUnit) {
	// Validate parameters
	if (format != Format.DEC && (decFractDigits != null || decTimeUnit != null))
	    throw new IllegalArgumentException();

	this.format = format;
	switch (format) {
	case DEC:
	    this.pattern = FORMAT_DEC;
	    this.decTimeUnit = (decTimeUnit != null) ? decTimeUnit : TimeUnit.HOURS;
	    this.decFractDigits = (decFractDigits != null) ? decFractDigits : 2;
	    this.decIntegerGroup = 1;
	    this.decFractGroup = 2;
	    break;
	case HH_MM:
	    this.pattern = FORMAT_HH_MM;
	    this.hourGroup = 1;
	    this.minuteGroup = 3;
	    break;
	case HH_MM_SS:
	    this.pattern = FORMAT_HH_MM_SS;
	    this.hourGroup = 1;
	    this.minuteGroup = 3;
	    this.secondGroup = 5;
	    break;
	case HH_MM_SS_SSS:
	    this.pattern = FORMAT_HH_MM_SS_SSS;
	    this.hourGroup = 1;
	    this.minuteGroup = 3;
	    this.secondGroup = 5;
	    this.millisecondGroup = 7;
	    break;
	default:
	    throw new IllegalArgumentException("Unimplemented format: " + format);
	}
    }

    @Override
    public Long convert(CharSequence input, Set<ValidationError> errors) {
	if (input != null && input.length() != 0) {
	    Matcher m = pattern.matcher(input);
	    if (m.matches()) {
		switch (format) {
		case DEC:
		    final String decIntegerPart = (this.decIntegerGroup >= 0) ? m.group(this.decIntegerGroup) : null;
		    final String decFractPart = (this.decFractGroup >= 0) ? m.group(this.decFractGroup) : null;
		    final boolean hasDecIntegerPart = !StringUtils.isNullOrEmpty(decIntegerPart);
		    final boolean hasDecFractPart = !StringUtils.isNullOrEmpty(decFractPart);

		    if (hasDecIntegerPart || hasDecFractPart) {
			// A missing side becomes 0, so ".25" reads as 0.25 and "1." reads as 1.0.
			String val = ((!StringUtils.isNullOrEmpty(decIntegerPart)) ? decIntegerPart : "0") + "."
				+ ((!StringUtils.isNullOrEmpty(decFractPart)) ? decFractPart : "0");
			// Rounds HALF_UP to decFractDigits, multiplies the unscaled integer by the unit, then
			// moves the point back. With hours and 2 digits, "1.5" becomes 1.50, unscaled 150; 150
			// h is 540,000,000 ms, and moving two places left gives 5,400,000 ms. Any
			// sub-millisecond rest is dropped by longValue.
			final BigDecimal dec = new BigDecimal(val).setScale(this.decFractDigits, RoundingMode.HALF_UP);
			return BigDecimal
				.valueOf(this.decTimeUnit.toMillis(dec.unscaledValue().longValue()))
				.movePointLeft(dec.scale())
				.longValue();
		    } else {
			return null;
		    }
		case HH_MM:
		case HH_MM_SS:
		case HH_MM_SS_SSS:
		    try {
			final String hh = (this.hourGroup >= 0) ? m.group(this.hourGroup) : null;
			final String mm = (this.minuteGroup >= 0) ? m.group(this.minuteGroup) : null;
			final String ss = (this.secondGroup >= 0) ? m.group(this.secondGroup) : null;
			final String ms = (this.millisecondGroup >= 0) ? m.group(this.millisecondGroup) : null;
			final boolean hasHH = !StringUtils.isNullOrEmpty(hh);
			final boolean hasMM = !StringUtils.isNullOrEmpty(mm);
			final boolean hasSS = !StringUtils.isNullOrEmpty(ss);
			final boolean hasMS = !StringUtils.isNullOrEmpty(ms);
			final long hours = hasHH ? Long.parseLong(hh, 10) : 0;
			final long minutes = hasMM ? Long.parseLong(mm, 10) : 0;
			final long seconds = hasSS ? Long.parseLong(ss, 10) : 0;
			final long milliseconds = hasMS ? Long.parseLong(ms, 10) : 0;
			// Returns null only when every field is empty; "1:30" gives 3,600,000 + 30 × 60,000 =
			// 5,400,000 ms.
			return (hasHH || hasMM || hasSS || hasMS) ? hours * 60L * 60 * 1000L + minutes * 60 * 1000L + seconds * 1000L + milliseconds
				: null;
		    } catch (NumberFormatException e) {
			if (errors != null)
			    errors.add(new ValidationError(ValidationError.Severity.ERROR, "Invalid number format"));
			return null;
		    }
		default:
		    throw new IllegalStateException("unimplemented format: " + format);
		}
	    } else {
		if (errors != null)
		    errors.add(new ValidationError(ValidationError.Severity.ERROR, "Invalid format"));
		return null;
	    }
	} else {
	    return null;
	}
    }

    @Override
    public CharSequence convertBack(Long input, Set<ValidationError> errors) {
	if (input == null) {
	    return null;
	} else {
	    switch (format) {
	    case DEC:
		// TimeUnit.convert truncates, so this is the whole number of units.
		long unit = this.decTimeUnit.convert(input.longValue(), TimeUnit.MILLISECONDS);

		long unitMS = this.decTimeUnit.toMillis(1);
		// Takes the remainder within one unit and scales it to decFractDigits digits, truncating
		// rather than rounding as convert does. With hours and 2 digits, 5,400,000 ms gives unit 1
		// and (1,800,000 × 100) / 3,600,000 = 50, which prints as "1.50".
		long fract = ((input.longValue() % unitMS) * IntMath.pow(10, decFractDigits)) / unitMS;
		// With zero fraction digits the pattern has no second placeholder, so fract is ignored.
		return String.format(Locale.US, "%01d" + ((this.decFractDigits > 0) ? ".%0" + this.decFractDigits + "d" : ""), unit,
			fract);
	    case HH_MM:
	    case HH_MM_SS:
	    case HH_MM_SS_SSS:
		// Hours do not wrap at 24: 90,061,001 ms prints as "25:01:01.001" in HH_MM_SS_SSS.
		long hours = (input.longValue() / (60L * 60 * 1000));
		long minutes = (input.longValue() % (60L * 60 * 1000)) / (60 * 1000);
		long seconds = (input.longValue() % (60 * 1000)) / 1000;
		long milliseconds = (input.longValue() % 1000);
		// The printed parts follow the group indexes the constructor set, so the output layout
		// matches the layout the format parses.
		return (this.secondGroup < 0) ? String.format(Locale.US, "%02d:%02d", hours, minutes)
			: ((this.millisecondGroup < 0) ? String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds)
				: String.format(Locale.US, "%02d:%02d:%02d.%03d", hours, minutes, seconds, milliseconds));
	    default:
		throw new IllegalStateException("unimplemented format: " + format);
	    }
	}
    }

    @Override
    public int compareA(CharSequence inputA, CharSequence inputB) {
	// Compares the texts themselves, not the durations they stand for.
	return Objects.nullSafeStringRepresentationCompare(inputA, inputB);
    }

    @Override
    public int compareB(Long inputA, Long inputB) {
	return Objects.nullSafeCompare(inputA, inputB);
    }

    @Override
    public ConverterType getType() {
	switch (format) {
	case DEC:
	    return ConverterType.UNSIGNED_DECIMAL;
	case HH_MM:
	case HH_MM_SS:
	case HH_MM_SS_SSS:
	    return ConverterType.TEMPORAL;
	default:
	    throw new IllegalStateException("unimplemented format: " + format);
	}
    }

    @Override
    public InputFilter[] getInputFilters() {
	return Converter.EMPTY_INPUT_FILTER_ARRAY;
    }

    /**
     * Returns the unit that one whole number stands for: the configured unit for DEC, and hours
     * for the clock formats.
     */
    public TimeUnit getTimeUnit() {
	switch (format) {
	case DEC:
	    return this.decTimeUnit;
	case HH_MM:
	case HH_MM_SS:
	case HH_MM_SS_SSS:
	    return TimeUnit.HOURS;
	default:
	    throw new IllegalStateException("unimplemented format: " + format);
	}
    }

    @Override
    public int getScale() {
	return 0;
    }

    public enum Format {
	HH_MM_SS_SSS, HH_MM_SS, HH_MM, DEC;
    }
}
