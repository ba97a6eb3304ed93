/*
 * Picks the first suitable text from a list of candidates and builds bullet lists. Each coalesce
 * method passes NON_EMPTY or NON_BLANK, together with its varargs as a list, to Objects2.
 * createBulletList wraps appendBulletList in a fresh builder.
 */
package ch.abacus.android.lib.util;

import com.google.common.base.Predicate;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.NoSuchElementException;

public class TextUtils2 {
	/**
	 * Calls length() with no null check, so it expects non-null text; NON_BLANK goes through
	 * StringUtils.isNullOrBlank instead.
	 */
	public static final Predicate<CharSequence> NON_EMPTY = new Predicate<CharSequence>() {
		@Override
		public boolean apply(CharSequence text) {
			return text.length() > 0;
		}
	};
	
	public static final Predicate<CharSequence> NON_BLANK = new Predicate<CharSequence>() {
		@Override
		public boolean apply(CharSequence text) {
			return StringUtils.isNullOrBlank(text) == false;
		}
	};

	@SafeVarargs
	public static <T extends CharSequence> T coalesceNonEmpty(T... values) {
		return Objects2.coalesceConditionally(NON_EMPTY, Arrays.asList(values));
	}

	@SafeVarargs
	public static <T extends CharSequence> T coalesceNonEmptyOrThrow(T... values)
			throws NoSuchElementException {
		return Objects2.coalesceConditionallyOrThrow(NON_EMPTY, Arrays.asList(values));
	}

	@SafeVarargs
	public static <T extends CharSequence> T coalesceNonBlank(T... values) {
		return Objects2.coalesceConditionally(NON_BLANK, Arrays.asList(values));
	}

	@SafeVarargs
	public static <T extends CharSequence> T coalesceNonBlankOrThrow(T... values)
			throws NoSuchElementException {
		return Objects2.coalesceConditionallyOrThrow(NON_BLANK, Arrays.asList(values));
	}
	
	public static void appendBulletList(StringBuilder sb, Collection<? extends CharSequence> coll) {
		if (null == coll) {
			return;
		}
		for (CharSequence s : coll) {
			// The separator depends on what the builder already holds, not on the item index, so
			// existing text in sb also gets a newline before the first bullet; ["a", "b"] into an
			// empty builder gives "• a\n• b".
			if (sb.length() > 0) {
				sb.append("\n");
			}
			sb.append("\u2022 ").append(s);
		}
	}
	
	public static CharSequence createBulletList(List<? extends CharSequence> list) {
		StringBuilder sb = new StringBuilder();
		appendBulletList(sb, list);
		// Returns the builder itself rather than a String; a null list yields an empty builder.
		return sb;
	}
}
